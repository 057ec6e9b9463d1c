// Stand-in for RenderPipelines (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public class RenderPipelines {
	// read by the mod through reflection
	private static final RenderPipeline.Snippet LIGHTNING_SNIPPET = new RenderPipeline.Snippet(
			Identifier.fromNamespaceAndPath("minecraft", "pipeline/lightning"), new ColorTargetState(BlendFunction.LIGHTNING), new DepthStencilState(true, true));
	public static final RenderPipeline LIGHTNING = RenderPipeline.builder(LIGHTNING_SNIPPET).build();
	public static final RenderPipeline GUI_TEXTURED = new RenderPipeline(Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui_textured"), null, new DepthStencilState(false, false));
}
