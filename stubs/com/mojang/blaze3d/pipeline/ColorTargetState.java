// Stand-in for ColorTargetState (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
