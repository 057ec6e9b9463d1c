// Stand-in for MobEffectInstance (Minecraft), written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
