// Stand-in for BlendFunction (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
	LIGHTNING
}
