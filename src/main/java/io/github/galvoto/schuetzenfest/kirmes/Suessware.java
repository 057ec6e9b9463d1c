package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Süßwaren der Kirmes mit Id, Preis, Nährwert, Sättigung, Wirkung und Dauer.
 *
 * <p>Die Wirkung vergibt {@link SuessesItem}.</p>
 */
public enum Suessware {

    /**
     * Arguments are id, preis, naehrwert, saettigung, effekt and dauer in ticks. KEINER goes with
     * dauer 0.
     */
    GEBRANNTE_MANDELN("gebrannte_mandeln", 3, 4, 0.8F, Effekt.KEINER, 0),
    ZUCKERWATTE("zuckerwatte", 2, 2, 0.1F, Effekt.ZUCKERSCHOCK, 400),
    LIEBESAPFEL("liebesapfel", 2, 4, 0.5F, Effekt.REGENERATION, 100),
    SCHOKOFRUECHTE("schokofruechte", 2, 3, 0.4F, Effekt.EILE, 600),
    LEBKUCHENHERZ("lebkuchenherz", 4, 6, 0.6F, Effekt.HERZEN, 1200);

    /**
     * Each constant needs a case in SuessesItem.wirken, or eating gives no effect.
     */
    public enum Effekt {
        KEINER,
        /** Tempo und Sprungkraft. */
        ZUCKERSCHOCK,
        /** Regeneration. */
        REGENERATION,
        /** Eile. */
        EILE,
        /** Absorption. */
        HERZEN,
    }

    private final String id;
    private final int preis;
    private final int naehrwert;
    private final float saettigung;
    private final Effekt effekt;
    private final int dauer;

    Suessware(String id, int preis, int naehrwert, float saettigung, Effekt effekt, int dauer) {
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

    /** Preis der Süßware. */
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

    /** Dauer der Wirkung in Ticks; 0 ohne Wirkung. */
    public int dauer() {
        return dauer;
    }

    /**
     * Esszeit in Sekunden; Zuckerwatte ist schneller gegessen.
     */
    public float esszeit() {
        // Used as consumeSeconds in SuessesItem.eigenschaften; Zuckerwatte takes half the time.
        return this == ZUCKERWATTE ? 0.8F : 1.6F;
    }
}
