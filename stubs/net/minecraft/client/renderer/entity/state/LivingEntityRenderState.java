// Stand-in for LivingEntityRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
	public float bodyRot;
}
