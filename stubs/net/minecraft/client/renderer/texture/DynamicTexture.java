// Stand-in for DynamicTexture (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture made at run time from an image. */
public class DynamicTexture implements AutoCloseable {
	private final Supplier<String> label;
	private final NativeImage pixels;

	public DynamicTexture(Supplier<String> label, NativeImage pixels) {
		this.label = label;
		this.pixels = pixels;
	}

	@Override
	public void close() {
		pixels.close();
	}

	@Override
	public String toString() {
		return label.get() + " " + pixels.getWidth() + "x" + pixels.getHeight();
	}
}
