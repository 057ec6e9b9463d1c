// Stand-in for WrittenBookContent (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class WrittenBookContent {
}
