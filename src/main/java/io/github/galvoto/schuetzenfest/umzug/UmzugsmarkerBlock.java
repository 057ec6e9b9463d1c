package io.github.galvoto.schuetzenfest.umzug;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der alte Umzugsmarker, ein Pflock mit seiner {@link MarkerArt}. Routen legt heute der
 * Routenstab; ein Marker, der noch in der Welt steht, meldet sich beim zufälligen Tick in
 * {@link Umzugsmarker#POSITIONEN}, und der Aufräumer entfernt ihn (E119).
 */
public class UmzugsmarkerBlock extends Block {

    public static final EnumProperty<MarkerArt> ART = EnumProperty.create("art", MarkerArt.class);

    /** Ein Pflock in der Blockmitte. */
    private static final VoxelShape FORM = Block.box(6, 0, 6, 10, 12, 10);

    public UmzugsmarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ART, MarkerArt.START));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        List<BlockPos> gemerkt = level.getAttachedOrCreate(Umzugsmarker.POSITIONEN);
        if (gemerkt.contains(pos)) return;
        // The stored list is unmodifiable, so it is copied before adding.
        List<BlockPos> neu = new ArrayList<>(gemerkt);
        neu.add(pos.immutable());
        level.setAttached(Umzugsmarker.POSITIONEN, List.copyOf(neu));
    }

    /** Ein Klick schaltet die Art weiter: Start, Weg, Halt, Ziel. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        MarkerArt neu = state.getValue(ART).naechste();
        level.setBlock(pos, state.setValue(ART, neu), Block.UPDATE_ALL);
        spieler.sendOverlayMessage(Component.translatable(neu.sprachSchluessel()));
        return InteractionResult.SUCCESS;
    }
}
