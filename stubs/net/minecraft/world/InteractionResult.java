// Stand-in for InteractionResult (Minecraft), written from the mod's calls.
package net.minecraft.world;

public class InteractionResult {
}
