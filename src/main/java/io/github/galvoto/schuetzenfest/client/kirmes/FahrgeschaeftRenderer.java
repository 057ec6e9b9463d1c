/*
 * Draws a ride entity together with its folding animation, a transport chassis and a coloured glow
 * on the ground. Each frame, extractRenderState copies angle, running flag, swing, opening
 * fraction, chassis data and glow data from the entity into a FahrgeschaeftRenderState, and
 * submit, scale and fahrgestell then read only that state. scale shrinks the closed body, either
 * onto the chassis bed or down to a small stub, and grows it to full size as offen reaches 1. The
 * glow fan is drawn additively, and only while the ride runs, a glow exists for its entity type
 * and lights are enabled.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.kirmes.Bodenschein;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Rendert ein Fahrgeschäft samt Auf- und Zuklappen, dem Fahrgestell beim Auf- und Abbau und dem
 * Bodenschein einer laufenden Bahn.
 */
public class FahrgeschaeftRenderer<T extends Fahrgeschaeft>
		extends MobRenderer<T, FahrgeschaeftRenderState, EntityModel<FahrgeschaeftRenderState>> {

	/** Skalierung des Modells auf die Bahngröße. */
	static final float MASSSTAB = 2.0F;

	static final Identifier SCHEIN_TEXTUR =
			Schuetzenfest.id("textures/entity/kirmes/bodenschein.png");

	/** Additiv ohne Tiefentest: Licht lagert sich auf. */
	public static final RenderType ADDITIV = AdditivOhneTiefe.erzeugen();

	/** Geometrie-Segmente des Scheins. */
	private static final int SCHEIN_SEGMENTE = 24;
	/** Schein-Höhe über Grund. */
	private static final float SCHEIN_HOEHE = 0.03F;

	/** Bis zu dieser Öffnung ist das Fahrgestell zu sehen. */
	private static final float FAHRGESTELL_SICHTBAR = 0.30F;

	/**
	 * Body texture, returned for every state by getTextureLocation.
	 */
	private final Identifier textur;

	/**
	 * Chassis model, baked once here and drawn by fahrgestell on top of the body.
	 */
	private final FahrgestellModell fahrgestell;

	public FahrgeschaeftRenderer(EntityRendererProvider.Context context, EntityModel<FahrgeschaeftRenderState> modell, Identifier textur) {
		// A shadow radius of 0 draws no shadow.
		super(context, modell, 0F);
		this.textur = textur;
		this.fahrgestell = new FahrgestellModell(
				context.bakeLayer(FahrgestellModell.SCHICHT));
	}

	@Override
	public FahrgeschaeftRenderState createRenderState() {
		return new FahrgeschaeftRenderState();
	}

	@Override
	public void extractRenderState(T entity, FahrgeschaeftRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.winkel = (float) entity.winkel(partialTick);
		state.faehrt = entity.an();
		state.schwung = (float) entity.schwung(partialTick);
		state.offen = entity.offen(partialTick);
		// The chassis counts only while the entity reports one and the ride is not fully open, so
		// at offen = 1 the chassis fields below are not refreshed.
		state.fahrgestell = entity.fahrgestell() && state.offen < 1F;
		if (state.fahrgestell) {
			// Index 0 is stored as the cross size and index 1 as the length; scale divides by
			// these, so they must not be zero.
			int[] grund = Festaufbau.grundflaeche(entity);
			state.grundQuer = grund[0];
			state.grundLaengs = grund[1];
			state.fahrgestellTyp = Festaufbau.fahrtTyp(entity);
			state.ladeLaenge = FahrgestellModell.ladeLaenge(state.fahrgestellTyp);
			// Das Fahrwerk richtet sich nach der Zugrichtung; ohne Zugrichtung (0|0) nach dem
			// Drehwinkel der Aufstellung.
			float[] d = entity.zugRichtung();
			// Turns the yaw into a facing vector (vx, vz): yaw 0 gives (0, 1), yaw 90° gives (-1,
			// 0).
			double yaw = Math.toRadians(entity.getYRot());
			double vx = -Math.sin(yaw), vz = Math.cos(yaw);
			if (d[0] == 0F && d[1] == 0F) {
				// The fallback is the facing vector turned by a quarter: yaw 0 gives d = (1, 0),
				// which is always perpendicular to the facing, so fahrgestellQuer below becomes
				// true.
				d = new float[]{(float) vz, (float) -vx};
			}
			// atan2 uses d[0] as the sine part and d[1] as the cosine part; d = (1, 0) gives π/2,
			// which fahrgestell passes to rotationY.
			state.fahrgestellRichtung = (float) Math.atan2(d[0], d[1]);
			// Quer, wenn die Zugrichtung eher senkrecht zur Blickrichtung liegt.
			state.fahrgestellQuer = Math.abs(d[0] * vx + d[1] * vz)
					< Math.abs(d[0] * vz - d[1] * vx);
		}
		// Only a RiesenradEntity has a size; every other ride stores 0.
		state.groesse = entity instanceof RiesenradEntity rad ? rad.groesse().ordinal() : 0;
		// Reset every frame, so a stopped ride or one without a glow draws nothing in submit.
		state.scheinRadius = 0F;
		// The glow is looked up by the path of the entity type's registry key.
		state.schein = Bodenschein.fuer(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath()).orElse(null);
		if (state.schein != null) {
			// Beats follow the ride's music position when the client has one, otherwise game time
			// plus partial tick.
			double ticks = KirmesMusikClient.musikTicks(entity.getId(), entity.level().getGameTime(), partialTick).orElse((double) entity.level().getGameTime() + partialTick);
			// Beats are computed even while stopped, but radius and colour are only set while
			// running.
			state.schlaege = Bodenschein.schlaege(state.schein, ticks);
			if (entity.an()) {
				state.scheinRadius = state.schein.radius();
				state.scheinFarbe = Bodenschein.argb(state.schein, state.schlaege);
			}
		}
	}

	@Override
	public void submit(FahrgeschaeftRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		// The body goes through a GestellSammler wrapped around the real collector and this
		// renderer's model; chassis and glow use the collector directly.
		super.submit(state, poseStack,
				new GestellSammler(collector, getModel()), camera);
		if (state.fahrgestell) {
			fahrgestell(state, poseStack, collector);
		}
		// The radius is above 0 only for a running ride with a glow.
		if (state.scheinRadius <= 0F || !LampenDetail.lichter()) {
			return;
		}
		float r = state.scheinRadius;
		int farbe = state.scheinFarbe;
		collector.submitCustomGeometry(poseStack, ADDITIV, (pose, vc) -> {
			// Fächer um die Mitte, zum Rand hin schwarz und damit additiv unsichtbar.
			for (int i = 0; i < SCHEIN_SEGMENTE; i++) {
				// Each of the 24 segments spans 15°, from angle w0 to w1.
				double w0 = 2 * Math.PI * i / SCHEIN_SEGMENTE;
				double w1 = 2 * Math.PI * (i + 1) / SCHEIN_SEGMENTE;
				// A quad with the centre given twice forms a triangle: the centre gets the glow
				// colour and both rim corners get black, which adds nothing under additive
				// blending, so the glow fades towards the rim.
				ecke(vc, pose, 0F, 0F, farbe);
				ecke(vc, pose, (float) (Math.cos(w1) * r), (float) (Math.sin(w1) * r), 0xFF000000);
				ecke(vc, pose, (float) (Math.cos(w0) * r), (float) (Math.sin(w0) * r), 0xFF000000);
				ecke(vc, pose, 0F, 0F, farbe);
			}
		});
	}

	/** Zeichnet das Fahrgestell, das beim Öffnen der Bahn angehoben und ausgeblendet wird. */
	private void fahrgestell(FahrgeschaeftRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
		// Uses the opening window from 0.15 to 0.30; a result of 1 or more hides the chassis
		// entirely.
		float hoch = Klappen.abschnitt(state.offen, FAHRGESTELL_SICHTBAR / 2F, FAHRGESTELL_SICHTBAR);
		if (hoch >= 1F) {
			return;
		}
		poseStack.pushPose();
		// Turns the chassis to the drive direction worked out in extractRenderState.
		poseStack.mulPose(new Matrix4f().rotationY(state.fahrgestellRichtung));
		// Flips x and y as for entity models, then offsets y from -1.501 at hoch = 0 to -0.426 at
		// hoch = 1.
		poseStack.scale(-1F, -1F, 1F);
		poseStack.translate(0F, -1.501F + hoch * 1.075F, 0F);
		// Uses the entity's light and outline colour, so the chassis is lit like the body.
		collector.submitModel(fahrgestell, state, poseStack,
				fahrgestell.renderType(FahrgestellModell.TEXTUR), state.lightCoords,
				OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static void ecke(VertexConsumer vc, PoseStack.Pose pose, float x, float z, int farbe) {
		// Every glow vertex sits SCHEIN_HOEHE above the entity origin and carries only a colour.
		vc.addVertex(pose, x, SCHEIN_HOEHE, z).setColor(farbe);
	}

	@Override
	protected int getBlockLightLevel(T entity, BlockPos pos) {
		// Eine laufende Bahn leuchtet selbst.
		return entity.an() ? 15 : super.getBlockLightLevel(entity, pos);
	}

	@Override
	protected void scale(FahrgeschaeftRenderState state, PoseStack poseStack) {
		// offen: 0 = zu, 1 = voll offen.
		float offen = Klappen.abschnitt(state.offen, 0F, 0.15F);
		if (state.fahrgestell) {
			// Geschlossen auf die Ladefläche des Fahrgestells geschrumpft und auf das Deck gesenkt.
			float ladeQuer = Math.min(1F, state.ladeLaenge / (state.fahrgestellQuer ? state.grundQuer : state.grundLaengs));
			// Width works the same way: 2.5 over a cross size of 5 gives 0.5.
			float breit = Math.min(1F, FahrgestellModell.LADE_BREITE / (state.fahrgestellQuer ? state.grundLaengs : state.grundQuer));
			// When the chassis lies crossways, bed length and width swap axes.
			float skX = state.fahrgestellQuer ? ladeQuer : breit,
					skZ = state.fahrgestellQuer ? breit : ladeQuer;
			// The shift is the full DECK of 0.875 when closed and 0 at offen = 1.
			poseStack.translate(0, -(1F - offen) * FahrgestellModell.DECK, 0);
			// Blends from the bed scale to 1: with skX = 0.75 and offen = 0.5, x becomes 2 × 0.875
			// = 1.75; height always stays at MASSSTAB.
			poseStack.scale(MASSSTAB * (skX + (1F - skX) * offen),
					MASSSTAB,
					MASSSTAB * (skZ + (1F - skZ) * offen));
			return;
		}
		// Without a chassis the closed body is 0.4 wide and 0.16 high, and it grows linearly to 2.
		float quer = MASSSTAB * (0.2F + 0.8F * offen);
		float hoch = MASSSTAB * (0.08F + 0.92F * offen);
		poseStack.scale(quer, hoch, quer);
	}

	@Override
	public Identifier getTextureLocation(FahrgeschaeftRenderState state) {
		return textur;
	}
}
