// Stand-in for Component (Minecraft), written from the mod's calls.
package net.minecraft.network.chat;

public class Component {
}
