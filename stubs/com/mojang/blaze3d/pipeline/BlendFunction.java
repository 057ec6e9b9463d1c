// Stand-in for BlendFunction (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
	LIGHTNING
}
