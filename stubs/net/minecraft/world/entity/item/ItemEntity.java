// Stand-in for ItemEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
