package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Der Sternenflieger: ein Kettenkarussell, dessen Kranz sich um den Mast dreht und an ihm hochfährt.
 *
 * <p>Ablauf, Drehung und Sitzplätze stehen in {@link SternenfliegerFahrt}.
 *
 * @see SternenfliegerFahrt
 */
public class SternenfliegerEntity extends Fahrgeschaeft {

    public SternenfliegerEntity(EntityType<? extends SternenfliegerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public int plaetze() {
        return SternenfliegerFahrt.PLAETZE;
    }

    @Override
    protected double hoechstTempo() {
        return SternenfliegerFahrt.TEMPO;
    }

    /**
     * Ausgeschaltet hält die Fahrt erst unten am Einstieg an; eine begonnene Fahrt wird zu Ende gefahren.
     */
    @Override
    protected double zielTempo() {
        // Example: switched off while OBEN, the ride keeps full speed through RUNTERFAHREN and
        // only asks for 0 once AUSSTEIGEN begins.
        return an() || !SternenfliegerFahrt.unten(winkel()) ? hoechstTempo() : 0.0;
    }

    @Override
    public boolean untenAmEinstieg() {
        return SternenfliegerFahrt.unten(winkel());
    }

    @Override
    protected double[] sitz(int platz, double winkel) {
        return SternenfliegerFahrt.sitz(platz, winkel);
    }

    @Override
    protected double[] ausstieg(int platz, double winkel) {
        return SternenfliegerFahrt.ausstieg(platz, winkel);
    }

    @Override
    protected double einstiegUmkreis() {
        return 7.0;
    }

    @Override
    public int anziehung() {
        return 3;
    }

    @Override
    public Item alsItem() {
        return KirmesItems.STERNENFLIEGER;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.sternenflieger();
    }

    @Override
    public void tick() {
        // The section is read before and after super.tick(), so a change of section during this
        // tick is noticed exactly once.
        var vorher = SternenfliegerFahrt.abschnitt(winkel());
        super.tick();
        var jetzt = SternenfliegerFahrt.abschnitt(winkel());
        // Beim Wechsel in einen neuen Abschnitt: Glocke zum Hochfahren, Zischen beim Ankommen unten
        if (vorher != jetzt && level() instanceof ServerLevel) {
            if (jetzt == SternenfliegerFahrt.Abschnitt.HOCHFAHREN) {
                level().playSound(null, getX(), getY() + 3.0, getZ(),
                        SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 0.8f, 1.4f);
            } else if (jetzt == SternenfliegerFahrt.Abschnitt.AUSSTEIGEN) {
                level().playSound(null, getX(), getY() + 4.0, getZ(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
        }
    }
}
