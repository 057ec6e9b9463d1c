// Stand-in for ClientboundSetSubtitleTextPacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) {
}
