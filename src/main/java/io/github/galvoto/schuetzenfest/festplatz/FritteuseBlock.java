package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Fritteuse: Kartoffeln werden zu Pommes. Auflegen, Garen und Abnehmen übernimmt {@link GarBlock};
 * in der Fritteuse verkohlt nichts.
 */
public class FritteuseBlock extends GarBlock {

	// Niedriger Korb.
	private static final VoxelShape FORM = Block.box(2, 0, 2, 14, 10, 14);

	public FritteuseBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected Item rohesGargut() {
		// Only a potato can be placed, and only into an empty fryer.
		return Items.POTATO;
	}

	@Override
	protected Item garesGargut() {
		return FestplatzItems.POMMES;
	}

	@Override
	protected Item verkohltesGargut() {
		// Kommt nicht vor, da verkohltSekunden 0 ist; dann eben Pommes.
		return FestplatzItems.POMMES;
	}

	@Override
	protected int garSekunden() {
		return GarRegeln.FRITTEUSE_GAR_SEKUNDEN;
	}

	@Override
	protected int verkohltSekunden() {
		// Because this is 0, GarRegeln.laeuft stops the ticks once the fries are GAR. They then
		// stay GAR until someone takes them out.
		return GarRegeln.FRITTEUSE_VERKOHLT_SEKUNDEN;
	}

	@Override
	protected VoxelShape form() {
		return FORM;
	}

	@Override
	protected String meldungLeer() {
		return FestplatzTexte.FRITTEUSE_LEER;
	}

	@Override
	protected String meldungRoh() {
		return FestplatzTexte.FRITTEUSE_ROH;
	}
}
