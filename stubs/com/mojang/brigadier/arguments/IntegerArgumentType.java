// Stand-in for IntegerArgumentType (Brigadier), written from the mod's calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
