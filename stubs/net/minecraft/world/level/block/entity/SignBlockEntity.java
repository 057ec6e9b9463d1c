// Stand-in for SignBlockEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The text of a sign, front and back, and whether it is waxed. */
public class SignBlockEntity extends BlockEntity {
	/**
	 * A sign starts here with no text on either side and saves only the sides that were set,
	 * unlike Minecraft, which gives both sides default text and saves both; setText and setWaxed
	 * also do not mark the block for update here.
	 */
	private static final Codec<SignText> TEXT = RecordCodecBuilder.create(i -> i.group(
			ComponentSerialization.CODEC.listOf().fieldOf("messages").forGetter(SignText::messages),
			ComponentSerialization.CODEC.listOf().fieldOf("filtered_messages").forGetter(SignText::filteredMessages),
			Codec.STRING.xmap(n -> DyeColor.byName(n, DyeColor.BLACK), c -> c.name().toLowerCase(Locale.ROOT)).fieldOf("color").forGetter(SignText::color),
			Codec.BOOL.fieldOf("has_glowing_text").forGetter(SignText::hasGlowingText)).apply(i, SignText::new));
	private final Map<SignTextSlot, SignText> texts = new EnumMap<>(SignTextSlot.class);
	private boolean waxed;

	public SignBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.SIGN, pos, state);
	}

	public boolean setText(SignText text, SignTextSlot slot) {
		return texts.put(slot, text) != text;
	}

	/** Each side's lines, colour and glow, and whether the sign is waxed. */
	@Override
	protected void saveAdditional(ValueOutput output) {
		texts.forEach((slot, text) -> output.store(slot == SignTextSlot.FRONT ? "front_text" : "back_text", TEXT, text));
		output.putBoolean("is_waxed", waxed);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		input.read("front_text", TEXT).ifPresent(t -> texts.put(SignTextSlot.FRONT, t));
		input.read("back_text", TEXT).ifPresent(t -> texts.put(SignTextSlot.BACK, t));
		waxed = input.getBooleanOr("is_waxed", false);
	}

	public boolean setWaxed(boolean waxed) {
		if (this.waxed == waxed) return false;
		this.waxed = waxed;
		return true;
	}
}
