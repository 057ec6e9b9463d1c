// Stand-in for HoverEvent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public interface HoverEvent {
	record ShowText(Component value) implements HoverEvent {
	}
}
