// Stand-in for AttributeSupplier (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
	public static class Builder {
	}
}
