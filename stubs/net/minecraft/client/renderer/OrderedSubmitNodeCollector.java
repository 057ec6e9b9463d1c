// Stand-in for OrderedSubmitNodeCollector (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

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

/** Takes the work a renderer hands in for drawing later. */
public interface OrderedSubmitNodeCollector {
	<S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int color, UvMapping mapping, int outlineColor);

	/** Untinted, without UV mapping. */
	default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int outlineColor) {
		submitModel(model, state, poseStack, type, light, overlay, -1, null, outlineColor);
	}

	void submitShadow(PoseStack poseStack, float radius, List<EntityRenderState.ShadowPiece> pieces);

	void submitNameTag(PoseStack poseStack, Vec3 at, int light, Component text, boolean seeThrough, int background, CameraRenderState camera);

	void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode, int light, int color, int background, int outline);

	void submitTextBackground(PoseStack poseStack, float x1, float y1, float x2, float y2, int color, Font.DisplayMode mode, int light);

	void submitFlame(PoseStack poseStack, EntityRenderState state, Quaternionf rotation);

	void submitLeash(PoseStack poseStack, EntityRenderState.LeashState leash);

	<S> void submitCrumblingOverlay(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int progress, int color, ModelFeatureRenderer.CrumblingOverlay overlay);

	void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState block, int light);

	void submitBlockModel(PoseStack poseStack, RenderType type, List<BlockStateModelPart> parts, int[] tints, int light, int overlay, int color);

	void submitBreakingBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, int progress, boolean standard);

	void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType type, int color, float width, boolean seeThrough);

	void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, int[] tints, ItemQuads quads, ItemStackRenderState.FoilType foil);

	void submitCustomGeometry(PoseStack poseStack, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer);

	void submitQuadParticleGroup(QuadParticleRenderState particles);

	void submitGizmoPrimitives(DrawableGizmoPrimitives.Group group, CameraRenderState camera, boolean onTop);
}
