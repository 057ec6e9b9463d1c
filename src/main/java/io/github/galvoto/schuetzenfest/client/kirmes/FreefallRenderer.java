/*
 * Draws the freefall tower entity through the shared ride renderer, using the tower model and its
 * texture. It adds a lamp layer built from two bakes of the lamp model, one lit and one unlit. An
 * effect-light layer is added only when one exists for "freefall_tower", and the culling box is
 * widened.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.FreefallTowerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class FreefallRenderer extends FahrgeschaeftRenderer<FreefallTowerEntity> {
    public FreefallRenderer(EntityRendererProvider.Context ctx) {
        super(
                ctx,
                new FreefallModell(ctx.bakeLayer(FreefallModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/freefall_tower.png")
        );
        // The lit model gets the flag true and the unlit one false, each baked from its own layer
        // location.
        addLayer(new LichterSchicht(this,
                new FreefallLichterModell(ctx.bakeLayer(FreefallLichterModell.SCHICHT_AN), true),
                new FreefallLichterModell(ctx.bakeLayer(FreefallLichterModell.SCHICHT_AUS), false)));
        // Effektlicht nur, wenn für diese Anlage eines eingerichtet ist
        Effektlicht.fuer("freefall_tower").ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
    }

    /** Etwas größerer Culling-Rahmen für die ausladenden Teile. */
    @Override
    protected AABB getBoundingBoxForCulling(FreefallTowerEntity tower, float partialTick) {
        // inflate grows each side by the given amount: 2 blocks on x and z and 1 on y. So the box
        // grows by 4 blocks in width and depth and 2 in height, which keeps the wide parts from
        // being culled while still on screen.
        return super.getBoundingBoxForCulling(tower, partialTick).inflate(2.0, 1.0, 2.0);
    }
}
