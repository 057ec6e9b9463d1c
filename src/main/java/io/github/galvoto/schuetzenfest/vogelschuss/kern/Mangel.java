package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.Locale;

/**
 * Ein benennbarer Mangel am Schießstand: was fehlt und wo. Die Meldungen
 * kommen über {@link Art#sprachSchluessel()} aus der Lang-Datei; der Kern
 * bleibt ohne Spielertexte.
 */
public record Mangel(Art art, Pos pos) {

    /**
     * Every kind below is a duty, so any defect keeps a stand from being recognised and tipps()
     * stays empty.
     */
    public enum Art {
        KEINE_GEWEHRAUFLAGE(true),
        KASTEN_FEHLT(true),
        MAST_FEHLT(true),
        DACH_FEHLT(true),
        KASTEN_FALSCH_AUSGERICHTET(true),
        MAST_OHNE_FUNDAMENT(true),
        SCHUSSLINIE_BLOCKIERT(true),
        ZAUN_FEHLT(true),
        FAHNENMAST_FEHLT(true);

        private final boolean pflicht;

        Art(boolean pflicht) {
            this.pflicht = pflicht;
        }

        /** Ohne Pflichtmangel gilt ein Stand als erkannt. */
        public boolean pflicht() {
            return pflicht;
        }

        /** Der Lang-Schlüssel der Meldung. */
        public String sprachSchluessel() {
            // Example: ZAUN_FEHLT gives "mangel.schuetzenfest.zaun_fehlt". Locale.ROOT keeps the
            // key independent of the default locale.
            return "mangel.schuetzenfest." + name().toLowerCase(Locale.ROOT);
        }
    }
}
