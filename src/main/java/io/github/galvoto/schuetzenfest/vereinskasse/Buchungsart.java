package io.github.galvoto.schuetzenfest.vereinskasse;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Buchungsart einer Vereinskassen-Meldung. Einnahmen mehren das Vereinsvermögen,
 * Ausgaben mindern es.
 */
public enum Buchungsart implements StringRepresentable {
    /** Vereinsausschank. */
    AUSSCHANK(true),
    /** Vereinsimbiss. */
    IMBISS(true),
    /** Einnahmen der Kirmes. */
    KIRMES(true),
    /** Automateneinnahmen. */
    AUTOMAT(true),
    /** Eintritt der Gäste. */
    EINTRITT(true),
    /** Festumsatz der Bewohner. */
    FESTUMSATZ(true),
    /** Mitgliedsbeiträge. */
    BEITRAG(true),
    /** Spende. */
    SPENDE(true),
    /** Startkapital. */
    START(true),
    /** Anschaffungen (Ausgabe). */
    ANSCHAFFUNG(false),
    /** Freibier für die Spieler (Ausgabe). */
    FREIBIER(false),
    /** Sanitätsdienst auf dem Festplatz. */
    SANITAETSDIENST(true),
    /** Schmucklohn (Ausgabe). */
    SCHMUCKLOHN(false);

    /**
     * The codec reads and writes getSerializedName(), so renaming a constant changes stored data
     * and language keys.
     */
    public static final Codec<Buchungsart> CODEC = StringRepresentable.fromEnum(Buchungsart::values);

    private final boolean einnahme;

    Buchungsart(boolean einnahme) {
        this.einnahme = einnahme;
    }

    public boolean einnahme() {
        return einnahme;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String sprachSchluessel() {
        // FREIBIER, for example, gives "vereinskasse.schuetzenfest.art.freibier".
        return "vereinskasse.schuetzenfest.art." + getSerializedName();
    }
}
