/*
 * Renders the fish stall lamps as an entity using two FischLichterModell instances. The lit model
 * is drawn with an eyes render type at full brightness, and the dark model with the entity's own
 * light. Both are drawn in the same transform, one that turns by the entity's yaw and scales by 2.
 * Each layer is drawn only when LampenDetail allows it.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.FischLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet die Lampen der Fischbude: die brennenden vollhell, die dunklen mit dem Licht der
 * Umgebung.
 */
public class FischLichterRenderer extends EntityRenderer<FischLichterEntity, LosbudenLichterRenderState> {

	/**
	 * The eyes render type draws the lit lamps regardless of the surrounding light.
	 */
	private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

	/**
	 * Lit and dark models are baked from their own layers.
	 */
	private final FischLichterModell an, aus;

	public FischLichterRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.an = new FischLichterModell(context.bakeLayer(FischLichterModell.SCHICHT_AN), true);
		this.aus = new FischLichterModell(context.bakeLayer(FischLichterModell.SCHICHT_AUS), false);
	}

	@Override
	public LosbudenLichterRenderState createRenderState() {
		return new LosbudenLichterRenderState();
	}

	@Override
	public void extractRenderState(FischLichterEntity entity, LosbudenLichterRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Only the yaw is needed beyond the base state, for the rotation in submit.
		state.yRot = entity.getYRot();
	}

	@Override
	protected AABB getBoundingBoxForCulling(FischLichterEntity entity, float partialTick) {
		// Die Lampen reichen über die Hitbox der Entity hinaus.
		double halb = 4D;
		// The culling box spans 8 blocks on x and z and 6.5 blocks up from the entity's position.
		return new AABB(entity.position().add(-halb, 0, -halb), entity.position().add(halb, 6.5D, halb));
	}

	@Override
	public void submit(LosbudenLichterRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		poseStack.pushPose();
		// Turns by the negated yaw.
		poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
		// Flips x and y as for entity models and doubles the size.
		poseStack.scale(-2F, -2F, 2F);
		poseStack.translate(0, -1.501D, 0);
		if (LampenDetail.lichter()) {
			// 15728880 is the packed light value for maximum block and sky light.
			LampenZeichner.zeichne(collector, poseStack, this.an, state, LEUCHTEND, 15728880);
		}
		if (LampenDetail.dunkle(state)) {
			// Dark lamps use the model's own render type with the light at the entity.
			LampenZeichner.zeichne(collector, poseStack, this.aus, state,
					this.aus.renderType(LichterSchicht.TEXTUR), state.lightCoords);
		}
		poseStack.popPose();
	}
}
