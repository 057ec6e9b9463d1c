// Stand-in for ResourceKey (Minecraft), written from the mod's calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
