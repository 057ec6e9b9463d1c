package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Das Break-Dance: 32 Plätze.
 *
 * <p>Beim Aufstellen rastet die Blickrichtung aufs Raster ein, und im nächsten
 * Tick wird ein 21×21-Podest aus Blöcken unter das Fahrgeschäft gelegt — nur
 * dort, wo der Boden ersetzbar ist. Beim Abbauen verschwinden die Podestblöcke
 * wieder, soweit sie noch unverändert liegen.</p>
 */
public class BreakDanceEntity extends Fahrgeschaeft {

	public BreakDanceEntity(EntityType<? extends BreakDanceEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public int plaetze() {
		return 32;
	}

	@Override
	protected double hoechstTempo() {
		return 0.02617993877991494;
	}

	@Override
	protected double[] sitz(int platz, double winkel) {
		return BreakDanceGeometrie.sitz(platz, winkel);
	}

	@Override
	protected double[] ausstieg(int platz, double winkel) {
		return BreakDanceGeometrie.ausstieg(platz, winkel);
	}

	@Override
	protected float blickDrehung(int platz, double alt, double neu) {
		// The gondola turn between the two angles, converted from radians to degrees and negated.
		return (float) -Math.toDegrees(BreakDanceGeometrie.gondelDrehungZwischen(platz, alt, neu));
	}

	@Override
	public Item alsItem() {
		return KirmesItems.BREAK_DANCE;
	}

	@Override
	protected FahrgeschaeftHuelle huellenFormen() {
		return FahrgeschaeftHuellen.breakDance();
	}

	/** Was ein {@link BreakDanceGeometrie.Feld} auf dem Boden bedeutet. */
	static BlockState block(BreakDanceGeometrie.Feld feld) {
		return switch (feld) {
			case KEINS -> null;
			case STUFE -> Blocks.SMOOTH_STONE_SLAB.defaultBlockState();
			// Beton, falls registriert; sonst der Ersatzblock.
			case KANTE -> beton("magenta_concrete", Blocks.TERRACOTTA);
			case SCHWARZ -> beton("black_concrete", Blocks.TERRACOTTA);
			case WEISS -> beton("white_concrete", Blocks.BIRCH_PLANKS);
		};
	}

	private static BlockState beton(String name, Block ersatz) {
		// Falls back to ersatz when the id is not in the block registry.
		return BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("minecraft", name))
				.<BlockState>map(Block::defaultBlockState)
				.orElseGet(ersatz::defaultBlockState);
	}

	/** Ein Block des Podests mit seiner Weltposition. */
	private record Feldblock(net.minecraft.core.BlockPos pos, BlockState zustand) {}

	private List<Feldblock> podest() {
		net.minecraft.core.BlockPos mitte = blockPosition();
		List<Feldblock> liste = new ArrayList<>();
		// h = 10 gives offsets −10…10, a 21×21 grid of 441 fields.
		int h = 10;
		for (int dx = -h; dx <= h; dx++)
			for (int dz = -h; dz <= h; dz++) {
				BlockState zustand = block(BreakDanceGeometrie.feld(dx, dz));
				// Das Raster dreht sich mit der Blickrichtung des Fahrgeschäfts.
				double[] w = FahrgeschaeftGeometrie.inWelt(new double[] { dx, 0, dz }, getYRot());
				liste.add(new Feldblock(mitte.offset((int) Math.round(w[0]), 0, (int) Math.round(w[2])), zustand));
			}
		return liste;
	}

	/**
	 * Blickrichtung aufs Raster einrasten; das Podest wird im nächsten Tick gelegt.
	 */
	@Override
	public void beimAufstellen(ServerLevel level) {
		float blick = BreakDanceGeometrie.rasterBlick(getYRot());
		setYRot(blick);
		setYBodyRot(blick);
		setYHeadRot(blick);
		// Set after snapping, so the podest follows the snapped yaw.
		podestOffen = true;
	}

	@Override
	public void beimAbbauen(ServerLevel level) {
		// Nur, was noch unverändert liegt, wird entfernt.
		for (Feldblock f : podest())
			if (level.getBlockState(f.pos()).equals(f.zustand()))
				level.removeBlock(f.pos(), false);
	}

	private void podestLegen(ServerLevel level) {
		for (Feldblock f : podest())
			if (level.getBlockState(f.pos()).canBeReplaced())
				level.setBlock(f.pos(), f.zustand(), Block.UPDATE_ALL);
		// Cleared after one pass. Fields whose ground was not replaceable stay as they are and are
		// never retried.
		podestOffen = false;
	}

	// Ob das Podest noch gelegt werden muss; wird mitgespeichert.
	private boolean podestOffen;

	@Override
	public void tick() {
		super.tick();
		// Blocks are placed only on the server.
		if (podestOffen && level() instanceof ServerLevel level)
			podestLegen(level);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("podest_offen", podestOffen);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing key counts as true, so saved rides without it lay the podest on their next
		// tick.
		podestOffen = input.getBooleanOr("podest_offen", true);
	}
}
