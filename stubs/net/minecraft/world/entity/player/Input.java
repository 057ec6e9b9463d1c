// Stand-in for Input (Minecraft), written from the mod's calls: the movement keys a client holds.
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
	public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
