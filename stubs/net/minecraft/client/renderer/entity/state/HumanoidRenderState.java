// Stand-in for HumanoidRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
