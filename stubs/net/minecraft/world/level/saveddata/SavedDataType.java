// Stand-in for SavedDataType (Minecraft), written from the mod's calls.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/**
 * A kind of saved data: its id, how to make it empty, and its codec. The last part stands for the
 * game's data fixer type; the stand-in has no data fixers (the mod passes null).
 */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
