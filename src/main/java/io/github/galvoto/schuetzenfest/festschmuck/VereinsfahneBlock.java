package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.dorf.Schmuecken;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jspecify.annotations.Nullable;

/**
 * Eine Vereinsfahne. Übereinander gesetzte Fahnen gleicher Ausrichtung
 * schließen sich zu einer zusammen; nur die äußeren Enden zeigen
 * {@link #OBEN} und {@link #UNTEN}.
 */
public class VereinsfahneBlock extends DekoBlock {

    /** Ob die Fahne oben endet, also keine gleiche Fahne über ihr sitzt. */
    public static final BooleanProperty OBEN = BooleanProperty.create("oben");

    /** Ob die Fahne unten endet, also keine gleiche Fahne unter ihr sitzt. */
    public static final BooleanProperty UNTEN = BooleanProperty.create("unten");

    /** Die Form: eine dünne Platte am hinteren Rand des Blocks. */
    static final double[][] FORM = {{0, 0, 14, 16, 16, 16}};

    public VereinsfahneBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, FORM, true);
        // A lone flag is both its own top and bottom, so both end flags start true.
        registerDefaultState(defaultBlockState().setValue(OBEN, true).setValue(UNTEN, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> baumeister) {
        super.createBlockStateDefinition(baumeister);
        // gleich compares FACING, which comes from the parent's definition added just above.
        baumeister.add(OBEN, UNTEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        BlockState zustand = super.getStateForPlacement(kontext);
        // The flag joins the flags above and below as soon as it is placed. The neighbours then
        // adjust themselves through updateShape.
        return enden(zustand, kontext.getLevel(), kontext.getClickedPos());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState zustand,
                            @Nullable LivingEntity von, ItemStack stack) {
        super.setPlacedBy(level, pos, zustand, von, stack);
        // Eine von einem Spieler gesetzte Fahne wird dem Dorfschmuck gemeldet.
        if (level instanceof ServerLevel sl && von instanceof ServerPlayer spieler) {
            // Only a player placing the flag on the server is reported. Other placers and the
            // client side are not.
            Schmuecken.fahneGesetzt(sl, spieler, pos, Schmuecken.ausKiste(stack));
        }
    }

    @Override
    protected void onPlace(BlockState zustand, Level level, BlockPos pos, BlockState alt, boolean bewegt) {
        // This also covers states set directly without going through getStateForPlacement. The !=
        // check works because setValue returns the same shared state instance when nothing
        // changes.
        BlockState neu = enden(zustand, level, pos);
        if (neu != zustand) {
            // Only clients are told. Neighbours are not notified again.
            level.setBlock(pos, neu, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected BlockState updateShape(BlockState zustand, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction richtung, BlockPos nachbar, BlockState nachbarZustand,
                                     RandomSource zufall) {
        // Only the blocks above and below decide OBEN and UNTEN, so a change at the sides keeps
        // the state.
        if (richtung.getAxis() != Direction.Axis.Y) {
            return zustand;
        }
        return enden(zustand, level, pos);
    }

    /** Schließt sich an gleiche Fahnen an, gerade wie sie stehen. */
    static BlockState enden(BlockState zustand, BlockGetter level, BlockPos pos) {
        // Example: three stacked flags with the same facing. The lowest has only UNTEN, the middle
        // one has neither, and the highest has only OBEN.
        return zustand.setValue(OBEN, !gleich(zustand, level.getBlockState(pos.above())))
                .setValue(UNTEN, !gleich(zustand, level.getBlockState(pos.below())));
    }

    private static boolean gleich(BlockState zustand, BlockState nachbar) {
        // The block is compared first, so FACING is read only from a state of this same block.
        // Reading it from a state without that property would throw.
        return nachbar.getBlock() == zustand.getBlock()
                && nachbar.getValue(FACING) == zustand.getValue(FACING);
    }
}
