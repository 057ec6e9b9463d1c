// Stand-in for DamageTypes (Minecraft), written from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
