// Stand-in for WalkTarget (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.memory;

public class WalkTarget {
}
