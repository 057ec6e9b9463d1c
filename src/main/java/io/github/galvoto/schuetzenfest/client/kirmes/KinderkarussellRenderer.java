/*
 * Draws the carousel entity with its model and texture, adds a light layer built from an on model
 * and an off model, and adds an effect-light layer only if Effektlicht.fuer finds a setup under
 * this name. Each frame the bell swing is copied from the entity into the carousel's own render
 * state.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.Effektlicht;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class KinderkarussellRenderer extends FahrgeschaeftRenderer<KinderkarussellEntity> {

    public KinderkarussellRenderer(EntityRendererProvider.Context context) {
        super(context, new KinderkarussellModell(context.bakeLayer(KinderkarussellModell.SCHICHT)),
            Schuetzenfest.id("textures/entity/kirmes/kinderkarussell.png"));
        addLayer(new LichterSchicht(this,
            new KinderkarussellLichterModell(context.bakeLayer(KinderkarussellLichterModell.SCHICHT_AN), true),
            new KinderkarussellLichterModell(context.bakeLayer(KinderkarussellLichterModell.SCHICHT_AUS), false)));
        Effektlicht.fuer("kinderkarussell").ifPresent(anlage -> addLayer(new EffektlichtSchicht(this, anlage)));
    }

    @Override
    protected AABB getBoundingBoxForCulling(KinderkarussellEntity entity, float partialTick) {
        // The culling box grows by 1 sideways and 5 vertically on each side, so parts that reach
        // beyond the entity's box still count as visible.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(1, 5, 1);
    }

    @Override
    public KinderkarussellRenderState createRenderState() {
        return new KinderkarussellRenderState();
    }

    @Override
    public void extractRenderState(KinderkarussellEntity entity, FahrgeschaeftRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // createRenderState hands out KinderkarussellRenderState, so this check holds for states
        // made here; glocke is read at partialTick for a smooth swing.
        if (state instanceof KinderkarussellRenderState k) {
            k.glocke = entity.glockenSchwung(partialTick);
        }
    }
}
