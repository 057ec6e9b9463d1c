// Stand-in for ClientLevel (Minecraft's client), written from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
