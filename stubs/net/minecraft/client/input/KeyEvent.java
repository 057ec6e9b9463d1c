// Stand-in for KeyEvent (Minecraft's client), written from the mod's calls.
package net.minecraft.client.input;

public class KeyEvent {
}
