// Stand-in for DynamicOps (DataFixerUpper): the format a codec writes to and reads from.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Creates and reads values of one format (JSON, NBT). Numbers keep their Java class. */
public interface DynamicOps<T> {
	T createNumeric(Number value);

	T createBoolean(boolean value);

	T createString(String value);

	T createList(List<T> values);

	T createMap(Map<String, T> values);

	DataResult<Number> getNumberValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	DataResult<String> getStringValue(T input);

	DataResult<List<T>> getList(T input);

	DataResult<Map<String, T>> getMap(T input);
}
