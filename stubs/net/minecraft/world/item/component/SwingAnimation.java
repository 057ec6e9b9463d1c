// Stand-in for SwingAnimation (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public enum SwingAnimation {
	DEFAULT
}
