// Stand-in for ChatScreen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens;

public class ChatScreen {
}
