package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Der Hexentanz: zwei Gondeln an jedem der acht Arme, insgesamt 32 Plätze.
 * Der Ablauf der Fahrt steht in {@link HexentanzFahrt}.
 */
public class HexentanzEntity extends Fahrgeschaeft {

    public HexentanzEntity(EntityType<? extends HexentanzEntity> type, Level world) {
        super(type, world);
    }

    /**
     * 8 arms × 2 gondolas × 2 seats = 32.
     */
    @Override public int plaetze() { return HexentanzFahrt.PLAETZE; }

    @Override protected double hoechstTempo() { return HexentanzFahrt.TEMPO; }

    // Ausgeschaltet hält er erst in der Ruhestellung an, nicht mitten in der Fahrt.
    @Override protected double zielTempo() {
        return an() || !HexentanzFahrt.ruht(winkel()) ? hoechstTempo() : 0;
    }

    /**
     * Boarding is allowed only in the still sections, the first and last 5 % of a round, where
     * teller, flip and lift are all zero.
     */
    @Override public boolean untenAmEinstieg() { return HexentanzFahrt.ruht(winkel()); }

    @Override protected double[] sitz(int platz, double winkel) { return HexentanzFahrt.sitz(platz, winkel); }
    @Override protected double[] ausstieg(int platz, double winkel) { return HexentanzFahrt.ausstieg(platz, winkel); }

    // Der Blick dreht mit dem Teller. Der Teller dreht andersherum als der Bezugswinkel, daher das Minus.
    @Override protected float blickDrehung(int platz, double vorher, double nachher) {
        return (float) -Math.toDegrees(HexentanzFahrt.tellerDrehungZwischen(vorher, nachher));
    }

    @Override public int anziehung() { return 2; }

    @Override protected double einstiegUmkreis() { return 5.0; }

    @Override public Item alsItem() { return KirmesItems.HEXENTANZ; }

    @Override protected FahrgeschaeftHuelle huellenFormen() { return FahrgeschaeftHuellen.hexentanz(); }
}
