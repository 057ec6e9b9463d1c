// Stand-in for ClientboundSetEntityMotionPacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {
}
