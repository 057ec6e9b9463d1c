// Stand-in for ClientboundSetTitleTextPacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) {
}
