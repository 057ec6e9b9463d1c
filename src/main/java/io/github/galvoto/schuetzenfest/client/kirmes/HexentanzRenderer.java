/*
 * Draws the ride with HexentanzModell and its texture, adds a light layer given an on and an off
 * variant of the lights model, and widens the culling box so the swinging arms are not cut off.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class HexentanzRenderer extends FahrgeschaeftRenderer<HexentanzEntity> {

    public HexentanzRenderer(EntityRendererProvider.Context context) {
        super(context,
                new HexentanzModell(context.bakeLayer(HexentanzModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/hexentanz.png"));
        // The true and false light models are baked from separate layers, SCHICHT_AN and
        // SCHICHT_AUS, and LichterSchicht receives both.
        addLayer(new LichterSchicht(this,
                new HexentanzLichterModell(context.bakeLayer(HexentanzLichterModell.SCHICHT_AN), true),
                new HexentanzLichterModell(context.bakeLayer(HexentanzLichterModell.SCHICHT_AUS), false)));
    }

    // Die ausschwingenden Arme ragen über den Entity-Quader hinaus
    @Override
    protected AABB getBoundingBoxForCulling(HexentanzEntity entity, float partialTick) {
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(10.0D, 9.0D, 10.0D);
    }
}
