/*
 * Renders the polyp ride entity. The base renderer draws the ride model with its texture, and a
 * light layer gets a lit and a dark copy of the lamp model. An effect-light layer is added only
 * when an installation exists for "polyp".
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.PolypEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

/** Polypenschaukel mit ihren Lichterschichten. */
public class PolypRenderer extends FahrgeschaeftRenderer<PolypEntity> {

    public PolypRenderer(EntityRendererProvider.Context context) {
        super(context, new PolypModell(context.bakeLayer(PolypModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/polyp.png"));
        // Layers can only be added after the super constructor has set up the renderer. Both lamp
        // copies come from separately baked layers.
        addLayer(new LichterSchicht(this,
                new PolypLichterModell(context.bakeLayer(PolypLichterModell.SCHICHT_AN), true),
                new PolypLichterModell(context.bakeLayer(PolypLichterModell.SCHICHT_AUS), false)));
        // Effektlicht nur, wenn für "polyp" eine Anlage vorhanden ist.
        Effektlicht.fuer("polyp").ifPresent(anlage -> addLayer(new EffektlichtSchicht<>(this, anlage)));
    }

    /** Culling-Box horizontal um 10 und vertikal um 6 Blöcke erweitern. */
    @Override
    protected AABB getBoundingBoxForCulling(PolypEntity entity, float partialTick) {
        // inflate grows each side, so the box becomes 20 blocks wider on x and z and 12 blocks
        // taller.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(10.0, 6.0, 10.0);
    }
}
