// Stand-in for EntityDataSerializers (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

/**
 * These serializers only hold a name; Minecraft's also encode their values for the network.
 */
public final class EntityDataSerializers {
	public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>("boolean");
	public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int");
	public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>("long");
	public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
	public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>("string");
	public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>("block_pos");

	private EntityDataSerializers() {
	}
}
