// Stand-in for BlockHitResult (Minecraft), written from the mod's calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
