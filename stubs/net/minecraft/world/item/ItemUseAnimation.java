// Stand-in for ItemUseAnimation (Minecraft), written from the mod's calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
	NONE, EAT, DRINK, BOW, TOOT_HORN
}
