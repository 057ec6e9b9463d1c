// Stand-in for CommandNode (Brigadier): a literal or argument in the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal (type null) or an argument node; children by name. */
public class CommandNode<S> {
	public final String name;
	public final ArgumentType<?> type;
	public final Predicate<S> requirement;
	public final SuggestionProvider<S> suggestions;
	public Command<S> command;
	public final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

	public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, SuggestionProvider<S> suggestions, Command<S> command) {
		this.name = name;
		this.type = type;
		this.requirement = requirement;
		this.suggestions = suggestions;
		this.command = command;
	}

	/** A node of the same name is merged: its command replaces, its children are added. */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> old = children.get(node.name);
		if (old == null) {
			children.put(node.name, node);
			return;
		}
		if (node.command != null) old.command = node.command;
		node.children.values().forEach(old::addChild);
	}
}
