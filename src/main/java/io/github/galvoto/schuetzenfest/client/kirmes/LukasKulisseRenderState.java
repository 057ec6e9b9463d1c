package io.github.galvoto.schuetzenfest.client.kirmes;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Der Render-State der Kulisse: Blickrichtung (Yaw) und der Anzeigewert, nach
 * dem Schrift und Lampen geschaltet werden.
 */
public class LukasKulisseRenderState extends EntityRenderState {

	public float yRot;
	/**
	 * The value is -1 until extractRenderState copies the entity's value.
	 */
	public int anzeige = -1;
}
