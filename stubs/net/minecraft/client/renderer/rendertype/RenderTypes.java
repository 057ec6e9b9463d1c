// Stand-in for RenderTypes (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
	/**
	 * Each call here makes a new RenderType that holds only a name, while the game reuses cached
	 * ones.
	 */
	public static RenderType entityCutout(Identifier texture) {
		return new RenderType("entity_cutout(" + texture + ")");
	}

	public static RenderType entityTranslucent(Identifier texture) {
		return new RenderType("entity_translucent(" + texture + ")");
	}

	public static RenderType eyes(Identifier texture) {
		return new RenderType("eyes(" + texture + ")");
	}

	public static RenderType lightning() {
		return new RenderType("lightning");
	}
}
