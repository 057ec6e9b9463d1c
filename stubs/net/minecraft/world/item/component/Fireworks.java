// Stand-in for Fireworks (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class Fireworks {
}
