// Stand-in for ByteBufCodecs (Minecraft), written from the mod's calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
