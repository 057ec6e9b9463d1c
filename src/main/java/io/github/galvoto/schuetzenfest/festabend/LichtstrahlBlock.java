package io.github.galvoto.schuetzenfest.festabend;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Stück Lichtstrahl in der Luft, ohne Umriss und Kollision.
 *
 * <p>Er prüft regelmäßig, ob er noch an einer Lampe hängt, und verschwindet
 * sonst von selbst.
 */
public class LichtstrahlBlock extends Block {
    /** Wohin der Strahl zeigt. */
    public static final EnumProperty<Strahlrichtung> RICHTUNG = EnumProperty.create("richtung", Strahlrichtung.class);
    /** Index der Strahlfarbe in {@link Lichtfarben#PALETTE}. */
    public static final IntegerProperty FARBE =
            IntegerProperty.create("farbe", 0, Lichtfarben.PALETTE.length - 1);

    // Abstand der Prüfungen, ob der Strahl noch an seiner Lampe hängt.
    static final int PRUEFEN_TICKS = 20;

    public LichtstrahlBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
        registerDefaultState(stateDefinition.any()
                .setValue(RICHTUNG, Strahlrichtung.UNTEN)
                .setValue(FARBE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FARBE takes 0..PALETTE.length-1, i.e. 0..7. Changing the palette size changes which
        // block states exist.
        builder.add(RICHTUNG, FARBE);
    }

    /** Kein Umriss: der Strahl lässt sich nicht anvisieren. */
    @Override
    protected VoxelShape getShape(BlockState zustand, BlockGetter welt, BlockPos pos, CollisionContext umstand) {
        // With no outline the beam cannot be targeted or hit, so players cannot break it by hand.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState zustand, BlockGetter welt, BlockPos pos, CollisionContext umstand) {
        return Shapes.empty();
    }

    @Override
    protected void onPlace(BlockState zustand, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
        // setzen can overwrite a beam with a new state, which runs onPlace again. The check keeps
        // that from adding a second check chain.
        if (level instanceof ServerLevel serverLevel && !serverLevel.getBlockTicks().hasScheduledTick(pos, this)) {
            // At 20 ticks per second this is one check per second.
            serverLevel.scheduleTick(pos, this, PRUEFEN_TICKS);
        }
    }

    /** Hängt der Strahl noch an einer Lampe, wird erneut geprüft; sonst wird er zu Luft. */
    @Override
    protected void tick(BlockState zustand, ServerLevel level, BlockPos pos, RandomSource zufall) {
        // Unloaded areas count as connected, so beams crossing a chunk border stay until the lamp
        // side can be checked.
        if (Lichtstrahlen.haengtAnLampe(level, pos, zustand.getValue(RICHTUNG))) {
            level.scheduleTick(pos, this, PRUEFEN_TICKS);
        } else {
            // UPDATE_CLIENTS only: neighbours are not notified, and every beam block decides for
            // itself at its own next check.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
