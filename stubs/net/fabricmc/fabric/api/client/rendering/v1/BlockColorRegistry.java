// Stand-in for BlockColorRegistry (the Fabric API): keeps the tint sources given to blocks.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

public final class BlockColorRegistry {
	private BlockColorRegistry() {}

	/** Read by the host: a block's tint sources by tint index. */
	public static final Map<Block, List<BlockTintSource>> TINTS = new ConcurrentHashMap<>();

	public static void register(List<BlockTintSource> sources, Block... blocks) {
		for (Block b : blocks) TINTS.put(b, List.copyOf(sources));
	}
}
