// Stand-in for StreamCodec (Minecraft), written from the mod's calls.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
