// Stand-in for Camera (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

public class Camera {
}
