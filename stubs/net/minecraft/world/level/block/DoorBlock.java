// Stand-in for DoorBlock (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block;

public class DoorBlock {
}
