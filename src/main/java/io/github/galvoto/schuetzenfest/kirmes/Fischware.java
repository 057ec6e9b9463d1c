/*
 * Lists the four wares of the fish stall. Each constant carries a lower-case id, its price in
 * Wertmarken, nutrition, saturation, a special effect and a duration, all fixed at construction
 * and read through plain getters; gegenKater() groups the two effects that reset the hangover.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Waren der Fischbude mit Preis in Wertmarken, Nährwert, Sättigung und
 * Sonderwirkung.
 */
public enum Fischware {

    /**
     * Columns are id, price, nutrition, saturation, effect and duration; the id also builds the
     * tooltip key in Fischverkaeufer.
     */
    BACKFISCH_BROETCHEN("backfisch_broetchen", 4, 8, 0.9F, Effekt.SATT, 0),
    MATJES_BROETCHEN("matjes_broetchen", 3, 6, 0.6F, Effekt.KATER_WEG, 0),
    BISMARCK_BROETCHEN("bismarck_broetchen", 3, 6, 0.6F, Effekt.KATER_WEG_UND_REGENERATION, 100),
    /**
     * Only KIBBELING and BISMARCK_BROETCHEN have a nonzero duration; 60 * 20 gives 1200.
     */
    KIBBELING("kibbeling", 4, 7, 0.7F, Effekt.WASSERATMUNG, 60 * 20);

    /** Die Sonderwirkung beim Verzehr. */
    public enum Effekt {
        SATT,
        KATER_WEG,
        KATER_WEG_UND_REGENERATION,
        WASSERATMUNG
    }

    private final String id;
    private final int preis;

    private final int naehrwert;

    private final float saettigung;

    private final Effekt effekt;

    private final int dauer;

    Fischware(String id, int preis, int naehrwert, float saettigung, Effekt effekt, int dauer) {
        this.id = id;
        this.preis = preis;
        this.naehrwert = naehrwert;
        this.saettigung = saettigung;
        this.effekt = effekt;
        this.dauer = dauer;
    }

    public String id() {
        return id;
    }

    public int preis() {
        return preis;
    }

    public int naehrwert() {
        return naehrwert;
    }

    public float saettigung() {
        return saettigung;
    }

    public Effekt effekt() {
        return effekt;
    }

    public int dauer() {
        return dauer;
    }

    /** Setzt der Verzehr den Kater zurück? */
    public boolean gegenKater() {
        // True for MATJES_BROETCHEN and BISMARCK_BROETCHEN, false for the other two wares.
        return effekt == Effekt.KATER_WEG || effekt == Effekt.KATER_WEG_UND_REGENERATION;
    }
}
