/*
 * Draws the backdrop entity from four baked models: the body, the luminous script, and the lit and
 * dark bulb instances. extractRenderState copies the yaw and the entity's anzeige into the state,
 * and the script and bulb models read them in setupAnim. submit rotates once by the yaw, draws the
 * body and the script inside one pushed pose at half scale, and then draws the bulbs at double
 * scale. The two groups share the rotation but not the scaling.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.LukasKulisseEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Die Kulisse: Koerper, leuchtende Schrift und Gluehbirnen, jeweils als
 * eigenes Modell gezeichnet.
 */
public class LukasKulisseRenderer extends EntityRenderer<LukasKulisseEntity, LukasKulisseRenderState> {

	static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/kirmes/lukas_kulisse.png");
	/**
	 * The script and the lit bulbs use eyes render types, the script over the backdrop texture and
	 * the bulbs over the shared lamp texture.
	 */
	private static final RenderType SCHRIFT_LEUCHTEND = RenderTypes.eyes(TEXTUR);
	private static final RenderType LAMPEN_LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

	/** Konservative Reichweite um den Ursprung. */
	private static final double REICHWEITE = 4.0;
	/**
	 * The top of the culling box, measured above the entity's position.
	 */
	private static final double HOEHE = 8.0;

	private final LukasKulisseModell koerper;
	private final LukasKulisseSchriftModell schrift;
	private final LukasKulisseLichterModell lampenAn;
	private final LukasKulisseLichterModell lampenAus;

	public LukasKulisseRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.koerper = new LukasKulisseModell(context.bakeLayer(LukasKulisseModell.SCHICHT));
		this.schrift = new LukasKulisseSchriftModell(context.bakeLayer(LukasKulisseSchriftModell.SCHICHT));
		this.lampenAn = new LukasKulisseLichterModell(context.bakeLayer(LukasKulisseLichterModell.SCHICHT_AN), true);
		this.lampenAus = new LukasKulisseLichterModell(context.bakeLayer(LukasKulisseLichterModell.SCHICHT_AUS), false);
	}

	@Override
	public LukasKulisseRenderState createRenderState() {
		return new LukasKulisseRenderState();
	}

	@Override
	public void extractRenderState(LukasKulisseEntity entity, LukasKulisseRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.yRot = entity.getYRot();
		// Copied every frame so the script and the bulbs switch with the entity's current value;
		// the state holds -1 until the first extraction.
		state.anzeige = entity.anzeige();
	}

	/** Die Kulisse wird immer mit voller Blockhelligkeit gezeichnet. */
	@Override
	protected int getBlockLightLevel(LukasKulisseEntity entity, BlockPos pos) {
		return 15;
	}

	@Override
	protected AABB getBoundingBoxForCulling(LukasKulisseEntity entity, float partialTick) {
		// Example at (0, 64, 0): the box spans (-4, 63, -4) to (4, 72, 4), which is 8 wide and 9
		// high.
		return new AABB(
				entity.position().add(-REICHWEITE, -1.0, -REICHWEITE),
				entity.position().add(REICHWEITE, HOEHE, REICHWEITE));
	}

	@Override
	public void submit(LukasKulisseRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		poseStack.pushPose();
		poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-state.yRot)));

		// Kulisse und Schrift im halben Massstab.
		poseStack.pushPose();
		// Half scale with X and Y flipped, which equals a half turn about Z.
		poseStack.scale(-0.5f, -0.5f, 0.5f);
		poseStack.translate(0.0f, -1.501f, 0.0f);
		ModellZeichner.kulisse(collector, poseStack, koerper, state, koerper.renderType(TEXTUR),
				state.lightCoords, state.outlineColor, false);
		// The script gets the fixed light value instead of state.lightCoords, and true as its last
		// argument where the body passes false.
		ModellZeichner.kulisse(collector, poseStack, schrift, state, SCHRIFT_LEUCHTEND,
				15728880, state.outlineColor, true);
		// This pop is needed. Without it the lamp scale would stack on this one, giving (-0.5)(-2)
		// = 1 on X and Y, so the bulbs would end up at normal size with the flips cancelled.
		poseStack.popPose();

		// Lampen im doppelten Massstab.
		poseStack.scale(-2.0f, -2.0f, 2.0f);
		poseStack.translate(0.0f, -1.501f, 0.0f);
		if (LampenDetail.lichter()) {
			LampenZeichner.zeichne(collector, poseStack, lampenAn, state, LAMPEN_LEUCHTEND, 15728880);
		}
		if (LampenDetail.dunkle(state)) {
			// Dark bulbs take the model's own render type and the scene light, so only the lit
			// bulbs glow.
			LampenZeichner.zeichne(collector, poseStack, lampenAus, state, lampenAus.renderType(LichterSchicht.TEXTUR),
					state.lightCoords);
		}
		poseStack.popPose();
	}
}
