// Stand-in for ClickEvent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public interface ClickEvent {
	record RunCommand(String command) implements ClickEvent {
	}
}
