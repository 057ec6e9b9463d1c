// Stand-in for RenderPipeline (Minecraft's render pipelines), written from the mod's calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** Plain description of a pipeline: where it comes from, its blending and depth handling. */
public record RenderPipeline(Identifier location, ColorTargetState colorTargetState, DepthStencilState depthStencilState) {
	public DepthStencilState getDepthStencilState() {
		return depthStencilState;
	}

	public static Builder builder(Snippet snippet) {
		Builder b = new Builder();
		b.location = snippet.location();
		b.color = snippet.colorTargetState();
		b.depth = snippet.depthStencilState();
		return b;
	}

	/** Shared settings a pipeline starts from. */
	public record Snippet(Identifier location, ColorTargetState colorTargetState, DepthStencilState depthStencilState) {
	}

	public static final class Builder {
		private Identifier location;
		private ColorTargetState color;
		private DepthStencilState depth;

		public Builder withLocation(Identifier location) {
			this.location = location;
			return this;
		}

		public Builder withColorTargetState(ColorTargetState color) {
			this.color = color;
			return this;
		}

		public Builder withDepthStencilState(DepthStencilState depth) {
			this.depth = depth;
			return this;
		}

		public RenderPipeline build() {
			return new RenderPipeline(location, color, depth);
		}
	}
}
