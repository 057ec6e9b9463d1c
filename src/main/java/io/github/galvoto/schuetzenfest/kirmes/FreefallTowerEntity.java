/*
 * Drives a drop tower ride on the shared Fahrgeschaeft motion, with eight seats and a fixed top
 * speed. Seat and exit positions and the bottom check all come from FreefallFahrt as functions of
 * the current angle. Each tick compares the ride section before and after the parent update, and
 * plays a sound only on the server and only when the section changes.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Servergetriebener Freefall Tower: fährt langsam hoch, fällt frei in die Tiefe, bremst. */
public class FreefallTowerEntity extends Fahrgeschaeft {

    public FreefallTowerEntity(EntityType<? extends FreefallTowerEntity> type, Level level) {
        super(type, level);
    }

    @Override public int plaetze() { return 8; }
    @Override protected double hoechstTempo() { return 0.008726646259971648; }

    @Override
    protected double zielTempo() {
        // Target speed is zero only when the ride is off and already at the bottom, so a ride
        // switched off mid-cycle finishes its run instead of stopping in the air.
        return !an() && FreefallFahrt.unten(winkel()) ? 0.0 : hoechstTempo();
    }
    @Override public boolean untenAmEinstieg() { return FreefallFahrt.unten(winkel()); }
    @Override protected double[] sitz(int platz, double winkel) { return FreefallFahrt.sitz(platz, winkel); }
    @Override protected double[] ausstieg(int platz, double winkel) {
        return FreefallFahrt.ausstieg(platz);
    }

    @Override public Item alsItem() { return KirmesItems.FREEFALL_TOWER; }
    @Override protected FahrgeschaeftHuelle huellenFormen() { return FahrgeschaeftHuellen.freefall(); }

    /** Freier Fall und Bremsen kündigen sich akustisch an – der Aufzug arbeitet stumm. */
    @Override
    public void tick() {
        // The section is read before super.tick(), which advances the angle, so each sound fires
        // once, on the tick the section changes, and not on every tick spent in it.
        var vorher = FreefallFahrt.abschnitt(winkel());
        super.tick();
        var jetzt = FreefallFahrt.abschnitt(winkel());
        if (vorher == jetzt || !(level() instanceof ServerLevel)) return;
        if (jetzt == FreefallFahrt.Abschnitt.FALLEN) {
            // Ausklinken: Pistonklang oben am Turm.
            var grund = getY() + 1 + 41.0;
            level().playSound(null, getX(), grund, getZ(),
                    SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.5f, 0.6f);
        } else if (jetzt == FreefallFahrt.Abschnitt.BREMSEN) {
            // Bremsen ziehen an: Zischen unten am Turm.
            level().playSound(null, getX(), getY() + 4, getZ(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 0.7f);
        }
    }
}
