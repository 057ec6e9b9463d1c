// Stand-in for DataResult (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

public class DataResult<T> {
}
