/*
 * Supplies the carousel-specific parts of a Fahrgeschaeft: the seat count and the seat and exit
 * positions come from KarussellGeometrie, the item from KirmesItems and the hull from
 * FahrgeschaeftHuellen.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Karussell: 36 Plätze in drei Reihen, Geometrie aus KarussellGeometrie. */
public class KarussellEntity extends Fahrgeschaeft {

    public KarussellEntity(EntityType<? extends KarussellEntity> typ, Level welt) {
        super(typ, welt);
    }

    @Override
    public int plaetze() {
        return KarussellGeometrie.PLAETZE;
    }

    @Override
    protected double hoechstTempo() {
        return 0.036959913571644624;
    }

    /**
     * Saddle seats rise and fall with the ride angle, while carriage seats stay at bench height.
     */
    @Override
    protected double[] sitz(int platz, double winkel) {
        return KarussellGeometrie.sitz(platz, winkel);
    }

    /**
     * The exit point lies on the seat's spoke angle at radius 5.6 and height 0.
     */
    @Override
    protected double[] ausstieg(int platz, double winkel) {
        return KarussellGeometrie.ausstieg(platz, winkel);
    }

    @Override
    public Item alsItem() {
        return KirmesItems.KARUSSELL;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.karussell();
    }
}
