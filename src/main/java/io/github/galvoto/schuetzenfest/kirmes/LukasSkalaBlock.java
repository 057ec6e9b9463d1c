package io.github.galvoto.schuetzenfest.kirmes;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Ein Block der Lukas-Skala. Der Schlitten wandert als Blockzustand von Block
 * zu Block nach oben, läutet ganz oben die Glocke und fällt danach wieder
 * bis zum untersten Block zurück.
 */
public class LukasSkalaBlock extends HorizontalDirectionalBlock {

    /** Dieser Block trägt gerade den Schlitten. */
    public static final BooleanProperty SCHLITTEN = BooleanProperty.create("schlitten");
    /** Wie viele Blöcke der Schlitten noch steigen soll. */
    public static final int MAX_SCHUB = 8;
    /**
     * SCHUB drops by one per block climbed. anstossen caps it so setValue never sees a value
     * outside 0 to 8.
     */
    public static final IntegerProperty SCHUB = IntegerProperty.create("schub", 0, MAX_SCHUB);
    /** Der Schlitten fällt zurück. */
    public static final BooleanProperty FAELLT = BooleanProperty.create("faellt");
    /** Der Schlitten hat oben die Glocke erreicht. */
    public static final BooleanProperty LAEUTET = BooleanProperty.create("laeutet");

    public static final int LEUCHTEN = MAX_SCHUB + 1;

    static final int STEIGEN_TICKS = 1;
    /** Wartezeit oben, bevor der Schlitten zurückfällt. */
    static final int OBEN_TICKS = 12;
    static final int FALLEN_TICKS = 2;

    public static final MapCodec<LukasSkalaBlock> CODEC = simpleCodec(LukasSkalaBlock::new);

    public LukasSkalaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SCHLITTEN, false)
                .setValue(SCHUB, 0)
                .setValue(FAELLT, false)
                .setValue(LAEUTET, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SCHLITTEN, SCHUB, FAELLT, LAEUTET);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A block placed on top of a scale block starts without a sled, so each connected column
        // has exactly one sled, at its foot.
        BlockState unten = context.getLevel().getBlockState(context.getClickedPos().below());
        // Nur der unterste Block einer Skala bekommt den Schlitten
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(SCHLITTEN, !unten.is(this));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState,
            RandomSource zufall) {
        if (direction == Direction.DOWN) {
            boolean ruhend = state.getValue(SCHUB) == 0 && !state.getValue(FAELLT)
                    && !state.getValue(LAEUTET);
            // Ein neuer Block darunter ist jetzt der unterste und trägt den ruhenden Schlitten
            if (istSkala(neighborState) && state.getValue(SCHLITTEN) && ruhend) {
                return state.setValue(SCHLITTEN, false);
            }
            // Der Block darunter ist weg: dieser Block ist jetzt der unterste
            if (!istSkala(neighborState) && !state.getValue(SCHLITTEN)) {
                return state.setValue(SCHLITTEN, true);
            }
        }
        return super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, zufall);
    }

    static boolean istSkala(BlockState s) { return s.getBlock() instanceof LukasSkalaBlock; }

    /** Sucht den untersten Block der zusammenhängenden Skala. */
    public static BlockPos unten(Level level, BlockPos pos) {
        BlockPos p = pos;
        // Stopping at the lowest build height ends the loop even when scale blocks reach the
        // bottom of the world.
        while (istSkala(level.getBlockState(p.below())) && p.getY() > level.getMinY()) {
            p = p.below();
        }
        return p;
    }

    /** Zählt die zusammenhängenden Skalenblöcke ab unten aufwärts, höchstens 64. */
    public static int laenge(Level level, BlockPos unten) {
        int n = 0;
        // The cap of 64 bounds the scan, and longer columns count as 64 blocks.
        while (n < 64 && istSkala(level.getBlockState(unten.above(n)))) {
            n++;
        }
        return n;
    }

    /**
     * Bereit ist die Skala, wenn der Schlitten ruhig im untersten Block steht
     * und kein anderer Block der Skala einen Schlitten trägt.
     */
    public static boolean bereit(Level level, BlockPos unten) {
        BlockState s = level.getBlockState(unten);
        // A foot that still has SCHUB left or is falling is mid-run, so a new hit is refused.
        if (!istSkala(s) || !s.getValue(SCHLITTEN) || s.getValue(SCHUB) > 0 || s.getValue(FAELLT)) {
            return false;
        }
        int n = laenge(level, unten);
        for (int i = 1; i < n; i++) {
            // The sled state moves from block to block, so a sled anywhere above the foot means a
            // run is still in progress.
            if (level.getBlockState(unten.above(i)).getValue(SCHLITTEN)) {
                return false;
            }
        }
        return true;
    }

    /** Schickt den Schlitten vom untersten Block aus los; die Höhe ist auf MAX_SCHUB begrenzt. */
    public static void anstossen(ServerLevel level, BlockPos unten, int hoehe) {
        BlockState s = level.getBlockState(unten);
        if (!istSkala(s) || hoehe <= 0) {
            return;
        }
        // Clearing FAELLT and LAEUTET lets a new run start from a foot left in any state.
        level.setBlock(unten, s.setValue(SCHLITTEN, true)
                .setValue(FAELLT, false)
                .setValue(LAEUTET, false)
                .setValue(SCHUB, Math.min(hoehe, MAX_SCHUB)), Block.UPDATE_CLIENTS);
        // The first step runs on the foot itself. With hoehe 3 the sled climbs three blocks, waits
        // OBEN_TICKS there, then falls back one block every FALLEN_TICKS.
        level.scheduleTick(unten, s.getBlock(), STEIGEN_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
        // Ticks on a block the sled has already left do nothing.
        if (!state.getValue(SCHLITTEN)) {
            return;
        }
        // FACING is kept, and only the sled properties are reset.
        BlockState leer = state.setValue(SCHLITTEN, false).setValue(SCHUB, 0)
                .setValue(FAELLT, false).setValue(LAEUTET, false);

        if (state.getValue(FAELLT)) {
            BlockState drunter = level.getBlockState(pos.below());
            if (istSkala(drunter)) {
                // The old block is cleared before the block below takes the sled, so the column
                // never carries two sleds.
                level.setBlock(pos, leer, Block.UPDATE_CLIENTS);
                level.setBlock(pos.below(), drunter.setValue(SCHLITTEN, true)
                        .setValue(SCHUB, 0).setValue(FAELLT, true).setValue(LAEUTET, false),
                        Block.UPDATE_CLIENTS);
                level.scheduleTick(pos.below(), drunter.getBlock(), FALLEN_TICKS);
            } else {
                // Unten angekommen
                level.setBlock(pos, state.setValue(FAELLT, false).setValue(LAEUTET, false),
                        Block.UPDATE_CLIENTS);
                level.playSound(null, pos, SoundEvents.WOOD_FALL, SoundSource.BLOCKS, 0.8F, 0.8F);
            }
            return;
        }

        int schub = state.getValue(SCHUB);
        // SCHUB 0 means the target height is reached. The block switches to falling and waits
        // OBEN_TICKS before the first step down.
        if (schub <= 0) {
            level.setBlock(pos, state.setValue(FAELLT, true), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, OBEN_TICKS);
            return;
        }

        BlockState drueber = level.getBlockState(pos.above());
        if (istSkala(drueber)) {
            level.setBlock(pos, leer, Block.UPDATE_CLIENTS);
            level.setBlock(pos.above(), drueber.setValue(SCHLITTEN, true)
                    .setValue(SCHUB, schub - 1).setValue(FAELLT, false).setValue(LAEUTET, false),
                    Block.UPDATE_CLIENTS);
            // Kurz vor dem Ziel steigt der Schlitten langsamer
            level.scheduleTick(pos.above(), drueber.getBlock(),
                    schub <= 2 ? 2 : STEIGEN_TICKS);
        } else {
            // Oberster Block erreicht: Glocke läuten und länger oben bleiben
            glockeLaeuten(level, pos.above(), state.getValue(FACING));
            // The top was reached before SCHUB ran out, so the remaining push is dropped. The sled
            // waits 20 ticks here instead of OBEN_TICKS before falling.
            level.setBlock(pos, state.setValue(SCHUB, 0).setValue(FAELLT, true)
                    .setValue(LAEUTET, true), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, 20);
        }
    }

    /** Läutet eine Glocke über der Skala, falls vorhanden, und spielt den Glockenton. */
    static void glockeLaeuten(ServerLevel level, BlockPos glocke, Direction richtung) {
        BlockState s = level.getBlockState(glocke);
        if (s.is(Blocks.BELL)) {
            level.blockEvent(glocke, Blocks.BELL, 1, richtung.get3DDataValue());
        }
        // The bell sound plays even when no bell block stands above the scale.
        level.playSound(null, glocke, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 1.0F);
    }
}
