package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;

/** Die Laufscheibe im Schiesskeller: Sie faehrt per Seilzug Block fuer Block vor oder zurueck,
 *  bis ihr etwas im Weg steht. Die Ringe eines Treffers rechnet [`SchiesskellerWertung`]. */
public class SchiesskellerScheibeBlock extends DekoBlock {
    /**
     * The lower-case serialized names are the values of the "zug" property in block states.
     */
    public enum Zug implements StringRepresentable {
        /** Die Scheibe ruht. */
        STEHT, VOR, ZURUECK;

        /**
         * Locale.ROOT keeps these names the same whatever the default locale of the JVM is.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
    public static final EnumProperty<Zug> ZUG = EnumProperty.create("zug", Zug.class);

    /** Ticks zwischen zwei Schritten der fahrenden Scheibe. */
    public static final int TAKT = 2;

    /** Der Scheibenkoerper. */
    static final double[][] KAESTEN = {{3.0, 3.0, 13.5, 13.0, 15.0, 16.0}};

    public SchiesskellerScheibeBlock(BlockBehaviour.Properties properties) {
        super(properties, KAESTEN, false);
        // A newly placed target rests until the pulley is pulled.
        registerDefaultState(defaultBlockState().setValue(ZUG, Zug.STEHT));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ZUG);
    }

    /** Die aktuelle Fahrtrichtung als Welt-Richtung. */
    static Direction richtung(final BlockState state, final Zug zug) {
        final Direction blick = state.getValue(FACING);
        // VOR runs along FACING and ZURUECK against it. STEHT also yields FACING, so callers pass
        // only a moving direction.
        return zug == Zug.ZURUECK ? blick.getOpposite() : blick;
    }

    /** Zieht am Seil: Eine fahrende Scheibe kehrt um, eine stehende faehrt los - bevorzugt vor,
     *  sonst zurueck. Ist in beiden Richtungen kein Platz, bleibt sie stehen. Liefert die neue
     *  Fahrtrichtung. */
    public Zug ziehen(ServerLevel level, BlockPos pos, BlockState state) {
        final Zug jetzt = state.getValue(ZUG);
        final Zug neu;
        // Die Scheibe faehrt schon: Sie kehrt um.
        if (jetzt == Zug.VOR) {
            neu = Zug.ZURUECK;
        }
        else if (jetzt == Zug.ZURUECK) {
            neu = Zug.VOR;
        }
        // Die Scheibe steht: Sie faehrt dorthin, wo Platz ist.
        else if (frei(level, pos.relative(richtung(state, Zug.VOR)))) {
            neu = Zug.VOR;
        }
        else if (frei(level, pos.relative(richtung(state, Zug.ZURUECK)))) {
            neu = Zug.ZURUECK;
        }
        // Beide Richtungen sind versperrt.
        else {
            return Zug.STEHT;
        }

        // The pulley sound plays only when the state changed. The early return above when both
        // sides are blocked is silent.
        level.setBlock(pos, state.setValue(ZUG, neu), Block.UPDATE_ALL);
        // Only a start from rest schedules a step. A moving target already has its next step
        // pending, and that step reads the new direction from the stored state.
        if (jetzt == Zug.STEHT) {
            level.scheduleTick(pos, this, TAKT);
        }
        // Leises Klicken des Seilzugs.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.4F, 1.4F);
        return neu;
    }

    private static boolean frei(final ServerLevel level, final BlockPos pos) {
        // Only air counts as free, so fluids and every other block stop the target.
        return level.getBlockState(pos).isAir();
    }

    @Override
    protected void tick(BlockState state, final ServerLevel level, BlockPos pos, final RandomSource zufall) {
        final Zug zug = state.getValue(ZUG);
        // A step that fires after the target came to rest does nothing.
        if (zug == Zug.STEHT) return;

        final BlockPos weiter = pos.relative(richtung(state, zug));
        // The block ahead is checked again on every step, so a block placed in the path stops the
        // target there.
        if (frei(level, weiter)) {
            // Die Scheibe rueckt einen Block weiter und plant den naechsten Schritt.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The target moves with its whole state, including FACING and ZUG. The old position is
            // cleared first.
            level.setBlock(weiter, state, Block.UPDATE_ALL);
            // The next step is scheduled at the new position, because the old one is now air.
            level.scheduleTick(weiter, this, TAKT);
        }
        else {
            // No tick is scheduled here, so the chain of steps ends at the stop.
            level.setBlock(pos, state.setValue(ZUG, Zug.STEHT), Block.UPDATE_ALL);
            // Anschlag: Die Scheibe bleibt stehen.
            level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.5F, 1.6F);
        }
    }

    /** Die Ringzahl fuer einen Treffer auf die Scheibe: Die Trefferstelle quer zur Blickrichtung
     *  und in der Hoehe, in Pixeln (16 je Block) innerhalb des Blocks. */
    public static int ringe(final BlockState state, final BlockPos pos, final Vec3 treffer) {
        final Direction blick = state.getValue(FACING);
        // The cross coordinate is x for targets facing along Z and z otherwise. Example: pos.x =
        // 10 and a hit at x = 10.5 give 0.5 blocks, 8 pixels, the centre.
        final double quer = blick.getAxis() == Direction.Axis.Z ? treffer.x - pos.getX() : treffer.z - pos.getZ();
        return SchiesskellerWertung.ringe(quer * 16.0, (treffer.y - pos.getY()) * 16.0);
    }
}
