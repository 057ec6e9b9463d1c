package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/** Was der Server an einer Position sieht — ohne Server-API in den Kern zu ziehen. */
public enum Bauteil {
    /**
     * The shot line treats every value except FREI as blocking, including these.
     */
    GEWEHRAUFLAGE,
    KUGELFANGKASTEN,
    GITTERMAST,
    SICHERHEITSZAUN,
    STOFFDACH,
    FAHNENMAST,
    /** Durchschuss-Raum: blockiert die Schusslinie nicht, ist aber kein Fundament. */
    FREI,
    /** Alles andere ist fest und taugt als Fundament des Mastes. */
    FEST
}
