// Stand-in for PoseStack (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
	public static class Pose {
	}
}
