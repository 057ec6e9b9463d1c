// Stand-in for ClientboundStopSoundPacket (Minecraft), written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** Stops a sound (by its id) on one client. */
public record ClientboundStopSoundPacket(Identifier name, SoundSource source) {
}
