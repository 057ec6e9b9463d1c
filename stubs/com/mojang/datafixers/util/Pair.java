// Stand-in for Pair (DataFixerUpper), written from the mod's calls.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
}
