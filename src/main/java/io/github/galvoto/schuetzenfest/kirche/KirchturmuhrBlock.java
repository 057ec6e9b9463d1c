/*
 * Clock face block whose STUNDE and MINUTE hands follow the overworld clock. A self-rescheduling
 * tick runs on multiples of TAKT game ticks; placement and random ticks only restart that chain
 * when no tick is pending. Each tick converts the time through Kirchenuhrzeit and writes any
 * changed hands. When the minute hand has just wrapped to 0 and SCHLAG is on, glocken searches a
 * box around the clock for Kirchenglocke blocks: at angelus hours every bell rings, and otherwise
 * the largest one strikes the hour.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Ein Ziffernblatt mit Stunden- und Minutenzeiger, je 12 Stellungen. Zur vollen
 * Stunde lässt es die Glocken in der Nähe schlagen.
 */
public class KirchturmuhrBlock extends DekoBlock {

    /** Stundenzeiger, 12 Stellungen. */
    public static final IntegerProperty STUNDE = IntegerProperty.create("stunde", 0, 11);
    /** Minutenzeiger — springt alle 5 Minuten. */
    public static final IntegerProperty MINUTE = IntegerProperty.create("minute", 0, 11);
    /** Ob die Uhr zur vollen Stunde die Glocken schlagen lässt. */
    public static final BooleanProperty SCHLAG = BooleanProperty.create("schlag");

    // Ticks zwischen zwei Zeigerprüfungen.
    public static final int TAKT = 20;

    /** Suchraum nach Glocken um die Uhr. */
    static final int SUCHE_WEIT = 12;
    /**
     * Together with SUCHE_WEIT the default box spans 25 × 37 × 25 = 23125 positions, all read on
     * every full hour.
     */
    static final int SUCHE_UNTEN = 20;
    static final int SUCHE_OBEN = 16;

    static final double[][] FORM = {
        {0, 0, 14, 16, 16, 16},
    };

    public KirchturmuhrBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, FORM, false);
        registerDefaultState(defaultBlockState()
            .setValue(STUNDE, 0)
            .setValue(MINUTE, 0)
            .setValue(SCHLAG, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        b.add(STUNDE, MINUTE, SCHLAG);
    }

    /**
     * Zufallsticks bringen die Uhr wieder in Gang, falls kein Tick geplant ist.
     */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Every clock takes random ticks, which cost only the pending-tick check in anstossen.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        anstossen(level, pos);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
        if (level instanceof ServerLevel sl) anstossen(sl, pos);
    }

    /**
     * The pending-tick check keeps random ticks and placement from starting a second tick chain.
     */
    private void anstossen(ServerLevel level, BlockPos pos) {
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, takt(level));
        }
    }

    /** Ticks bis zum nächsten Vielfachen von TAKT in der Spielzeit. */
    private static int takt(ServerLevel level) {
        // floorMod keeps rest non-negative. Example: game time 1234 gives rest 14, so the delay is
        // 6 and the tick lands on 1240; rest 0 gives a full TAKT, never a delay of 0.
        int rest = (int) Math.floorMod(level.getGameTime(), (long) TAKT);
        return rest == 0 ? TAKT : TAKT - rest;
    }

    /** Zeiger nachstellen; zur vollen Stunde die Glocken rufen, wenn SCHLAG an ist. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int minuten = Kirchenuhrzeit.minuten(level.getOverworldClockTime());
        int stunde = Kirchenuhrzeit.stundenzeiger(minuten);
        int minute = Kirchenuhrzeit.minutenzeiger(minuten);
        // The old minute position is needed to detect the wrap to 0.
        int vorher = state.getValue(MINUTE);

        // The state is written only on change, but the tick is scheduled again on every pass.
        if (stunde != state.getValue(STUNDE) || minute != vorher) {
            level.setBlock(pos, state.setValue(STUNDE, stunde).setValue(MINUTE, minute),
                Block.UPDATE_CLIENTS);

            // 20 ticks are 1.2 clock minutes, while the minute hand moves every 5 minutes, so each
            // wrap from 11 to 0 is seen once. A hand already at 0, as on a fresh clock, never
            // strikes.
            if (state.getValue(SCHLAG) && Kirchenuhrzeit.volleStunde(vorher, minute)) {
                glocken(level, pos, minuten);
            }
        }
        level.scheduleTick(pos, this, takt(level));
    }

    /**
     * Findet die Glocken in der Nähe und ruft die größte zum Stundenschlag,
     * zum Angelus läuten alle.
     */
    static void glocken(ServerLevel level, BlockPos pos, int minuten) {
        glocken(level, pos, minuten, SUCHE_WEIT, SUCHE_UNTEN, SUCHE_OBEN);
    }

    /** Wie oben, mit frei wählbarem Suchraum. */
    public static void glocken(ServerLevel level, BlockPos pos, int minuten, int weit, int unten, int oben) {
        // Strict > keeps the first bell found among equal sizes, in iteration order.
        BlockPos groesste = null;
        Kirchenglocke.Groesse maxGroesse = null;
        boolean angelus = Kirchenuhrzeit.angelus(minuten);

        // betweenClosed reuses one mutable position, so p is copied with immutable before it is
        // stored or passed on.
        for (BlockPos p : BlockPos.betweenClosed(
            pos.offset(-weit, -unten, -weit), pos.offset(weit, oben, weit))) {
            BlockState s = level.getBlockState(p);
            if (!(s.getBlock() instanceof Kirchenglocke)) continue;
            // At 6, 12 and 18 o'clock every bell starts a peal, and groesste stays null, so no
            // hour strike follows.
            if (angelus) Kirchenglocke.laeuten(level, p.immutable(), Kirchenglocke.LAEUTEN_SCHWUENGE);
            else if (maxGroesse == null || s.getValue(Kirchenglocke.GROESSE).ordinal() > maxGroesse.ordinal()) {
                maxGroesse = s.getValue(Kirchenglocke.GROESSE);
                groesste = p.immutable();
            }
        }
        if (groesste != null) {
            // Example: 15:00 is 900 minutes, 15 % 12 gives 3 strikes, and midnight gives 12. A
            // busy bell refuses, and that hour then goes unstruck.
            Kirchenglocke.stundenschlag(level, groesste, Kirchenuhrzeit.schlaege(minuten));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        if (!level.isClientSide()) {
            // Toggles striking; the click sounds at pitch 1.0 when switched on and 0.7 when off,
            // and the sneaking player gets a translated overlay message.
            boolean an = !state.getValue(SCHLAG);
            level.setBlock(pos, state.setValue(SCHLAG, an), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
                0.5F, an ? 1.0F : 0.7F);
            spieler.sendOverlayMessage(Component.translatable(an
                ? "kirche.schuetzenfest.schlag_an"
                : "kirche.schuetzenfest.schlag_aus"));
        }
        return InteractionResult.SUCCESS;
    }
}
