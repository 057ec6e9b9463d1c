// Stand-in for JsonOps (DataFixerUpper), written from the mod's calls.
package com.mojang.serialization;

public class JsonOps {
}
