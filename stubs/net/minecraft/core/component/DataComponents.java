// Stand-in for DataComponents (Minecraft), written from the mod's calls.
package net.minecraft.core.component;

public class DataComponents {
}
