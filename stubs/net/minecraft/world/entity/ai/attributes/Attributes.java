// Stand-in for Attributes (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
	/**
	 * Unbounded here; the game clamps these values to a range.
	 */
	public static final Attribute MAX_HEALTH = new Attribute("attribute.name.max_health", 20.0);
	public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.follow_range", 32.0);
	public static final Attribute SCALE = new Attribute("attribute.name.scale", 1.0);
	public static final Attribute STEP_HEIGHT = new Attribute("attribute.name.step_height", 0.6);

	private Attributes() {
	}
}
