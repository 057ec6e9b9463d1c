// Stand-in for Property (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
}
