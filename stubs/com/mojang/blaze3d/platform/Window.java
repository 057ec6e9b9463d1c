// Stand-in for Window (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.platform;

/** The game window's size in pixels. */
public class Window {
	private final int width, height;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
