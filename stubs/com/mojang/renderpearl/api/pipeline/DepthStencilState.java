// Stand-in for DepthStencilState (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(boolean depthTest, boolean depthWrite) {
}
