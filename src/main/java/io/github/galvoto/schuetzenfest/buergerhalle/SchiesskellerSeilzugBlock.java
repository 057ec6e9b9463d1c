package io.github.galvoto.schuetzenfest.buergerhalle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Der Seilzug, mit dem die Laufscheibe vor- und zurueckgeholt wird. Rechtsklick zieht - egal,
 *  was der Spieler in der Hand hat. Die Bewegung loest [`SchiesskellerScheibeBlock.ziehen`] aus;
 *  die Meldung in der Leiste sagt, was passiert ist. */
public class SchiesskellerSeilzugBlock extends SchiesskellerBahnBlock {
    /** So viele Bloecke weit wird die Bahn nach einer Scheibe abgesucht. */
    public static final int SUCHWEITE = 20;

    public SchiesskellerSeilzugBlock(final BlockBehaviour.Properties properties, final double[][] kaesten) {
        super(properties, kaesten);
    }

    /**
     * Forwarding to useWithoutItem makes the held item irrelevant.
     */
    @Override
    protected InteractionResult useItemOn(final ItemStack stapel, final BlockState state, final Level level, final BlockPos pos, final Player spieler, final InteractionHand hand, final BlockHitResult treffer) {
        return useWithoutItem(state, level, pos, spieler, treffer);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player spieler, final BlockHitResult treffer) {
        // Only the server moves the target. The client still answers SUCCESS.
        if (spieler instanceof ServerPlayer serverSpieler) {
            final SchiesskellerScheibeBlock.Zug zug = ziehen((ServerLevel) level, pos, serverSpieler.position());
            final String s = switch (zug) {
                case VOR -> SchiesskellerTexte.SCHEIBE_VOR;
                case ZURUECK -> SchiesskellerTexte.SCHEIBE_ZURUECK;
                // STEHT covers every case in which nothing moved: no firing stand, no target
                // found, or the target blocked on both sides.
                case STEHT -> SchiesskellerTexte.KEINE_SCHEIBE;
            };
            serverSpieler.sendOverlayMessage(Component.translatable(s));
        }

        return InteractionResult.SUCCESS;
    }

    /** Zieht die Scheibe auf der Bahn vor dem Gewehrstand, der dem Spieler am naechsten ist.
     *  Gesucht wird von dort aus in Blickrichtung des Seilzugs, bis zu [`SUCHWEITE`] Bloecke weit;
     *  der erste Block, der weder Luft noch Scheibe ist, beendet die Suche. */
    public static SchiesskellerScheibeBlock.Zug ziehen(final ServerLevel level, final BlockPos pos, final Vec3 von) {
        final BlockState state = level.getBlockState(pos);
        // Any other block at pos moves nothing.
        if (!(state.getBlock() instanceof SchiesskellerSeilzugBlock)) return SchiesskellerScheibeBlock.Zug.STEHT;

        final Direction bahn = state.getValue(FACING);
        final BlockPos stand = stand(level, pos, bahn, von);
        // Without a firing stand beside the pulley there is nothing to search from.
        if (stand == null) return SchiesskellerScheibeBlock.Zug.STEHT;

        // The search covers the blocks 1 to SUCHWEITE beyond the stand along FACING, never the
        // stand itself.
        for (int i = 1; i <= SUCHWEITE; i++) {
            final BlockPos p = stand.relative(bahn, i);
            final BlockState s = level.getBlockState(p);
            // Only the first target found is pulled.
            if (s.getBlock() instanceof SchiesskellerScheibeBlock scheibe) return scheibe.ziehen(level, p, s);
            if (!s.isAir()) break; // etwas anderes liegt im Weg
        }

        return SchiesskellerScheibeBlock.Zug.STEHT;
    }

    /** Der Gewehrstand links oder rechts neben dem Seilzug, der dem Spieler am naechsten ist. */
    private static @Nullable BlockPos stand(final ServerLevel level, final BlockPos pos, final Direction bahn, final Vec3 von) {
        BlockPos beste = null;
        // Both sides are checked. At equal distance the clockwise side wins, because the
        // comparison below is strict.
        for (Direction seite : new Direction[]{bahn.getClockWise(), bahn.getCounterClockWise()}) {
            final BlockPos p = pos.relative(seite);
            if (!(level.getBlockState(p).getBlock() instanceof SchiesskellerGewehrstandBlock)) continue;
            // Squared distances are enough to compare and need no square root.
            if (beste == null || Vec3.atCenterOf(p).distanceToSqr(von) < Vec3.atCenterOf(beste).distanceToSqr(von)) {
                beste = p;
            }
        }
        return beste;
    }
}
