// Stand-in for CommandSyntaxException (Brigadier), written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** A command line that does not parse, or a source that may not run it. */
public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
