// Stand-in for LiteralArgumentBuilder (Brigadier), written from the mod's calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
