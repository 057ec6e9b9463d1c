// Stand-in for Holder (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class Holder<T> {
	public static class Reference<T> {
	}
}
