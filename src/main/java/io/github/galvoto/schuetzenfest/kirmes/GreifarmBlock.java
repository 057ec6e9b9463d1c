/*
 * Runs a two-block claw machine whose whole game state lives in the upper half's block state:
 * phase, carriage position X and Z in 0..2, and the held prize. druecken routes each press to the
 * upper position, charges a token to start, and then lets the same player cut the right and back
 * runs short. After the start, one scheduled tick at a time drives schritt, and each step
 * schedules the next. At the chute, ausgeben pays out and returns the machine to BEREIT without
 * scheduling another tick. A static map ties each running machine to the player who paid.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Greifautomat als Doppelblock. Der Ablauf: bezahlen, Schlitten nach rechts und nach
 * hinten fahren, Greifer senken, greifen oder daneben greifen, zurueck zum Schacht, ausgeben.
 *
 * <p>Die Spielregeln liegen in {@link GreifarmRegeln}; der Zustand steht in der oberen Haelfte.
 */
public class GreifarmBlock extends DekoBlock {
    /** {@code 0..2} — Greiferposition quer. */
    public static final IntegerProperty X = IntegerProperty.create("x", 0, 2);
    /** {@code 0..2} — Greiferposition in die Tiefe. */
    public static final IntegerProperty Z = IntegerProperty.create("z", 0, 2);

    /**
     * Ablauf eines Spiels. Rechts (X) und hinten (Z) sind eigene Phasen: der Greifer
     * faehrt nie diagonal.
     */
    public enum Phase implements StringRepresentable {
        /**
         * A game runs BEREIT, RECHTS, HINTEN, then RUNTER and ZURUECK back to BEREIT. SINKT is
         * entered only when the player presses during HINTEN, and it lasts one scheduled tick.
         */
        BEREIT, RECHTS, HINTEN, SINKT, RUNTER, ZURUECK;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Was der Greifer gerade haelt. */
    public enum Beute implements StringRepresentable {
        KEINE, HASE, ENTE, KATZE, TEDDY;

        /** Bruecke zur Regel-Klasse. */
        public static Beute von(GreifarmRegeln.Plueschtier tier) {
            // Conversion goes by constant name in both directions, so each non-null Plueschtier
            // needs a same-named constant here. KEINE stands for null, meaning nothing is held.
            return tier == null ? KEINE : valueOf(tier.name());
        }

        public GreifarmRegeln.Plueschtier tier() {
            return this == KEINE ? null : GreifarmRegeln.Plueschtier.valueOf(name());
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Wer an welchem Automaten gerade spielt, nach Dimension und Position. */
    private static final Map<String, UUID> SPIELER = new ConcurrentHashMap<>();

    public GreifarmBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, new double[][] {{1, 0, 1, 15, 16, 15}}, false);
        // The default is a resting lower half, so a placed block starts as the bottom part and
        // setPlacedBy adds the top.
        registerDefaultState(defaultBlockState()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(PHASE, Phase.BEREIT)
                .setValue(X, 0)
                .setValue(Z, 0)
                .setValue(BEUTE, Beute.KEINE));
    }

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);
    public static final EnumProperty<Beute> BEUTE = EnumProperty.create("beute", Beute.class);

    /** Lichtstaerke der oberen Haelfte. */
    public static final int LEUCHTEN = 9;

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> eigenschaften) {
        super.createBlockStateDefinition(eigenschaften);
        // These properties come on top of the ones the parent registers, which include the
        // inherited FACING that ausgeben uses.
        eigenschaften.add(HALF, PHASE, X, Z, BEUTE);
    }

    /** Die obere Haelfte leuchtet heller als die untere. */
    public static int licht(BlockState zustand) {
        return zustand.getValue(HALF) == DoubleBlockHalf.UPPER ? LEUCHTEN : 6;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        var wo = kontext.getClickedPos();
        var welt = kontext.getLevel();
        // Placement needs room for the upper half: the clicked position must be below the world's
        // top Y and the block above must be replaceable. Returning null cancels the placement.
        return wo.getY() < welt.getMaxY() && welt.getBlockState(wo.above()).canBeReplaced(kontext)
                ? super.getStateForPlacement(kontext)
                : null;
    }

    @Override
    public void setPlacedBy(Level welt, BlockPos wo, BlockState zustand, LivingEntity wer, ItemStack mitgebracht) {
        // Flag 3 updates neighbours and clients. The upper copy keeps every placed value and only
        // switches HALF.
        welt.setBlock(wo.above(), zustand.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected BlockState updateShape(
            BlockState zustand,
            LevelReader welt,
            ScheduledTickAccess taktplaner,
            BlockPos wo,
            Direction richtung,
            BlockPos nachbarPos,
            BlockState nachbar,
            RandomSource zufall) {
        var haelfte = zustand.getValue(HALF);
        // Only the update from the partner side counts: the lower half reacts to the block above,
        // the upper half to the block below. Every other direction leaves the state unchanged.
        if (richtung.getAxis() != Direction.Axis.Y
                || (haelfte == DoubleBlockHalf.LOWER) != (richtung == Direction.UP)) {
            return zustand;
        }
        // If that neighbour is no longer this block with the opposite half, this half becomes air,
        // so removing either part takes down the whole machine.
        boolean partner = nachbar.is(this) && nachbar.getValue(HALF) != haelfte;
        return partner ? zustand : Blocks.AIR.defaultBlockState();
    }

    /** Im Kreativmodus wird die untere Haelfte ohne Drop mit abgebaut. */
    @Override
    public BlockState playerWillDestroy(Level welt, BlockPos wo, BlockState zustand, Player spieler) {
        // This runs server-side only, for a creative player breaking the upper half. The lower
        // half is then cleared with flags 35, and level event 2001 is sent with its state id.
        if (!welt.isClientSide() && spieler.getAbilities().instabuild && zustand.getValue(HALF) == DoubleBlockHalf.UPPER) {
            var unten = wo.below();
            var untenZustand = welt.getBlockState(unten);
            if (untenZustand.is(this) && untenZustand.getValue(HALF) == DoubleBlockHalf.LOWER) {
                welt.setBlock(unten, Blocks.AIR.defaultBlockState(), 35);
                welt.levelEvent(spieler, 2001, unten, Block.getId(untenZustand));
            }
        }
        return super.playerWillDestroy(welt, wo, zustand, spieler);
    }

    /** Jeder Druck schaltet den Automaten weiter. */
    @Override
    protected InteractionResult useWithoutItem(BlockState zustand, Level welt, BlockPos wo, Player spieler, BlockHitResult treffer) {
        if (spieler instanceof ServerPlayer sp) {
            // Clicking either half acts on the upper position, where the game state lives.
            var oben = zustand.getValue(HALF) == DoubleBlockHalf.UPPER ? wo : wo.above();
            druecken(sp, oben);
        }
        // The interaction counts as handled whether or not druecken accepted the press.
        return InteractionResult.SUCCESS;
    }

    private static String schluessel(ServerLevel welt, BlockPos oben) {
        // The key is the dimension identifier, "@" and the packed upper position, so machines at
        // equal coordinates in different dimensions get separate entries.
        return welt.dimension().identifier() + "@" + oben.asLong();
    }

    /** Ein Druck auf den Automaten; {@code true}, wenn er etwas bewirkt hat. */
    public static boolean druecken(ServerPlayer spieler, BlockPos oben) {
        ServerLevel welt = spieler.level();
        BlockState zustand = welt.getBlockState(oben);
        // Anything but an upper GreifarmBlock half at this position is refused with false.
        if (!(zustand.getBlock() instanceof GreifarmBlock automat)
                || zustand.getValue(HALF) != DoubleBlockHalf.UPPER) return false;
        Phase phase = zustand.getValue(PHASE);
        String schluessel = schluessel(welt, oben);
        if (phase == Phase.BEREIT) {
            // Creative players pay 0 tokens and everyone else pays 1. If the charge fails, no
            // player is recorded and the state stays BEREIT.
            int preis = spieler.getAbilities().instabuild ? 0 : 1;
            if (!Wertmarken.abbuchen(spieler, preis)) {
                spieler.sendOverlayMessage(Component.translatable(
                        "meldung.schuetzenfest.greifarm.zu_wenig", 1));
                return false;
            }
            SPIELER.put(schluessel, spieler.getUUID());
            // A new game resets X, Z and BEUTE. It schedules the first carriage step 10 ticks
            // later, which starts the tick chain in schritt.
            welt.setBlock(oben, zustand.setValue(PHASE, Phase.RECHTS).setValue(X, 0).setValue(Z, 0).setValue(BEUTE, Beute.KEINE), 2);
            welt.scheduleTick(oben, automat,
                    10);
            welt.playSound(null, oben, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.6f, 1.4f);
            // Richtungstasten gibt es nicht: der erste Druck rollt den Schlitten nach rechts,
            // der zweite schickt ihn nach hinten, der dritte senkt den Greifer.
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.start"));
            return true;
        }
        // A missing entry lets any player continue. Only a different recorded player is turned
        // away.
        var wer = SPIELER.get(schluessel);
        if (wer != null && !wer.equals(spieler.getUUID())) {
            // Wer schon Wertmarken eingeworfen hat, spielt sein Spiel auch zu Ende.
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.besetzt"));
            return false;
        }
        // Later presses schedule no ticks; they only change PHASE, and the already pending tick
        // picks up the new phase. For example, pressing at x=1 switches to HINTEN, so the next
        // tick moves z from 0 to 1 while x stays at 1.
        if (phase == Phase.RECHTS) {
            welt.setBlock(oben, zustand.setValue(PHASE, Phase.HINTEN), 2);
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.hinten"));
            return true;
        }
        if (phase == Phase.HINTEN) {
            // This ends the back run at the current z. The pending tick then turns SINKT into
            // RUNTER.
            welt.setBlock(oben, zustand.setValue(PHASE, Phase.SINKT), 2);
            welt.playSound(null, oben, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.35f, 1.7f);
            return true;
        }
        // During SINKT, RUNTER and ZURUECK a press changes nothing.
        spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.unterwegs"));
        return false;
    }

    /**
     * Called when the back run reaches z=2 without a press. It goes straight to RUNTER with the
     * lowering sound and skips SINKT, whose sound druecken plays instead.
     */
    private static void runter(ServerLevel welt, BlockPos oben, BlockState zustand, GreifarmBlock automat) {
        welt.setBlock(oben, zustand.setValue(PHASE, Phase.RUNTER), 2);
        welt.scheduleTick(oben, automat,
                20);
        welt.playSound(null, oben, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.35f, 1.7f);
    }

    /** Geplanter Takt der Mechanik. */
    @Override
    protected void tick(BlockState zustand, ServerLevel welt, BlockPos wo, RandomSource zufall) {
        // The passed state is ignored; schritt rereads the block at the position.
        schritt(welt, wo, zufall);
    }

    /** Ein Takt der Mechanik; gibt die neue Phase zurueck. */
    public static Phase schritt(ServerLevel welt, BlockPos oben, RandomSource zufall) {
        BlockState zustand = welt.getBlockState(oben);
        // If the machine was removed or replaced, the chain stops here because no new tick is
        // scheduled.
        if (!(zustand.getBlock() instanceof GreifarmBlock automat)
                || zustand.getValue(HALF) != DoubleBlockHalf.UPPER) return Phase.BEREIT;
        int x = zustand.getValue(X);
        int z = zustand.getValue(Z);
        switch (zustand.getValue(PHASE)) {
            case BEREIT -> { return Phase.BEREIT; }
            case RECHTS -> {
                // Each step moves one column right, every 10 ticks, and at x=2 the run switches to
                // HINTEN by itself. Without presses: x goes 0, 1, 2, then HINTEN takes z 0, 1, 2,
                // then RUNTER at (2,2).
                var neu = x < 2
                        ? zustand.setValue(X, x + 1)
                        : zustand.setValue(PHASE, Phase.HINTEN);
                welt.setBlock(oben, neu, 2);
                welt.scheduleTick(oben, automat, 10);
                return neu.getValue(PHASE);
            }
            case HINTEN -> {
                if (z < 2) {
                    welt.setBlock(oben, zustand.setValue(Z, z + 1), 2);
                    welt.scheduleTick(oben, automat, 10);
                    return Phase.HINTEN;
                }
                runter(welt, oben, zustand, automat);
                return Phase.RUNTER;
            }
            case SINKT -> {
                welt.setBlock(oben, zustand.setValue(PHASE, Phase.RUNTER), 2);
                welt.scheduleTick(oben, automat, 20);
                return Phase.RUNTER;
            }
            case RUNTER -> {
                // The roll is 0..99, and GreifarmRegeln decides from the position and the roll
                // whether the grab holds. On a hit, the prize is GreifarmRegeln's animal at (x,
                // z).
                boolean gefangen = GreifarmRegeln.gefangen(x, z, zufall.nextInt(100));
                var beute = gefangen ? Beute.von(GreifarmRegeln.tier(x, z)) : Beute.KEINE;
                welt.setBlock(oben,
                        zustand.setValue(PHASE, Phase.ZURUECK).setValue(BEUTE, beute), 2);
                welt.scheduleTick(oben, automat,
                        10);
                welt.playSound(null, oben, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.35f, 1.7f);
                return Phase.ZURUECK;
            }
            case ZURUECK -> {
                // The carriage moves one GreifarmRegeln.zurueck step per 10 ticks until amSchacht
                // holds. At the chute no tick is scheduled, which ends the chain.
                if (!GreifarmRegeln.amSchacht(x, z)) {
                    int[] neuePos = GreifarmRegeln.zurueck(x, z);
                    welt.setBlock(oben,
                            zustand.setValue(X, neuePos[0]).setValue(Z, neuePos[1]), 2);
                    welt.scheduleTick(oben, automat,
                            10);
                    return Phase.ZURUECK;
                }
                ausgeben(welt, oben, zustand);
                return Phase.BEREIT;
            }
            default -> { return Phase.BEREIT; }
        }
    }

    private static void ausgeben(ServerLevel welt, BlockPos oben, BlockState zustand) {
        String schluessel = schluessel(welt, oben);
        // Removing the entry frees the machine for others. The online player is looked up by UUID;
        // if they are gone, no message is sent, but the sound plays and any prize still drops.
        var wer = SPIELER.remove(schluessel);
        ServerPlayer spieler = wer == null ? null : welt.getServer().getPlayerList().getPlayer(wer);
        // The block is reset first, but the prize is read from the zustand passed in, which still
        // holds BEUTE.
        welt.setBlock(
                oben, zustand.setValue(PHASE, Phase.BEREIT).setValue(X, 0).setValue(Z, 0).setValue(BEUTE, Beute.KEINE), 2);
        var tier = zustand.getValue(BEUTE).tier();
        if (tier == null) {
            welt.playSound(null, oben, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.5f, 1.2f);
            if (spieler != null) {
                spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.daneben"));
            }
            return;
        }
        // The plush pops out of the lower half on its FACING side.
        Block.popResourceFromFace(welt, oben.below(),
                zustand.getValue(FACING), new ItemStack(KirmesItems.pluesch(tier)));
        welt.playSound(null, oben, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.6f, 1.5f);
        if (spieler != null) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.greifarm.gewonnen",
                    Component.translatable(KirmesItems.pluesch(tier).getDescriptionId())));
        }
    }
}
