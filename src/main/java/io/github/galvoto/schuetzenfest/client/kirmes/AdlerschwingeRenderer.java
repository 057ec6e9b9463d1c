/*
 * Renders the Adlerschwinge entity with its model and texture. It stacks a light layer that
 * switches between an "on" and an "off" variant of the light model. When Effektlicht has a setup
 * registered under "adlerschwinge", it adds an effect-light layer as well.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeEntity;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class AdlerschwingeRenderer extends FahrgeschaeftRenderer<AdlerschwingeEntity> {

  public AdlerschwingeRenderer(EntityRendererProvider.Context context) {
    super(context,
        new AdlerschwingeModell(context.bakeLayer(AdlerschwingeModell.SCHICHT)),
        Schuetzenfest.id("textures/entity/kirmes/adlerschwinge.png"));
    addLayer(new LichterSchicht(this,
        new AdlerschwingeLichterModell(context.bakeLayer(AdlerschwingeLichterModell.SCHICHT_AN), true),
        new AdlerschwingeLichterModell(context.bakeLayer(AdlerschwingeLichterModell.SCHICHT_AUS), false)));
    Effektlicht.fuer("adlerschwinge").ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
  }

  @Override
  protected AABB getBoundingBoxForCulling(AdlerschwingeEntity entity, float partialTick) {
    // Vergroessert um das hohe Gestell und die weit ausladende Kulisse
    return super.getBoundingBoxForCulling(entity, partialTick).inflate(2.0D, 30.0D, 21.0D);
  }
}
