// Stand-in for ClientboundSystemChatPacket (Minecraft): a chat line (or, with overlay, the line above the hotbar) for one client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content, boolean overlay) {
}
