// Stand-in for KeyEvent (Minecraft's client), written from the mod's calls.
package net.minecraft.client.input;

/** A key press: GLFW key code, scan code and modifier bits (2 = control). */
public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean hasControlDown() {
		return (modifiers & 2) != 0;
	}
}
