package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein unsichtbarer Kollisionsblock der Fahrgeschäftshülle. Die Höhe ist in
 * Sechzehnteln angegeben. Der Block verschwindet von selbst, wenn in der
 * Nähe kein Fahrgeschäft mit stehender Hülle mehr ist.
 */
public class FahrgeschaeftHuelleBlock extends Block {

    public static final IntegerProperty HOEHE = IntegerProperty.create("hoehe", 1, 16);

    /** Grundabstand der Prüfung in Ticks; dazu kommt ein Zufall bis zur gleichen Länge. */
    static final int PRUEF_TAKT = 20 * 60;

    /** Suchweite nach dem zugehörigen Fahrgeschäft. */
    static final double SUCHE_WAAGRECHT = 34.0;
    static final double SUCHE_SENKRECHT = 20.0;

    /**
     * Size 17, so a HOEHE value indexes the array directly; slot 0 stays unused.
     */
    private static final VoxelShape[] FORMEN = new VoxelShape[17];

    static {
        for (int h = 1; h <= 16; h++) {
            FORMEN[h] = Block.box(0, 0, 0, 16, h, 16);
        }
    }

    public FahrgeschaeftHuelleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HOEHE, 16));
    }

    /** Hüllenblock mit der gegebenen Höhe, auf 1 bis 16 Sechzehntel begrenzt. */
    public static BlockState mitHoehe(int sechzehntel) {
        // setValue rejects values outside 1 to 16, so clamp first.
        return KirmesBloecke.FAHRGESCHAEFT_HUELLE.defaultBlockState()
                .setValue(HOEHE, Math.max(1, Math.min(16, sechzehntel)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HOEHE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // There is no outline, so the crosshair passes through; only the collision shape below
        // blocks movement.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORMEN[state.getValue(HOEHE)];
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never plan paths through hull blocks.
        return false;
    }

    // Erste Prüfung planen, ob das Fahrgeschäft noch steht
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
        super.onPlace(state, level, pos, vorher, verschoben);
        // onPlace also runs when the height changes in place; the check keeps ticks from stacking.
        if (level instanceof ServerLevel server && !server.getBlockTicks().hasScheduledTick(pos, this)) {
            // 1200 to 2399 ticks, which spreads the checks of many hull blocks over time.
            server.scheduleTick(pos, this, PRUEF_TAKT + server.getRandom().nextInt(PRUEF_TAKT));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
        // Steht in der Nähe noch ein Fahrgeschäft mit Hülle, bleibt der Block
        AABB suche = new AABB(pos).inflate(SUCHE_WAAGRECHT, SUCHE_SENKRECHT, SUCHE_WAAGRECHT);
        // The search box is 69 blocks wide and 41 tall around this block.
        if (level.getEntitiesOfClass(Fahrgeschaeft.class, suche, Fahrgeschaeft::huelleSteht).isEmpty()) {
            // Flag 2 updates clients without notifying neighbours; each hull block removes itself
            // on its own timer.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        } else {
            // The check chain continues only while a ride with a standing hull is near.
            level.scheduleTick(pos, this, PRUEF_TAKT + zufall.nextInt(PRUEF_TAKT));
        }
    }
}
