// Stand-in for Mob (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class Mob {
}
