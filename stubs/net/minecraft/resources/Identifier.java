// Stand-in for Identifier (Minecraft), written from the mod's calls.
package net.minecraft.resources;

public class Identifier {
}
