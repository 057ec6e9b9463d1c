package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Gewinnregeln der Schiessbude.
 */
public final class SchiessbudenRegeln {

    private SchiessbudenRegeln() {
    }

    public enum Gewinn {
        NIETE,
        ROSE,
        WERTMARKEN,
        ERDBEERSEKT
    }

    /**
     * @param treffer Treffer der Runde
     * @param e       aktuelle Konfiguration (Schwellen)
     */
    public static Gewinn gewinn(int treffer, KirmesConfig.Einstellungen e) {
        if (treffer >= e.schussJeRunde()) {
            return Gewinn.ERDBEERSEKT; // alle Schüsse getroffen
        }
        if (treffer >= e.trefferFuerWertmarken()) {
            return Gewinn.WERTMARKEN;
        }
        if (treffer >= e.trefferFuerRose() && treffer > 0) {
            return Gewinn.ROSE;
        }
        return Gewinn.NIETE;
    }
}
