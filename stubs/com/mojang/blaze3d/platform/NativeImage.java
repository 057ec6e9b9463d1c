// Stand-in for NativeImage (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An ARGB image held as an int array. */
public class NativeImage implements AutoCloseable {
	private final int width, height;
	private final int[] pixels;

	public NativeImage(int width, int height, boolean clear) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPixel(int x, int y, int argb) {
		pixels[y * width + x] = argb;
	}

	/** Writes the image as PNG. */
	public void writeToFile(Path path) throws IOException {
		BufferedImage bild = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		bild.setRGB(0, 0, width, height, pixels, 0, width);
		ImageIO.write(bild, "png", path.toFile());
	}

	@Override
	public void close() {
	}
}
