// Stand-in for Direction (Minecraft), written from the mod's calls.
package net.minecraft.core;

public class Direction {
	public static class Axis {
	}
	public static class AxisDirection {
	}
	public static class Plane {
	}
}
