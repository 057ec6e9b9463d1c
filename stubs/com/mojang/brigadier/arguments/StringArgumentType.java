// Stand-in for StringArgumentType (Brigadier), written from the mod's calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
