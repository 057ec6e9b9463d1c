// Stand-in for CommandSyntaxException (Brigadier), written from the mod's calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
