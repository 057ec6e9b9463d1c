// Stand-in for IntegerArgumentType (Brigadier), written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int min, int max) implements ArgumentType<Integer> {
	public static IntegerArgumentType integer() {
		return new IntegerArgumentType(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		int v = reader.readInt();
		// Brigadier throws separate too-low and too-high errors, while this stub reports both
		// cases with one message.
		if (v < min || v > max) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Integer must be between " + min + " and " + max + ", found " + v);
		}
		return v;
	}
}
