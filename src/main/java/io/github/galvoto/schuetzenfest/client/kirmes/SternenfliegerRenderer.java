/*
 * Renders the swing ride. It hands the model baked from SternenfliegerModell.SCHICHT and its
 * texture to FahrgeschaeftRenderer, then adds a LichterSchicht with two
 * SternenfliegerLichterModell instances, one baked from the lit layer and one from the unlit
 * layer.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

/**
 * Zeichnet den Sternenflieger samt seiner Lichter.
 */
public class SternenfliegerRenderer extends FahrgeschaeftRenderer<SternenfliegerEntity> {
    public SternenfliegerRenderer(EntityRendererProvider.Context context) {
        super(context, new SternenfliegerModell(context.bakeLayer(SternenfliegerModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/sternenflieger.png"));
        // Lichterschicht mit eingeschalteten und ausgeschalteten Lampen.
        this.addLayer(new LichterSchicht(this,
                new SternenfliegerLichterModell(context.bakeLayer(SternenfliegerLichterModell.SCHICHT_AN), true),
                new SternenfliegerLichterModell(context.bakeLayer(SternenfliegerLichterModell.SCHICHT_AUS), false)));
    }

    @Override
    protected AABB getBoundingBoxForCulling(SternenfliegerEntity entity, float partialTick) {
        // The culling box reaches 13.75 blocks to each side and 65 blocks up from the entity's
        // position, and it does not change with partialTick or the ride's motion.
        double r = 13.75;
        return new AABB(entity.getX() - r, entity.getY(), entity.getZ() - r,
                entity.getX() + r, entity.getY() + 65.0, entity.getZ() + r);
    }
}
