// Stand-in for StringRepresentable (Minecraft), written from the mod's calls.
package net.minecraft.util;

public interface StringRepresentable {
}
