package io.github.galvoto.schuetzenfest.client.kirmes;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Der Render-State des Lichter-Renderers.
 */
public class LosbudenLichterRenderState extends EntityRenderState {

	/** Die Blickrichtung der Kette. */
	public float yRot;
}
