// Stand-in for HudElementRegistry (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class HudElementRegistry {
}
