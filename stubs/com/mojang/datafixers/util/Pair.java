// Stand-in for Pair (DataFixerUpper), written from the mod's calls.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
