// Stand-in for BlockEntity (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import standin.spiel.JsonWerte;

/** Extra data kept for one block in the world. */
public class BlockEntity {
	private final BlockEntityType<?> type;
	protected final BlockPos worldPosition;
	private BlockState blockState;
	protected Level level;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	public void setBlockState(BlockState state) {
		this.blockState = state;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/** Writes what this block entity keeps (none by default). */
	protected void saveAdditional(ValueOutput output) {
	}

	protected void loadAdditional(ValueInput input) {
	}

	/** The host's save of the block entity, through its own save code. */
	public final void saveWithoutMetadata(ValueOutput output) {
		saveAdditional(output);
	}

	public final void loadWithComponents(ValueInput input) {
		loadAdditional(input);
	}

	/** The data for a copy elsewhere (the host keeps it as JSON text in the tag). */
	public final CompoundTag saveWithFullMetadata(RegistryAccess registries) {
		JsonWerte.Ausgabe a = new JsonWerte.Ausgabe();
		saveAdditional(a);
		CompoundTag tag = new CompoundTag();
		tag.putString("daten", a.json.toString());
		return tag;
	}

	/** A new block entity of the state's block at pos with the saved data; null when the block makes none. */
	public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, RegistryAccess registries) {
		BlockEntity be = state.getBlock() instanceof EntityBlock eb ? eb.newBlockEntity(pos, state) : null;
		if (be != null) be.loadWithComponents(new JsonWerte.Eingabe(JsonParser.parseString(tag.getStringOr("daten", "{}")).getAsJsonObject()));
		return be;
	}
}
