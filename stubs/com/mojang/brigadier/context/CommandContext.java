// Stand-in for CommandContext (Brigadier), written from the mod's calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
