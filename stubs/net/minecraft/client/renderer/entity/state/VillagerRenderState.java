// Stand-in for VillagerRenderState (Minecraft's client): the state the villager model is posed from, as the mod's mixin names it.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState extends LivingEntityRenderState {
}
