package io.github.galvoto.schuetzenfest.kirche;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * <b>Bündelpfeiler</b> des Kirchenschiffs als <b>ein</b> Block; der Abschnitt
 * des Pfeilers ist die Eigenschaft {@code teil}:
 * <ul>
 *   <li>{@link Teil#BASIS} – gedrungener Fuß mit Schaft darüber</li>
 *   <li>{@link Teil#SCHAFT} – schlanker Schaft</li>
 *   <li>{@link Teil#KAPITELL} – Schaft mit Halsring und Deckplatte</li>
 * </ul>
 * Beim Setzen wird ein Pfeiler über einem anderen zum Schaft, sonst zur Basis.
 * Shift + Rechtsklick schaltet den Teil weiter, sofern der Spieler bauen darf.
 */
public class BuendelpfeilerBlock extends Block {

    /**
     * Declaration order is the cycle order for Shift + right-click: BASIS → SCHAFT → KAPITELL →
     * BASIS. The serialized names are used as state values, so renaming or reordering constants
     * changes stored states.
     */
    public enum Teil implements StringRepresentable {
        BASIS,
        SCHAFT,
        KAPITELL; // Halsring und Deckplatte fürs Gewölbe

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercasing the same on every system locale, e.g. "basis",
            // "schaft", "kapitell".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Teil> TEIL = EnumProperty.create("teil", Teil.class);

    /** Umrisse je Teil, im Maßstab 16. */
    private static final Map<Teil, VoxelShape> FORMEN = new EnumMap<>(Teil.class);

    static {
        // Full height 0 to 16 so stacked shafts meet without a gap; inset by 1 per side, 14 wide.
        VoxelShape schaft = Block.box(1, 0, 1, 15, 16, 15);

        // The foot overhangs the shaft by 0.5 per side, 15 wide instead of 14.
        FORMEN.put(Teil.BASIS, Shapes.or(
                Block.box(0.5, 0, 0.5, 15.5, 4, 15.5), // gedrungener Fuß
                Block.box(1, 4, 1, 15, 16, 15)));      // Schaft darüber
        FORMEN.put(Teil.SCHAFT, schaft);

        FORMEN.put(Teil.KAPITELL, Shapes.or(
                Block.box(1, 0, 1, 15, 12.5, 15),     // Schaft endet unter dem Ring
                Block.box(0.5, 12.5, 0.5, 15.5, 14, 15.5), // Halsring
                Block.box(0, 14, 0, 16, 16, 16)));     // Deckplatte fürs Gewölbe
    }

    public BuendelpfeilerBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
        registerDefaultState(stateDefinition.any().setValue(TEIL, Teil.BASIS));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        // Steht unter dem Angesetzten schon ein Pfeiler, ist man beim Schaft.
        BlockState unten = kontext.getLevel().getBlockState(kontext.getClickedPos().below());
        // Only this same block counts as a pillar below. Placement yields BASIS or SCHAFT, never
        // KAPITELL; the capital comes only from cycling.
        return defaultBlockState().setValue(TEIL, unten.is(this) ? Teil.SCHAFT : Teil.BASIS);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TEIL);
    }

    @Override
    protected VoxelShape getShape(BlockState zustand, BlockGetter reader, BlockPos stelle,
            CollisionContext kontext) {
        // FORMEN has an entry for every Teil, so get never returns null. A new Teil constant needs
        // its own shape in the static block.
        return FORMEN.get(zustand.getValue(TEIL));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState zustand, Level welt, BlockPos stelle,
            Player spieler, BlockHitResult treffer) {
        // Without sneaking or build rights the state stays as it is, and PASS leaves the click to
        // other handling.
        if (!spieler.isShiftKeyDown() || !spieler.mayBuild()) {
            return InteractionResult.PASS;
        }
        // The state changes only on the server; UPDATE_ALL sends the change to neighbours and
        // clients. The client side also returns SUCCESS so both sides agree the click was used.
        if (!welt.isClientSide()) {
            welt.setBlock(stelle, zustand.cycle(TEIL), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
