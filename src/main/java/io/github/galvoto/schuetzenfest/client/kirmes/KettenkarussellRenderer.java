/*
 * Connects the chain swing ride entity to its model and texture. The constructor adds a lights
 * layer built from two light models, baked from an "on" and an "off" layer, plus an effect light
 * layer when Effektlicht has an entry for "kettenkarussell". The culling box is enlarged so the
 * tall model stays visible.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class KettenkarussellRenderer extends FahrgeschaeftRenderer<KettenkarussellEntity> {

    public KettenkarussellRenderer(EntityRendererProvider.Context context) {
        super(context,
              new KettenkarussellModell(context.bakeLayer(KettenkarussellModell.SCHICHT)),
              Schuetzenfest.id("textures/entity/kirmes/kettenkarussell.png"));
        // Two models from separate layers; the flag passed to each matches the layer it was baked
        // from.
        addLayer(new LichterSchicht(this,
                                    new KettenkarussellLichterModell(context.bakeLayer(
                                            KettenkarussellLichterModell.SCHICHT_AN),
                                                                     true),
                                    new KettenkarussellLichterModell(context.bakeLayer(
                                            KettenkarussellLichterModell.SCHICHT_AUS),
                                                                     false)));
        Effektlicht.fuer("kettenkarussell")
                   .ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
    }

    //  vergrößerter Rahmen, damit das Modell nicht vorzeitig ausgeblendet wird
    @Override
    protected AABB getBoundingBoxForCulling(KettenkarussellEntity entity, float partialTick) {
        // inflate grows both sides, so the box becomes 8 wider in x and z and 14 taller in y.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(4, 7, 4);
    }

}
