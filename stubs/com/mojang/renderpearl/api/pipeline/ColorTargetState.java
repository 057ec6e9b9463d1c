// Stand-in for ColorTargetState (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
