package io.github.galvoto.schuetzenfest.fest;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * Ein Abschnitt des Schützenfestablaufs.
 */
public enum FestPhase implements StringRepresentable {
    /** Aufbau. */
    AUFBAU,
    /** Antreten der Schützen. */
    ANTRETEN,
    /** Antreten auf dem Marktplatz. */
    ANTRETEN_MARKT,
    /** Umzug. */
    UMZUG,
    /** Zapfenstreich. */
    ZAPFENSTREICH,
    /** Festzelt-Abend. */
    FESTZELT_ABEND,
    /** Parade. */
    PARADE,
    /** Preisschießen. */
    PREISSCHIESSEN,
    /** Königsschießen. */
    KOENIGSSCHIESSEN,
    /** Krönung. */
    KROENUNG,
    /** Frühschoppen. */
    FRUEHSCHOPPEN,
    /** Kinderschützenfest. */
    KINDERSCHUETZENFEST;

    /**
     * Serialized via getSerializedName, so saved data uses the lowercase constant name; renaming a
     * constant breaks stored values and language keys.
     */
    public static final Codec<FestPhase> CODEC = StringRepresentable.fromEnum(FestPhase::values);

    /** Kleingeschriebene ID, genutzt für Serialisierung und Sprachschlüssel. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return id();
    }

    /** Übersetzungsschlüssel des Anzeigenamens. */
    public String sprachSchluessel() {
        return "fest.schuetzenfest.phase." + id();
    }

    /**
     * Linear search over all constants; an unknown id, or null, yields empty because equals is
     * false.
     */
    public static Optional<FestPhase> vonId(String id) {
        for (FestPhase phase : values()) {
            if (phase.id().equals(id)) {
                return Optional.of(phase);
            }
        }
        return Optional.empty();
    }
}
