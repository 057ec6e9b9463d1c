package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Die Schanksaeule — eine {@link ZapfanlageBlock}, die zusaetzlich die SORTE des Getraenks im
 * Block-Zustand speichert ({@link GetraenkefassBlock#SORTE}).
 */
public class SchanksaeuleBlock extends ZapfanlageBlock {

	/** Welche Sorte diese Saeule ausschenkt — aus dem Fass darunter uebernommen. */
	public static final EnumProperty<Getraenk> SORTE = GetraenkefassBlock.SORTE;

	public SchanksaeuleBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// PILS is the sort when no barrel stands below.
		registerDefaultState(this.defaultBlockState().setValue(SORTE, Getraenk.PILS));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// super runs first to keep ZapfanlageBlock's properties. Without SORTE here, setValue on
		// it would throw.
		builder.add(SORTE);
	}

	// Steht beim Setzen ein Fass darunter, uebernimmt die Saeule dessen Sorte.
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState zustand = super.getStateForPlacement(context);
		BlockState darunter = context.getLevel().getBlockState(context.getClickedPos().below());
		// A null state from super means placement is refused and is passed on unchanged. SORTE is
		// the same property object as the barrel's, so the value carries over directly.
		if (zustand != null && darunter.getBlock() instanceof GetraenkefassBlock) {
			zustand = zustand.setValue(SORTE, darunter.getValue(GetraenkefassBlock.SORTE));
		}
		return zustand;
	}
}
