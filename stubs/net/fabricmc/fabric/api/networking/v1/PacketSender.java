// Stand-in for PacketSender (the Fabric API): sends payloads to the one connection it belongs to.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface PacketSender {
	void sendPacket(CustomPacketPayload payload);
}
