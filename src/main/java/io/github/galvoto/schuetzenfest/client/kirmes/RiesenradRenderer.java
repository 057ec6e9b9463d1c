/*
 * Draws the Ferris wheel entity with RiesenradModell and its texture. It adds a light layer from
 * two RiesenradLichterModell bakes, one on and one off, and adds an effect-light layer only when
 * Effektlicht provides one for "riesenrad".
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradEntity;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLampen;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class RiesenradRenderer extends FahrgeschaeftRenderer<RiesenradEntity> {

    public RiesenradRenderer(EntityRendererProvider.Context context) {
        super(context, new RiesenradModell(context.bakeLayer(RiesenradModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/riesenrad.png"));
        addLayer(new LichterSchicht(this,
                new RiesenradLichterModell(context.bakeLayer(RiesenradLichterModell.SCHICHT_AN), true),
                new RiesenradLichterModell(context.bakeLayer(RiesenradLichterModell.SCHICHT_AUS), false)));
        Effektlicht.fuer("riesenrad").ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
    }

    /** Die Culling-Box reicht über Rad und Bahnhof samt Kasse. */
    @Override
    protected AABB getBoundingBoxForCulling(RiesenradEntity entity, float partialTick) {
        // The box grows sideways by the larger of radius + 1 and the station's reach: bahnhofHalb
        // plus the booth's 3, 12 and 1, divided by 8. Radius 6 with bahnhofHalb 40 gives max(7, 7)
        // = 7, so the box is inflated by 5.
        double weit = entity.groesse().radius() + 1;
        // Bahnhofslänge plus Kasse, von Pixeln in Blöcke umgerechnet.
        double bahnhof = (RiesenradLampen.bahnhofHalb(entity.groesse()) + 3f + 12f + 1) / 8f;
        double halb = Math.max(weit, bahnhof);
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(halb - 2, 0.5, halb - 2);
    }
}
