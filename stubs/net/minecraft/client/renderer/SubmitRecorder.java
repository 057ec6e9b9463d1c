// Stand-in helper (no game counterpart): a SubmitNodeCollector that records, one line each, what a renderer submitted, for the host to print.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;

/**
 * Nothing is drawn or kept for later: each submit only appends one text line to the shared list,
 * where the game's collector queues the work for drawing.
 */
public final class SubmitRecorder implements SubmitNodeCollector {
	public final List<String> lines;
	private final String prefix;

	public SubmitRecorder() {
		this(new ArrayList<>(), "");
	}

	private SubmitRecorder(List<String> lines, String prefix) {
		this.lines = lines;
		this.prefix = prefix;
	}

	private void add(String line) {
		lines.add(prefix + line);
	}

	@Override
	public OrderedSubmitNodeCollector order(int order) {
		// The returned recorder writes into the same list, so lines stay in call order and carry
		// the order number instead of being sorted by it.
		return new SubmitRecorder(lines, "[order " + order + "] ");
	}

	@Override
	public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int color, UvMapping mapping, int outlineColor) {
		// posing happens when the model is drawn, as in the game
		model.setupAnim(state);
		add("model " + model.getClass().getSimpleName() + " " + type + " light=" + Integer.toHexString(light)
				+ (color != -1 ? " color=" + Integer.toHexString(color) : "") + (outlineColor != 0 ? " outline=" + Integer.toHexString(outlineColor) : ""));
	}

	@Override
	public void submitShadow(PoseStack poseStack, float radius, List<EntityRenderState.ShadowPiece> pieces) {
		add("shadow radius=" + radius);
	}

	@Override
	public void submitNameTag(PoseStack poseStack, Vec3 at, int light, Component text, boolean seeThrough, int background, CameraRenderState camera) {
		add("name_tag \"" + text.getString() + "\"");
	}

	@Override
	public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode, int light, int color, int background, int outline) {
		add("text \"" + text.text() + "\" at " + x + "," + y + " color=" + Integer.toHexString(color));
	}

	@Override
	public void submitTextBackground(PoseStack poseStack, float x1, float y1, float x2, float y2, int color, Font.DisplayMode mode, int light) {
		add("text_background " + x1 + "," + y1 + " " + x2 + "," + y2);
	}

	@Override
	public void submitFlame(PoseStack poseStack, EntityRenderState state, Quaternionf rotation) {
		add("flame");
	}

	@Override
	public void submitLeash(PoseStack poseStack, EntityRenderState.LeashState leash) {
		add("leash");
	}

	@Override
	public <S> void submitCrumblingOverlay(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int progress, int color, ModelFeatureRenderer.CrumblingOverlay overlay) {
		add("crumbling " + model.getClass().getSimpleName() + " progress=" + progress);
	}

	@Override
	public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState block, int light) {
		add("moving_block");
	}

	@Override
	public void submitBlockModel(PoseStack poseStack, RenderType type, List<BlockStateModelPart> parts, int[] tints, int light, int overlay, int color) {
		add("block_model " + type + " parts=" + parts.size());
	}

	@Override
	public void submitBreakingBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, int progress, boolean standard) {
		add("breaking_block progress=" + progress);
	}

	@Override
	public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType type, int color, float width, boolean seeThrough) {
		add("shape_outline " + type);
	}

	@Override
	public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, int[] tints, ItemQuads quads, ItemStackRenderState.FoilType foil) {
		add("item " + context);
	}

	/** Runs the geometry callback at once and counts the vertices it writes. */
	@Override
	public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
		int[] n = {0};
		VertexConsumer zaehler = new VertexConsumer() {
			@Override
			public VertexConsumer addVertex(float x, float y, float z) {
				n[0]++;
				return this;
			}

			@Override
			public VertexConsumer setColor(int argb) {
				return this;
			}

			@Override
			public VertexConsumer setUv(float u, float v) {
				return this;
			}

			@Override
			public VertexConsumer setOverlay(int overlay) {
				return this;
			}

			@Override
			public VertexConsumer setLight(int light) {
				return this;
			}

			@Override
			public VertexConsumer setNormal(float x, float y, float z) {
				return this;
			}
		};
		// Posing a copy keeps the callback from changing the caller's stack; only addVertex calls
		// are counted, and the other vertex attributes are dropped.
		PoseStack kopie = new PoseStack();
		kopie.last().set(poseStack.last());
		renderer.render(kopie.last(), zaehler);
		add("custom_geometry " + type + " vertices=" + n[0]);
	}

	@Override
	public void submitQuadParticleGroup(QuadParticleRenderState particles) {
		add("particles");
	}

	@Override
	public void submitGizmoPrimitives(DrawableGizmoPrimitives.Group group, CameraRenderState camera, boolean onTop) {
		add("gizmos");
	}
}
