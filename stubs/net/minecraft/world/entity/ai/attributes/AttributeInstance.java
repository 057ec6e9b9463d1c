// Stand-in for AttributeInstance (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
