/*
 * Draws the bumper car as a mob model whose texture is one of six colour variants, plus a light
 * layer built from a lit and an unlit bulb model. Each frame, extractRenderState copies the
 * wagon's farbe into the Zustand, and getTextureLocation reads that value back. The texture
 * therefore always follows the entity's current colour.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterWagen;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** Der Autoscooter im Spiel: der Wagen mit den Lichtern. */
public class AutoscooterRenderer extends MobRenderer<AutoscooterWagen, AutoscooterRenderer.Zustand, AutoscooterModell> {
	/**
	 * Index 0 holds the plain texture, and indices 1 to 5 get the suffixes "_1" to "_5", so the
	 * array length sets how many colours exist.
	 */
	private static final Identifier[] TEXTUREN = new Identifier[6];
	static {
		for (int i = 0; i < TEXTUREN.length; i++) {
			TEXTUREN[i] = Schuetzenfest.id("textures/entity/kirmes/autoscooter" + (i == 0 ? "" : "_" + i) + ".png");
		}
	}

	/** Was der Renderer vom Autoscooter festhält: seine Farbe. */
	public static class Zustand extends LivingEntityRenderState {
		public int farbe;
	}

	public AutoscooterRenderer(EntityRendererProvider.Context context) {
		// The 0.6F passed to MobRenderer is the shadow radius.
		super(context, new AutoscooterModell(context.bakeLayer(AutoscooterModell.SCHICHT)), 0.6F);
		addLayer(new AutoscooterLichterSchicht(this,
				new AutoscooterLichterModell(context.bakeLayer(AutoscooterLichterModell.SCHICHT_AN), true),
				new AutoscooterLichterModell(context.bakeLayer(AutoscooterLichterModell.SCHICHT_AUS), false)));
	}

	/** Der Autoscooter wird immer mit voller Blockhelligkeit gezeichnet. */
	@Override
	protected int getBlockLightLevel(AutoscooterWagen wagen, BlockPos pos) {
		return 15;
	}

	@Override
	public Zustand createRenderState() {
		return new Zustand();
	}

	@Override
	public void extractRenderState(AutoscooterWagen wagen, Zustand zustand, float delta) {
		super.extractRenderState(wagen, zustand, delta);
		zustand.farbe = wagen.farbe();
	}

	@Override
	public Identifier getTextureLocation(Zustand zustand) {
		// floorMod maps any int, including negative ones, into 0..5: farbe 7 picks index 1, and
		// farbe -1 picks index 5.
		return TEXTUREN[Math.floorMod(zustand.farbe, TEXTUREN.length)];
	}
}
