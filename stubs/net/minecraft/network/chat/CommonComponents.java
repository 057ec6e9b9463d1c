// Stand-in for CommonComponents (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class CommonComponents {
	public static final Component GUI_DONE = Component.translatable("gui.done");
}
