// Stand-in for Inventory (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
