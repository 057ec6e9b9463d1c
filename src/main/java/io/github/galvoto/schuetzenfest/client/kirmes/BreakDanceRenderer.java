/*
 * Builds the Break Dance renderer: the main model, baked from its layer, and the ride texture go
 * to the FahrgeschaeftRenderer base, then the light, sign and optional effect-light layers are
 * stacked on top. The culling box is enlarged so swinging gondolas stay drawn.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceEntity;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

/** Renderer des Break Dance; die Drehung liegt im Modell. */
public class BreakDanceRenderer extends FahrgeschaeftRenderer<BreakDanceEntity> {

    public BreakDanceRenderer(EntityRendererProvider.Context context) {
        super(context,
                new BreakDanceModell(context.bakeLayer(BreakDanceModell.SCHICHT)),
                Schuetzenfest.id("textures/entity/kirmes/break_dance.png"));
        // Erst die Lichter, dann das Schild, dann das Effektlicht, falls vorhanden.
        addLayer(new LichterSchicht(this,
                new BreakDanceLichterModell(context.bakeLayer(BreakDanceLichterModell.SCHICHT_AN), true),
                new BreakDanceLichterModell(context.bakeLayer(BreakDanceLichterModell.SCHICHT_AUS), false)));
        // The sign layer always draws at full brightness and adds glow only when fully opened with
        // lights on.
        addLayer(new BreakDanceSchildModell.Schicht(this,
                new BreakDanceSchildModell(context.bakeLayer(BreakDanceSchildModell.SCHICHT))));
        // Added only when an effect-light setup exists for "break_dance".
        Effektlicht.fuer("break_dance").ifPresent(anlage ->
                addLayer(new EffektlichtSchicht(this, anlage)));
    }

    /** Die Gondeln ragen über die Grundfläche hinaus. */
    @Override
    protected AABB getBoundingBoxForCulling(BreakDanceEntity entity, float partialTick) {
        // The box grows by 6 on each horizontal side and 10 up and down, so a 16-wide base becomes
        // 28 wide.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(6.0D, 10.0D, 6.0D);
    }
}
