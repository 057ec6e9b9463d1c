// Stand-in for DamageSource (Minecraft), written from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
