// Stand-in for BuiltInRegistries (Minecraft), written from the mod's calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
