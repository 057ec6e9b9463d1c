// Stand-in for GameRenderer (Minecraft's client): the camera and the main frame buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;

public class GameRenderer {
	private final Camera camera = new Camera();
	private final RenderTarget target;

	public GameRenderer(int width, int height) {
		this.target = new RenderTarget(width, height);
	}

	public Camera mainCamera() {
		return camera;
	}

	public RenderTarget mainRenderTarget() {
		return target;
	}
}
