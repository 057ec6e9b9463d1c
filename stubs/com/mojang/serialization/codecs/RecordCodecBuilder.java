// Stand-in for RecordCodecBuilder (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
