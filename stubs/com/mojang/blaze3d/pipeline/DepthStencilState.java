// Stand-in for DepthStencilState (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.blaze3d.pipeline;

public record DepthStencilState(boolean depthTest, boolean depthWrite) {
}
