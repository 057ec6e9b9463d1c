// Stand-in for AbstractContainerScreen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
