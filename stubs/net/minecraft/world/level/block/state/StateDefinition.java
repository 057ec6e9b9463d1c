// Stand-in for StateDefinition (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
	public static class Builder<T, U> {
	}
}
