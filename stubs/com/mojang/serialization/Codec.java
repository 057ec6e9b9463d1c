// Stand-in for Codec (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

public class Codec<T> {
}
