package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

/** Zeichnet den {@link MusikexpressEntity}: sein Modell, die Lichter und, falls vorhanden, die Effektlichter. */
public class MusikexpressRenderer extends FahrgeschaeftRenderer<MusikexpressEntity> {

    public MusikexpressRenderer(EntityRendererProvider.Context context) {
        super(context, new MusikexpressModell(context.bakeLayer(MusikexpressModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/musikexpress.png"));
        // Je ein Lichtermodell fuer brennende und fuer erloschene Lampen.
        addLayer(new LichterSchicht(this,
                new MusikexpressLichterModell(context.bakeLayer(MusikexpressLichterModell.SCHICHT_AN), true),
                new MusikexpressLichterModell(context.bakeLayer(MusikexpressLichterModell.SCHICHT_AUS), false)));
        // This layer is added only when lights are configured for "musikexpress".
        Effektlicht.fuer("musikexpress").ifPresent(anlage -> addLayer(new EffektlichtSchicht<>(this, anlage)));
    }

    @Override
    protected AABB getBoundingBoxForCulling(MusikexpressEntity entity, float partialTick) {
        // Das Modell ragt ueber die Grenzen der Entity hinaus, vor allem in der Hoehe.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(1, 5, 1);
    }
}
