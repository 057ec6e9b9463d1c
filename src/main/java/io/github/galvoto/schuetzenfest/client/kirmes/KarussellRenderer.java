/*
 * Renders the carousel through the shared FahrgeschaeftRenderer with its body model and texture,
 * then adds a LichterSchicht holding a lit and a dark KarussellLichterModell. An
 * EffektlichtSchicht is added only when Effektlicht has a setup for "karussell".
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.KarussellEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class KarussellRenderer extends FahrgeschaeftRenderer<KarussellEntity> {
    public KarussellRenderer(final EntityRendererProvider.Context context) {
        super(context, new KarussellModell(context.bakeLayer(KarussellModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/karussell.png"));
        this.addLayer(new LichterSchicht(this,
                new KarussellLichterModell(context.bakeLayer(KarussellLichterModell.SCHICHT_AN), true),
                new KarussellLichterModell(context.bakeLayer(KarussellLichterModell.SCHICHT_AUS), false)));
        Effektlicht.fuer("karussell").ifPresent(anlage ->
                this.addLayer(new EffektlichtSchicht(this, anlage)));
    }

    @Override
    protected AABB getBoundingBoxForCulling(final KarussellEntity entity, final float partialTick) {
        // Grows the inherited box by 2 blocks on each horizontal side and by 9 blocks above and
        // below. Bulbs outside the body's box therefore still keep the entity from being culled.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(2.0, 9.0, 2.0);
    }
}
