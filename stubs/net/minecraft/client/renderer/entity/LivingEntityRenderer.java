// Stand-in for LivingEntityRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/** Submits the model (turned by the body, scaled, upside down as models are built) and then its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
	protected M model;
	protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		// The shadow radius is dropped here, while the game keeps it for the entity's shadow.
		this.model = model;
	}

	@Override
	public M getModel() {
		return model;
	}

	public final boolean addLayer(RenderLayer<S, M> layer) {
		return layers.add(layer);
	}

	public abstract Identifier getTextureLocation(S state);

	protected void scale(S state, PoseStack poseStack) {
	}

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.bodyRot = entity.yBodyRot;
	}

	@Override
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180 - state.bodyRot)));
		scale(state, poseStack);
		poseStack.scale(-1, -1, 1);
		poseStack.translate(0, -1.501f, 0);
		// Overlay is always none here, so no red hurt tint shows, unlike the game.
		collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)), state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		for (RenderLayer<S, M> layer : layers) {
			layer.submit(poseStack, collector, state.lightCoords, state, state.bodyRot, 0);
		}
		poseStack.popPose();
		super.submit(state, poseStack, collector, camera);
	}
}
