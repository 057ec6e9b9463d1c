// Stand-in for ValueInput (Minecraft), written from the mod's calls.
package net.minecraft.world.level.storage;

public class ValueInput {
}
