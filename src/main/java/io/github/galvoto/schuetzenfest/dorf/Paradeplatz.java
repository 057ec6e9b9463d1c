package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Der Paradeplatz des Dorfs: ein rechteckiges Karree mit Tribüne.
 *
 * @param von       Karree-Ecke mit den kleinsten Koordinaten
 * @param bis       Karree-Ecke mit den größten Koordinaten
 * @param tribuene  Position der Tribüne
 * @param blick     waagerechter Blick von der Tribüne auf den Platz
 */
public record Paradeplatz(BlockPos von, BlockPos bis, BlockPos tribuene, Direction blick) {

	public static final Codec<Paradeplatz> CODEC = RecordCodecBuilder.create(i -> i.group(
		BlockPos.CODEC.fieldOf("von").forGetter(Paradeplatz::von),
		BlockPos.CODEC.fieldOf("bis").forGetter(Paradeplatz::bis),
		BlockPos.CODEC.fieldOf("tribuene").forGetter(Paradeplatz::tribuene),
		Direction.CODEC.fieldOf("blick").forGetter(Paradeplatz::blick)
	).apply(i, Paradeplatz::new));

	/**
	 * Stores immutable copies, so a mutable position passed in cannot later move the square.
	 */
	public Paradeplatz {
		von = von.immutable();
		bis = bis.immutable();
		tribuene = tribuene.immutable();
	}

	/** Liegt die Spalte innerhalb des Karrees? */
	public boolean enthaelt(BlockPos pos) {
		// Height is ignored and both corners are inclusive. If von exceeds bis on an axis, nothing
		// is contained.
		return pos.getX() >= von.getX() && pos.getX() <= bis.getX()
			&& pos.getZ() >= von.getZ() && pos.getZ() <= bis.getZ();
	}

	/** Die Tribüne als Punkt: mittig im Block, auf dessen Unterkante. */
	public Vec3 tribuenePunkt() {
		return Vec3.atBottomCenterOf(tribuene);
	}

	/** Blickrichtung waagerecht. */
	public Vec3 blickVektor() {
		return new Vec3(blick.getStepX(), 0, blick.getStepZ());
	}
}
