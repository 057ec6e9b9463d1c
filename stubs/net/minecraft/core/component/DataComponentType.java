// Stand-in for DataComponentType (Minecraft), written from the mod's calls.
package net.minecraft.core.component;

public class DataComponentType<T> {
}
