// Stand-in for Registry (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class Registry<T> {
}
