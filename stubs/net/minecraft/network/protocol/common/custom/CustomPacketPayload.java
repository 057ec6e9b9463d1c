// Stand-in for CustomPacketPayload (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
	public static class Type<T> {
	}
}
