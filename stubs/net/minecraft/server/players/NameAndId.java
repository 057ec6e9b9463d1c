// Stand-in for NameAndId (Minecraft), written from the mod's calls.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}
