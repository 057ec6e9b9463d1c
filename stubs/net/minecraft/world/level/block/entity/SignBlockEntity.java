// Stand-in for SignBlockEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The text of a sign, front and back, and whether it is waxed. */
public class SignBlockEntity extends BlockEntity {
	private final Map<SignTextSlot, SignText> texts = new EnumMap<>(SignTextSlot.class);
	private boolean waxed;

	public SignBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.SIGN, pos, state);
	}

	public boolean setText(SignText text, SignTextSlot slot) {
		return texts.put(slot, text) != text;
	}

	public boolean setWaxed(boolean waxed) {
		if (this.waxed == waxed) return false;
		this.waxed = waxed;
		return true;
	}
}
