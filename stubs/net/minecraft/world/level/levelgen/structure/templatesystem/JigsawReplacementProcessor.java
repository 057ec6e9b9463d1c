// Stand-in for JigsawReplacementProcessor (Minecraft), written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

/** Turns jigsaw blocks into their final blocks; the stand-in has no jigsaw blocks, so states pass unchanged. */
public class JigsawReplacementProcessor extends StructureProcessor {
	public static final JigsawReplacementProcessor INSTANCE = new JigsawReplacementProcessor();

	@Override
	public BlockState process(BlockState state) {
		return state;
	}
}
