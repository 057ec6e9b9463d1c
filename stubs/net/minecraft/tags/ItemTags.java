// Stand-in for ItemTags (Minecraft), written from the mod's calls.
package net.minecraft.tags;

public class ItemTags {
}
