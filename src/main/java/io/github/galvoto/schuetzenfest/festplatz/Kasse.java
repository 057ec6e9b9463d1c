package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

/**
 * Wer bucht, wenn etwas ausgegeben werden soll?
 *
 * Der Festplatz fragt die aktuelle Kasse und bekommt entweder ein "ja" oder
 * ein "nein". Ist keine Kasse gesetzt, geht alles kostenlos durch.
 */
@FunctionalInterface
public interface Kasse {

    /** Wofür wird bezahlt? */
    enum Posten { GLAS, METERBRETT }

    /** Bezahlt der Spieler den Betrag? {@code true}, wenn dies genehmigt wurde. */
    boolean bezahlen(ServerPlayer spieler, Posten posten, int betrag);

    /** Keine Kasse: alles kostenlos. */
    Kasse KOSTENLOS = (spieler, posten, betrag) -> true;

    static Kasse aktuelle() {
        return Halter.aktuelle;
    }

    /** Eine Kasse einsetzen. */
    static void setzen(Kasse kasse) {
        // null is rejected; pass KOSTENLOS to go back to free use.
        Halter.aktuelle = Objects.requireNonNull(kasse);
    }

    /** Hält die laufende Kasse; Schnittstellen können selbst keine veränderlichen Felder haben. */
    final class Halter {
        /**
         * volatile, so a Kasse set on one thread is seen by the others. Until setzen is called,
         * everything is free.
         */
        private static volatile Kasse aktuelle = KOSTENLOS;

        private Halter() {
        }
    }
}
