// Stand-in for RenderTarget (Minecraft's Blaze3D renderer): a frame buffer of a given size.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
	public final int width, height;

	public RenderTarget(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
