// Stand-in for BlockPosArgument (Minecraft), written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three coordinates "x y z"; "~" or "~n" is relative to the source's position. */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
	public record Coordinates(double[] values, boolean[] relative) {
		BlockPos resolve(Vec3 origin) {
			double[] o = {origin.x, origin.y, origin.z};
			double[] r = new double[3];
			for (int i = 0; i < 3; i++) r[i] = relative[i] ? o[i] + values[i] : values[i];
			return BlockPos.containing(r[0], r[1], r[2]);
		}
	}

	public static BlockPosArgument blockPos() {
		return new BlockPosArgument();
	}

	@Override
	public Coordinates parse(StringReader reader) throws CommandSyntaxException {
		double[] values = new double[3];
		boolean[] relative = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Expected three coordinates");
				reader.skip();
			}
			// Only absolute and ~ coordinates are read; the game also takes ^ coordinates relative
			// to where the source faces, which fail here.
			if (reader.canRead() && reader.peek() == '~') {
				relative[i] = true;
				reader.skip();
				if (!reader.canRead() || reader.peek() == ' ') continue;
			}
			values[i] = relative[i] ? reader.readDouble() : reader.readInt();
		}
		return new Coordinates(values, relative);
	}

	public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
	}
}
