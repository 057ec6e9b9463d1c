// Stand-in host: the block tints as the game's block colours give them when it draws a block: "look x y z" prints, for each
// tint index, the colour that the source registered in Fabric's BlockColorRegistry gives in the client's world and as an item.
package standin.spiel;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class Blockfarben {
	private Blockfarben() {}

	/** The tints of the block the server has at pos; nothing without a client or without tint sources for that block. */
	static void zeige(Minecraft mc, BlockPos pos, BlockState zustand) {
		List<BlockTintSource> quellen = mc == null || mc.level == null ? null : BlockColorRegistry.TINTS.get(zustand.getBlock());
		if (quellen == null) return;
		// the stand-in server sends no block updates: the client's world gets the block it draws
		mc.level.setBlock(pos, zustand, Block.UPDATE_KNOWN_SHAPE);
		for (int i = 0; i < quellen.size(); i++) {
			BlockTintSource q = quellen.get(i);
			Spiel.aus("[Farbe] Tönung " + i + ": " + argb(q.colorInWorld(zustand, mc.level, pos)) + " (als Gegenstand " + argb(q.color(zustand)) + ")");
		}
	}

	private static String argb(int farbe) {
		return String.format(Locale.ROOT, "#%08X", farbe);
	}
}
