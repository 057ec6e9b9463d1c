// Stand-in for ClientboundBlockUpdatePacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockUpdatePacket {
}
