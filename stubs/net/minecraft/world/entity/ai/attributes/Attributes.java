// Stand-in for Attributes (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
