// Stand-in for UseOnContext (Minecraft), written from the mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Who used which stack on which block face, and where it was clicked. */
public class UseOnContext {
	private final Level level;
	private final @Nullable Player player;
	private final ItemStack stack;
	private final BlockPos pos;
	private final Direction face;
	private final Vec3 location;

	public UseOnContext(Level level, @Nullable Player player, ItemStack stack, BlockPos pos, Direction face, Vec3 location) {
		this.level = level;
		this.player = player;
		this.stack = stack;
		this.pos = pos;
		this.face = face;
		this.location = location;
	}

	protected UseOnContext(UseOnContext other) {
		this(other.level, other.player, other.stack, other.pos, other.face, other.location);
	}

	public Level getLevel() {
		return level;
	}

	public @Nullable Player getPlayer() {
		return player;
	}

	public ItemStack getItemInHand() {
		return stack;
	}

	public BlockPos getClickedPos() {
		return pos;
	}

	public Direction getClickedFace() {
		return face;
	}

	public Vec3 getClickLocation() {
		return location;
	}

	/** The way the player faces; north without a player. */
	public Direction getHorizontalDirection() {
		return player == null ? Direction.NORTH : player.getDirection();
	}
}
