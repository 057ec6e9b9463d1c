// Stand-in for MobEffects (Minecraft), written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffects {
}
