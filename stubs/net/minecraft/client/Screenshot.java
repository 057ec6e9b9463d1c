// Stand-in for Screenshot (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

public class Screenshot {
	/** Hands over an image of the target's size; nothing is rendered, so it stays blank. */
	public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
		callback.accept(new NativeImage(target.width, target.height, true));
	}
}
