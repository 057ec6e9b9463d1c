// Stand-in for AttributeModifier (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
	public static class Operation {
	}
}
