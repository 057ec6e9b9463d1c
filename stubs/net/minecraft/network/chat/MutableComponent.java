// Stand-in for MutableComponent (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
