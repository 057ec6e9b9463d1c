// Stand-in for TagKey (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class TagKey<T> {
}
