/*
 * Chain carousel ride: it gives the generic ride base its seat count, top speed, item and hull
 * shapes, and works out seat and exit positions in KettenkarussellGeometrie from the current
 * swing.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Das Kettenkarussell; Sitz und Ausstieg rechnet {@link KettenkarussellGeometrie} mit dem
 * aktuellen Schwung.
 */
public class KettenkarussellEntity extends Fahrgeschaeft {
    public KettenkarussellEntity(EntityType<? extends KettenkarussellEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public int plaetze() {
        return KettenkarussellGeometrie.PLAETZE;
    }

    @Override
    protected double hoechstTempo() {
        return KettenkarussellGeometrie.TEMPO;
    }

    @Override
    protected double[] sitz(int platz, double winkel) {
        // Passing schwung() lets seats move out and up as the ride speeds up; at swing 0, even
        // seats hang at radius 3.25, height 1.0.
        return KettenkarussellGeometrie.sitz(platz, winkel, schwung());
    }

    @Override
    protected double[] ausstieg(int platz, double winkel) {
        // The exit lies on the ground, 1.2 blocks further out than the swung seat.
        return KettenkarussellGeometrie.ausstieg(platz, winkel, schwung());
    }

    @Override
    public Item alsItem() {
        return KirmesItems.KETTENKARUSSELL;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.kettenkarussell();
    }
}
