// Stand-in for TicketType (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

/** How long a chunk ticket lasts (ticks, 0 = until removed) and its flags. */
public record TicketType(long timeout, int flags) {
}
