/*
 * Connects the Polyp ride to the generic Fahrgeschaeft entity. The seat count, top speed, seat and
 * exit positions and gondola turn all come from PolypGeometrie, with schwung() passed in for the
 * arms' tilt.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Der Polyp: fünf Arme mit je einem Kreuz aus vier Plätzen, zusammen
 * zwanzig Plätze.
 */
public class PolypEntity extends Fahrgeschaeft {

    public PolypEntity(EntityType<? extends PolypEntity> typ, Level welt) {
        super(typ, welt);
    }

    @Override
    public int plaetze() {
        return PolypGeometrie.PLAETZE;
    }

    @Override
    protected double hoechstTempo() {
        return PolypGeometrie.TEMPO;
    }

    @Override
    protected double[] sitz(int platz, double winkel) {
        return PolypGeometrie.sitz(platz, winkel, schwung());
    }

    @Override
    protected double[] ausstieg(int platz, double winkel) {
        return PolypGeometrie.ausstieg(platz, winkel, schwung());
    }

    @Override
    protected float blickDrehung(int platz, double vorher, double nachher) {
        // gondelDrehungZwischen returns three times the angle change in radians, so a change of
        // 0.01 gives about -1.72 degrees here.
        return (float) -Math.toDegrees(
                PolypGeometrie.gondelDrehungZwischen(vorher, nachher));
    }

    @Override
    public Item alsItem() {
        return KirmesItems.POLYP;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.polyp();
    }
}
