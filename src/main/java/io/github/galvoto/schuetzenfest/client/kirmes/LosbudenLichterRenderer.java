/*
 * Draws the booth's lamp chain entity from two LosbudenLichterModell instances, baked from the on
 * layer and the off layer. extractRenderState copies the entity's yaw into the state. submit
 * rotates by that yaw, then flips and doubles the model. It draws the lit instance with an eyes
 * render type and a fixed light value, and the dark instance with the model's own render type and
 * the scene light, each only when its LampenDetail check allows it.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.LosbudenLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Die Lampenkette der Losbude: ein Modell je Zustand, die leuchtenden Lampen
 * voll hell, die dunklen mit dem Umgebungslicht.
 */
public class LosbudenLichterRenderer extends EntityRenderer<LosbudenLichterEntity, LosbudenLichterRenderState> {

	/**
	 * An eyes render type over the shared lamp texture, used only for the lit bulbs.
	 */
	private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

	private final LosbudenLichterModell an;
	private final LosbudenLichterModell aus;

	public LosbudenLichterRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.an = new LosbudenLichterModell(context.bakeLayer(LosbudenLichterModell.SCHICHT_AN), true);
		this.aus = new LosbudenLichterModell(context.bakeLayer(LosbudenLichterModell.SCHICHT_AUS), false);
	}

	@Override
	public LosbudenLichterRenderState createRenderState() {
		return new LosbudenLichterRenderState();
	}

	@Override
	public void extractRenderState(LosbudenLichterEntity entity, LosbudenLichterRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.yRot = entity.getYRot();
	}

	@Override
	protected AABB getBoundingBoxForCulling(LosbudenLichterEntity entity, float partialTick) {
		double halb = 5.0;
		// A fixed box around the entity, 10 wide and 7.5 high. For an entity at (0, 64, 0) it
		// spans (-5, 64, -5) to (5, 71.5, 5).
		return new AABB(entity.position().add(-halb, 0, -halb), entity.position().add(halb, 7.5, halb));
	}

	@Override
	public void submit(LosbudenLichterRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		poseStack.pushPose();
		// Die Kette folgt der Blickrichtung des Objekts.
		poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));
		// The negative X and Y factors together equal a half turn about Z, so the model is turned
		// over while its size doubles.
		poseStack.scale(-2.0f, -2.0f, 2.0f);
		poseStack.translate(0.0f, -1.501f, 0.0f);
		if (LampenDetail.lichter()) {
			LampenZeichner.zeichne(collector, poseStack, an, state, LEUCHTEND, 15728880);
		}
		if (LampenDetail.dunkle(state)) {
			// Dark bulbs use state.lightCoords, so they follow the surrounding light instead of
			// glowing.
			LampenZeichner.zeichne(collector, poseStack, aus, state, aus.renderType(LichterSchicht.TEXTUR),
					state.lightCoords);
		}
		poseStack.popPose();
	}
}
