// Stand-in for VanillaHudElements (the Fabric API): ids of the game's own HUD elements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	private VanillaHudElements() {}

	public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");
}
