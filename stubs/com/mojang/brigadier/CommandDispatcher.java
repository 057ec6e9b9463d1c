// Stand-in for CommandDispatcher (Brigadier), written from the mod's calls.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
