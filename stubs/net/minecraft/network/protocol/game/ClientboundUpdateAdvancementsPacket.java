// Stand-in for ClientboundUpdateAdvancementsPacket (Minecraft): an advancement a player has newly done; the client
// shows it in a toast if it has a display.
package net.minecraft.network.protocol.game;

import net.minecraft.advancements.AdvancementHolder;

public record ClientboundUpdateAdvancementsPacket(AdvancementHolder done) {
}
