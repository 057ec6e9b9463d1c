// Stand-in for SoundType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a kind of block, named "minecraft:block.<kind>.break" and so on. */
public class SoundType {
	public static final SoundType WOOD = new SoundType("wood");
	public static final SoundType METAL = new SoundType("metal");
	public static final SoundType WOOL = new SoundType("wool");
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType BAMBOO_WOOD = new SoundType("bamboo_wood");
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType GRASS = new SoundType("grass");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType SAND = new SoundType("sand");
	public static final SoundType SNOW = new SoundType("snow");
	public static final SoundType AZALEA = new SoundType("azalea");
	public static final SoundType ANVIL = new SoundType("anvil");
	public static final SoundType LANTERN = new SoundType("lantern");

	/**
	 * Only break and place sounds; Minecraft's sound type also holds step, hit and fall sounds
	 * with volume and pitch.
	 */
	private final SoundEvent breakSound;
	private final SoundEvent placeSound;

	private SoundType(String kind) {
		this.breakSound = event(kind, "break");
		this.placeSound = event(kind, "place");
	}

	private static SoundEvent event(String kind, String what) {
		return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block." + kind + "." + what));
	}

	public SoundEvent getBreakSound() {
		return breakSound;
	}

	public SoundEvent getPlaceSound() {
		return placeSound;
	}
}
