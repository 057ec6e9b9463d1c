// Stand-in for RenderType (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

/** Names how something is drawn; printed when the host lists what a renderer submitted. */
public final class RenderType {
	private final String name;

	RenderType(String name) {
		this.name = name;
	}

	// reached by the mod through reflection
	private static RenderType create(String name, RenderSetup setup) {
		return new RenderType(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
