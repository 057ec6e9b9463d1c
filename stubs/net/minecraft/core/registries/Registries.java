// Stand-in for Registries (Minecraft), written from the mod's calls.
package net.minecraft.core.registries;

public class Registries {
}
