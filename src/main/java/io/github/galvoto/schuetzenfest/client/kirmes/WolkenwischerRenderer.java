/*
 * Renders the ride with its model and texture, adds a lights layer, and adds an effect-light layer
 * when one is available. It also enlarges the culling box.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

/**
 * Renderer des Wolkenwischers mit Lichterschicht und, falls vorhanden, Effektlicht.
 */
public class WolkenwischerRenderer extends FahrgeschaeftRenderer<WolkenwischerEntity> {

  public WolkenwischerRenderer(EntityRendererProvider.Context context) {
    super(
        context,
        new WolkenwischerModell(context.bakeLayer(WolkenwischerModell.SCHICHT)),
        Schuetzenfest.id("textures/entity/kirmes/wolkenwischer.png"));
    // The lights layer gets two baked variants of the same lights model, one built from the
    // on-layer and one from the off-layer.
    addLayer(new LichterSchicht(this,
        new WolkenwischerLichterModell(context.bakeLayer(WolkenwischerLichterModell.SCHICHT_AN), true),
        new WolkenwischerLichterModell(context.bakeLayer(WolkenwischerLichterModell.SCHICHT_AUS), false)));
    // If Effektlicht.fuer returns an empty Optional, no effect-light layer is added.
    Effektlicht.fuer("wolkenwischer").ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
  }

  // Vergrößert, weil Kulisse, Türme und Arme weit über die Entität hinausragen
  @Override
  protected AABB getBoundingBoxForCulling(
      WolkenwischerEntity entity, float partialTick) {
    // inflate grows every side, so the box becomes 10 wider in x and z and 28 taller.
    return super.getBoundingBoxForCulling(entity, partialTick).inflate(5, 14, 5);
  }
}
