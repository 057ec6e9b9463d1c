// Stand-in for HolderLookup (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class HolderLookup {
	public static class Provider {
	}
	public static class RegistryLookup<T> {
	}
}
