/*
 * Bell block whose state holds its size, pendulum position, remaining strikes and a ringing flag,
 * with each strike being one scheduled block tick. The static entry points laeuten and
 * stundenschlag load SCHLAEGE and schedule the first tick. tick plays the bell sound at the size's
 * pitch, lowers SCHLAEGE by one and schedules itself again, until the count reaches 0 and one last
 * tick resets PENDEL and LAEUTEN. A right-click rings the bell and a sneaking right-click cycles
 * its size.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Eine Glocke. Sie läutet mit wechselnder Pendelstellung oder schlägt die
 * Stunde; jeder Schlag ist ein geplanter Tick.
 */
public class Kirchenglocke extends DekoBlock {

    /**
     * ton is passed as the sound pitch, and takt is the number of ticks between two swings while
     * ringing; the ordinal also sets the start delay in laeuten.
     */
    public enum Groesse implements StringRepresentable {
        // Tonhöhe und Schwungtakt: große Glocke, langsam und tief
        KLEIN(0.84f, 12),
        MITTEL(0.67f, 15),
        GROSS(0.5f, 19);

        public final float ton;
        public final int takt;

        Groesse(float ton, int takt) {
            this.ton = ton;
            this.takt = takt;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Groesse> GROESSE = EnumProperty.create("groesse", Groesse.class);
    // 0 ruht, 1 und 2 wechseln sich beim Läuten ab
    public static final IntegerProperty PENDEL = IntegerProperty.create("pendel", 0, 2);
    // Noch fällige Schläge, höchstens 40
    public static final IntegerProperty SCHLAEGE = IntegerProperty.create("schlaege", 0, 40);
    // Läuten (schwingend) statt Stundenschlag
    public static final BooleanProperty LAEUTEN = BooleanProperty.create("laeuten");

    /** Schwünge beim Läuten per Hand oder zum Angelus. */
    public static final int LAEUTEN_SCHWUENGE = 36;
    /** Ticks zwischen zwei Stundenschlägen. */
    public static final int SCHLAG_TAKT = 30;

    /** Lautstärke eines Schlags. */
    static final float LAUTSTAERKE = 3F;

    static final double[][] FORM = {
        {3, 2, 3, 13, 16, 13},
    };

    public Kirchenglocke(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, FORM, false);
        registerDefaultState(defaultBlockState()
            .setValue(GROESSE, Groesse.MITTEL)
            .setValue(PENDEL, 0)
            .setValue(SCHLAEGE, 0)
            .setValue(LAEUTEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        b.add(GROESSE, PENDEL, SCHLAEGE, LAEUTEN);
    }

    // --- Öffentliche API: Uhr und Spieler rufen hier rein ---

    /** Läutet die Glocke mit der gegebenen Zahl Schwünge (höchstens 40). */
    public static boolean laeuten(ServerLevel level, BlockPos pos, int schwuenge) {
        BlockState s = level.getBlockState(pos);
        if (!(s.getBlock() instanceof Kirchenglocke glocke)) return false;

        // Clamped because SCHLAEGE only accepts 0–40, and setValue throws IllegalArgumentException
        // for a value outside a property's range.
        int schlaege = Math.min(schwuenge, 40);
        // Läutet schon mit mindestens so vielen Schwüngen: nichts zu tun.
        if (s.getValue(LAEUTEN) && s.getValue(SCHLAEGE) >= schlaege) return true;

        // PENDEL is left as it is, so a running peal keeps alternating from its current position.
        level.setBlock(pos, s.setValue(LAEUTEN, true).setValue(SCHLAEGE, schlaege), Block.UPDATE_CLIENTS);
        // Start delay grows with size: KLEIN 1, MITTEL 9, GROSS 17 ticks.
        level.scheduleTick(pos, glocke, 1 + s.getValue(GROESSE).ordinal() * 8);
        return true;
    }

    /** Schlägt die Stunde, sofern die Glocke gerade ruht. */
    public static boolean stundenschlag(ServerLevel level, BlockPos pos, int anzahl) {
        BlockState s = level.getBlockState(pos);
        if (!(s.getBlock() instanceof Kirchenglocke glocke)) return false;

        // Nur wenn keine Schläge offen und kein Tick geplant ist.
        if (s.getValue(SCHLAEGE) > 0 || level.getBlockTicks().hasScheduledTick(pos, glocke)) return false;

        // LAEUTEN false sends every tick down the strike branch, which leaves PENDEL untouched.
        level.setBlock(pos, s.setValue(LAEUTEN, false).setValue(SCHLAEGE, Math.min(anzahl, 40)), Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, glocke, 1);
        return true;
    }

    @Override
    protected void tick(BlockState s, ServerLevel level, BlockPos pos, RandomSource random) {
        int rest = s.getValue(SCHLAEGE);
        Groesse g = s.getValue(GROESSE);
        // This is the tick after the last sound; it writes only when something differs, and
        // because it schedules nothing, the chain ends here.
        if (rest <= 0) {
            if (s.getValue(PENDEL) != 0 || s.getValue(LAEUTEN)) {
                level.setBlock(pos, s.setValue(PENDEL, 0).setValue(LAEUTEN, false), Block.UPDATE_CLIENTS);
            }
            return;
        }

        // A null player sends the sound to everyone nearby, centred on the block.
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
            SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, LAUTSTAERKE, g.ton);

        if (s.getValue(LAEUTEN)) {
            // Alternates 1 and 2, and a bell at rest starts with 1.
            int pendel = s.getValue(PENDEL) == 1 ? 2 : 1;
            level.setBlock(pos, s.setValue(PENDEL, pendel).setValue(SCHLAEGE, rest - 1), Block.UPDATE_CLIENTS);
            // Example: GROSS rung with 36 swings gives its first sound after 17 ticks, then 35
            // more 19 ticks apart, and the reset tick 19 ticks after the last one. GROESSE is read
            // on every tick, so resizing mid-peal changes pitch and pace at once.
            level.scheduleTick(pos, this, g.takt);
        } else {
            level.setBlock(pos, s.setValue(SCHLAEGE, rest - 1), Block.UPDATE_CLIENTS);
            // Example: three o'clock gives 3 sounds 30 ticks apart, then the reset tick.
            level.scheduleTick(pos, this, SCHLAG_TAKT);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Only the server acts; the client still returns SUCCESS for the hand swing.
        if (level instanceof ServerLevel sl) {
            // cycle wraps from GROSS back to KLEIN, and UPDATE_ALL also notifies neighbours.
            if (spieler.isShiftKeyDown()) level.setBlock(pos, state.cycle(GROESSE), Block.UPDATE_ALL);
            else laeuten(sl, pos, LAEUTEN_SCHWUENGE);
        }
        return InteractionResult.SUCCESS;
    }
}
