// Stand-in for CommandDispatcher (Brigadier), written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The command tree: registers literal roots (merging same names) and parses and runs command lines. */
public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		return root.children.get(node.name);
	}

	/** Parses the line (without a leading slash) and runs the command of the last node reached. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new LinkedHashMap<>();
		Command<S> command = parse(root, reader, source, arguments);
		return command.run(new CommandContext<>(source, arguments));
	}

	/** Tries the children that the source may use, literals first, backing out of dead ends. */
	private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
		if (!reader.canRead()) {
			if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command at position " + reader.getCursor());
			return node.command;
		}
		if (node != root) {
			if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
			reader.skip();
		}
		int start = reader.getCursor();
		List<CommandNode<S>> order = new ArrayList<>();
		node.children.values().stream().filter(c -> c.type == null).forEach(order::add);
		node.children.values().stream().filter(c -> c.type != null).forEach(order::add);
		CommandSyntaxException first = null;
		for (CommandNode<S> child : order) {
			if (!child.requirement.test(source)) continue;
			reader.setCursor(start);
			Map<String, Object> args = new LinkedHashMap<>(arguments);
			try {
				if (child.type == null) {
					if (!reader.readUnquotedString().equals(child.name)) continue;
				} else {
					args.put(child.name, child.type.parse(reader));
					if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
				}
				Command<S> command = parse(child, reader, source, args);
				arguments.putAll(args);
				return command;
			} catch (CommandSyntaxException e) {
				if (first == null) first = e;
			}
		}
		if (first != null) throw first;
		reader.setCursor(start);
		throw new CommandSyntaxException("Unknown or incomplete command at position " + start + ": " + reader.getRemaining());
	}
}
