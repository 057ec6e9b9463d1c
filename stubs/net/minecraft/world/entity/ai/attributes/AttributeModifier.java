// Stand-in for AttributeModifier (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
	public enum Operation {
		/** Multiplies the total by (1 + amount). */
		ADD_MULTIPLIED_TOTAL
	}
}
