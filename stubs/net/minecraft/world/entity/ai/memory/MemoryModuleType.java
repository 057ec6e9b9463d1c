// Stand-in for MemoryModuleType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
