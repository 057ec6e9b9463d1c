// Stand-in for StringReader (Brigadier): a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	/** Everything up to the next space (or the end). */
	public String readUnquotedString() {
		// Reads every character up to a space, unlike Brigadier, which stops at any character but
		// a letter, digit, _, -, . or +.
		int start = cursor;
		while (canRead() && peek() != ' ') cursor++;
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String s = readUnquotedString();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid integer '" + s + "'");
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String s = readUnquotedString();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid double '" + s + "'");
		}
	}
}
