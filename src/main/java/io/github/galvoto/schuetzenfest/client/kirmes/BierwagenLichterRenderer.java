/*
 * Renders the beer wagon's bulbs for a BierwagenLichterEntity using a lit and a dark
 * BierwagenLichterModell. extractRenderState stores only the entity's yaw in the shared state.
 * submit turns, mirrors, scales and lifts the pose, then sends the lit model at full brightness
 * and the dark model at the entity's own light. LampenDetail decides separately whether each of
 * the two models is drawn, and the push/pop pair keeps these transforms out of later submissions.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.kirmes.BierwagenLichterEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Die Lampen des Bierwagens im Spiel. */
public class BierwagenLichterRenderer extends EntityRenderer<BierwagenLichterEntity, LosbudenLichterRenderState> {
	/**
	 * The eyes render type draws the texture emissively, without darkening by world light.
	 */
	private static final RenderType LEUCHTEND = RenderTypes.eyes(LichterSchicht.TEXTUR);

	private final BierwagenLichterModell an;
	private final BierwagenLichterModell aus;

	public BierwagenLichterRenderer(EntityRendererProvider.Context context) {
		super(context);
		an = new BierwagenLichterModell(context.bakeLayer(BierwagenLichterModell.SCHICHT_AN), true);
		aus = new BierwagenLichterModell(context.bakeLayer(BierwagenLichterModell.SCHICHT_AUS), false);
	}

	@Override
	public LosbudenLichterRenderState createRenderState() {
		return new LosbudenLichterRenderState();
	}

	@Override
	public void extractRenderState(BierwagenLichterEntity entity, LosbudenLichterRenderState zustand, float delta) {
		super.extractRenderState(entity, zustand, delta);
		zustand.yRot = entity.getYRot();
	}

	/** Feste Kiste von 12 × 6,5 × 12 Blöcken um den Wagen zum Ausblenden. */
	@Override
	protected AABB getBoundingBoxForCulling(BierwagenLichterEntity entity, float delta) {
		double halb = 6.0;
		// The box reaches 6 blocks out on X and Z and 6.5 blocks up from the entity's feet,
		// independent of the entity's own hitbox.
		return new AABB(entity.position().add(-halb, 0, -halb), entity.position().add(halb, 6.5, halb));
	}

	@Override
	public void submit(LosbudenLichterRenderState zustand, PoseStack pose, SubmitNodeCollector sammler,
			CameraRenderState kamera) {
		super.submit(zustand, pose, sammler, kamera);
		pose.pushPose();
		// The model turns by the negated yaw, converted to radians, around the Y axis.
		pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(-zustand.yRot)));
		// Mirrors X and Y, the usual flip from model space, whose Y points down, and doubles the
		// model's size.
		pose.scale(-2.0F, -2.0F, 2.0F);
		// With the Y scale of -2, this shift raises the model origin by 3.002 blocks in world
		// space.
		pose.translate(0.0F, -1.501F, 0.0F);
		// Leuchtende Lampen mit voller Helligkeit, dunkle mit der Umgebungshelligkeit.
		if (LampenDetail.lichter()) {
			// 0xF000F0 packs the maximum block light and sky light values.
			LampenZeichner.zeichne(sammler, pose, an, zustand, LEUCHTEND, 0xF000F0);
		}
		if (LampenDetail.dunkle(zustand)) {
			// Dark bulbs use the model's own render type on the same texture and the light sampled
			// at the entity.
			LampenZeichner.zeichne(sammler, pose, aus, zustand, aus.renderType(LichterSchicht.TEXTUR), zustand.lightCoords);
		}
		pose.popPose();
	}
}
