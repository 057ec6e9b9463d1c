/*
 * Ride entity that takes seat positions, exit points, look rotation and speed from
 * AdlerschwingeFahrt and its hull from FahrgeschaeftHuellen, while Fahrgeschaeft advances the ride
 * angle. Each tick reads the ride section and swing deflection before and after the parent tick.
 * On the server it plays a latch sound when boarding ends and a flap sound when a wide swing
 * passes through zero.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Die Adlerschwinge: vier Arme mit je vier Sitzen, die aufschaukeln,
 * während sich der Ring der Sitze dreht. Die Bewegung rechnet
 * {@link AdlerschwingeFahrt}; hier kommen die Geräusche dazu.
 */
public class AdlerschwingeEntity extends Fahrgeschaeft {

    public AdlerschwingeEntity(EntityType<? extends AdlerschwingeEntity> art, Level level) {
        super(art, level);
    }

    @Override
    public int plaetze() {
        return AdlerschwingeFahrt.PLAETZE;
    }

    @Override
    protected double hoechstTempo() {
        return AdlerschwingeFahrt.TEMPO;
    }

    @Override
    protected double zielTempo() {
        // Ausgeschaltet hält die Fahrt erst unten am Einstieg an.
        if (!an() && AdlerschwingeFahrt.unten(winkel())) return 0.0;
        // While switched off but still mid-ride, the target stays at full speed, so the angle
        // keeps running until the ride reaches EINSTEIGEN or AUSSTEIGEN. At full speed, TEMPO
        // gives one turn every 1200 ticks.
        return hoechstTempo();
    }

    @Override
    public boolean untenAmEinstieg() {
        return AdlerschwingeFahrt.unten(winkel());
    }

    @Override
    protected double[] sitz(int platz, double winkel) {
        return AdlerschwingeFahrt.sitz(platz, winkel);
    }

    @Override
    protected double[] ausstieg(int platz, double winkel) {
        return AdlerschwingeFahrt.ausstieg(platz, winkel);
    }

    @Override
    protected float blickDrehung(int platz, double vorher, double nachher) {
        return AdlerschwingeFahrt.blickDrehung(vorher, nachher);
    }

    @Override
    public Item alsItem() {
        return KirmesItems.ADLERSCHWINGE;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.adlerschwinge();
    }

    @Override
    public void tick() {
        // These values are read before super.tick() advances the angle, so they can be compared
        // with the values after it.
        AdlerschwingeFahrt.Abschnitt zuvor = AdlerschwingeFahrt.abschnitt(winkel());
        double ausschlagZuvor = AdlerschwingeFahrt.ausschlag(winkel());

        super.tick();
        // Geräusche nur auf dem Server.
        if (!(level() instanceof ServerLevel)) return;

        AdlerschwingeFahrt.Abschnitt jetzt = AdlerschwingeFahrt.abschnitt(winkel());
        double ausschlag = AdlerschwingeFahrt.ausschlag(winkel());

        // Die Bügel schnappen runter, wenn die Schwünge losgehen.
        if (zuvor == AdlerschwingeFahrt.Abschnitt.EINSTEIGEN
                && jetzt == AdlerschwingeFahrt.Abschnitt.AUFSCHAUKELN) {
            // A null player means every nearby player hears the sound, riders included.
            level().playSound(null, getX(), getY() + 2, getZ(),
                    SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1.0F, 0.7F);
        }

        // Beim Nulldurchgang großer Schwünge flattert es.
        boolean umgekippt = Math.signum(ausschlag) != Math.signum(ausschlagZuvor);
        // A sign change, for example from 0.3 to -0.1 rad, marks the zero crossing. The envelope
        // must be above 60 degrees, so smaller swings while rocking up or settling make no sound.
        if (umgekippt && AdlerschwingeFahrt.hoechsterAusschlag(winkel()) > Math.toRadians(60)) {
            level().playSound(null, getX(), getY() + 2, getZ(),
                    SoundEvents.PHANTOM_FLAP, SoundSource.BLOCKS, 0.8F, 0.6F);
        }
    }
}
