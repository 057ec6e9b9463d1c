// Stand-in for StringArgumentType (Brigadier), written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single word, or (greedy) the rest of the line. */
public record StringArgumentType(boolean greedy) implements ArgumentType<String> {
	public static StringArgumentType word() {
		return new StringArgumentType(false);
	}

	public static StringArgumentType greedyString() {
		return new StringArgumentType(true);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		String s;
		if (greedy) {
			s = reader.getRemaining();
			reader.setCursor(reader.getCursor() + s.length());
		} else {
			s = reader.readUnquotedString();
		}
		// Throws on an empty string, unlike Brigadier, which returns the empty word or remainder.
		if (s.isEmpty()) throw new CommandSyntaxException("Expected a string");
		return s;
	}
}
