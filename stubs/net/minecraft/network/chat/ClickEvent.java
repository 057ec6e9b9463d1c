// Stand-in for ClickEvent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class ClickEvent {
	public static class RunComman {
	}
}
