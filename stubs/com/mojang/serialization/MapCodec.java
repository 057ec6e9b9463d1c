// Stand-in for MapCodec (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
