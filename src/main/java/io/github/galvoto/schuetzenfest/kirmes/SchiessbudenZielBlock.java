package io.github.galvoto.schuetzenfest.kirmes;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Ziel der Schießbude: ein Brett auf einem kleinen Standfuß.
 *
 * <p>Getroffen klappt das Ziel um und steht nach {@link #AUFSTELLEN_TICKS} Ticks von selbst wieder auf.
 * Die Form wird aus Kästen zusammengesetzt ({@link #STEHT} freistehend, {@link #LIEGT} umgefallen) und
 * für alle vier Himmelsrichtungen vorab gedreht.
 */
public class SchiessbudenZielBlock extends HorizontalDirectionalBlock {

    /** Das Bild auf dem Ziel. */
    public enum Motiv implements StringRepresentable {
        /**
         * von(int) maps numbers by position in this list, so reordering or inserting constants
         * changes which motive a stored number yields.
         */
        SCHEIBE, ENTE, HASE, STERN, ROEHRCHEN;

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        /** Liest eine Nummer als Motiv; Nummern außerhalb des Bereichs werden auf das erste bzw. letzte Motiv begrenzt. */
        public static Motiv von(int nummer) {
            // For example, -3 yields SCHEIBE and 99 yields ROEHRCHEN.
            return values()[Math.clamp(nummer, 0, values().length - 1)];
        }
    }

    /** {@code true}, solange das Ziel getroffen ist und auf dem Boden liegt. */
    public static final BooleanProperty GETROFFEN = BooleanProperty.create("getroffen");

    /** Das {@linkplain Motiv Motiv} des Ziels. */
    public static final EnumProperty<Motiv> MOTIV = EnumProperty.create("motiv", Motiv.class);

    /** Zwei Sekunden liegt das Ziel am Boden, bevor es sich von selbst wieder aufstellt. */
    public static final int AUFSTELLEN_TICKS = 40;

    /**
     * Die freistehende Form des Ziels als Kästen in Einheiten von {@code 1/16} Block ({@code x1, y1, z1, x2, y2, z2}),
     * nach Norden ausgerichtet.
     */
    private static final double[][] STEHT = {
            {7, 0, 7, 9, 6, 9},      // Standfuß
            {3, 5, 6.5, 13, 15, 8},  // Brett
    };

    /** Die umgefallene Form: das Brett liegt flach am Boden, der Fuß bleibt, wo er war. */
    private static final double[][] LIEGT = {
            {7, 0, 7, 9, 6, 9},
            {3, 0, 8, 13, 1, 16},
    };

    /** Die Formen für jede Blickrichtung, einmal vorab gedreht. */
    private final Map<Direction, VoxelShape> stehend = new EnumMap<>(Direction.class);
    private final Map<Direction, VoxelShape> liegend = new EnumMap<>(Direction.class);

    public static final MapCodec<SchiessbudenZielBlock> CODEC = simpleCodec(SchiessbudenZielBlock::new);

    public SchiessbudenZielBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING only holds horizontal directions, so these four entries cover every state and
        // getShape always finds a shape in the maps.
        for (Direction richtung : Direction.Plane.HORIZONTAL) {
            stehend.put(richtung, form(STEHT, richtung));
            liegend.put(richtung, form(LIEGT, richtung));
        }
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(GETROFFEN, false)
                .setValue(MOTIV, Motiv.SCHEIBE));
    }

    private static VoxelShape form(double[][] kaesten, Direction richtung) {
        VoxelShape form = Shapes.empty();
        for (double[] k : kaesten) {
            double[] d = drehen(k, richtung);
            form = Shapes.or(form, Block.box(d[0], d[1], d[2], d[3], d[4], d[5]));
        }
        return form;
    }

    /**
     * Dreht einen nach Norden ausgerichteten Kasten um die Blockmitte in die gegebene Richtung.
     */
    static double[] drehen(double[] k, Direction richtung) {
        double x1 = k[0], y1 = k[1], z1 = k[2];
        double x2 = k[3], y2 = k[4], z2 = k[5];
        // A turn swaps which bound is the smaller one, so minimum and maximum come from opposite
        // corners to keep x1 < x2 and z1 < z2. Example: the board {3, 5, 6.5, 13, 15, 8} facing
        // east becomes {8, 5, 3, 9.5, 15, 13}.
        return switch (richtung) {
            case SOUTH -> new double[] {16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1};
            case EAST -> new double[] {16 - z2, y1, x1, 16 - z1, y2, x2};
            case WEST -> new double[] {z1, y1, 16 - x2, z2, y2, 16 - x1};
            default -> new double[] {x1, y1, z1, x2, y2, z2};
        };
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property later passed to setValue must be registered here, or setting it throws.
        builder.add(FACING, GETROFFEN, MOTIV);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it; MOTIV stays SCHEIBE from the default state.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(GETROFFEN, false);
    }

    /**
     * Gibt den Zustand mit dem Motiv zur gegebenen Nummer zurück.
     */
    public static BlockState motiv(BlockState zustand, int nummer) {
        return zustand.setValue(MOTIV, Motiv.von(nummer));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return (state.getValue(GETROFFEN) ? liegend : stehend).get(state.getValue(FACING));
    }

    /** Ein Ziel, das schon am Boden liegt, nimmt keine weiteren Treffer an. */
    public static boolean treffbar(BlockState state) {
        // The block check comes first because states of other blocks lack GETROFFEN and getValue
        // would throw for them.
        return state.getBlock() instanceof SchiessbudenZielBlock && !state.getValue(GETROFFEN);
    }

    /** Der Treffer: Das Ziel legt sich hin und stellt sich nach {@link #AUFSTELLEN_TICKS} Ticks wieder auf. */
    public void umklappen(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state.setValue(GETROFFEN, true));
        level.scheduleTick(pos, this, AUFSTELLEN_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
        // Only a lying target is set upright; a tick on a standing one leaves the state as it is.
        if (state.getValue(GETROFFEN)) {
            level.setBlockAndUpdate(pos, state.setValue(GETROFFEN, false));
        }
    }
}
