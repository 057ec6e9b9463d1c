/*
 * Supplies the bratwurst grill's specifics to GarBlock: the raw, done and charred sausage items,
 * the cooking and charring times, the block shape and the translation keys for its messages, while
 * GarBlock itself runs the cooking sequence.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Schwenkgrill fuer Bratwurst.
 *
 * <p>Der Ablauf (roh → gar → verkohlt) kommt aus {@link GarBlock}.
 */
public class SchwenkgrillBlock extends GarBlock {

	/**
	 * Block.box counts in sixteenths of a block, so this is a 14 by 14 footprint inset one pixel
	 * per side and 9 pixels high.
	 */
	private static final VoxelShape FORM = Block.box(1, 0, 1, 15, 9, 15);

	public SchwenkgrillBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected Item rohesGargut() {
		return FestplatzItems.ROHE_BRATWURST;
	}

	@Override
	protected Item garesGargut() {
		return FestplatzItems.BRATWURST;
	}

	@Override
	protected Item verkohltesGargut() {
		return FestplatzItems.VERKOHLTE_BRATWURST;
	}

	// Garzeit und Verkohlzeit in Sekunden.
	@Override
	protected int garSekunden() {
		return 10;
	}

	@Override
	protected int verkohltSekunden() {
		return 15;
	}

	@Override
	protected VoxelShape form() {
		return FORM;
	}

	@Override
	protected String meldungLeer() {
		// Both returned strings are translation keys, not display text.
		return "meldung.schuetzenfest.grill.leer";
	}

	@Override
	protected String meldungRoh() {
		return "meldung.schuetzenfest.grill.roh";
	}
}
