// Stand-in for VillagerType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

public class VillagerType {
}
