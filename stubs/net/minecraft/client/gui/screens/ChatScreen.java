// Stand-in for ChatScreen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
	public ChatScreen() {
		super(Component.literal("Chat"));
	}
}
