// Stand-in for Input (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.player;

public class Input {
}
