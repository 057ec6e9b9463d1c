// Stand-in for RenderPipeline (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public class RenderPipeline {
	public static class Snippet {
	}
}
