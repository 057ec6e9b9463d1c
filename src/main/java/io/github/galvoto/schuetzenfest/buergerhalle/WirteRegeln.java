package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.Optional;

/** Die Spielregeln der Wirte — reine Regeln, ohne Block- und Nachrichtenkram. */
public final class WirteRegeln {
    /** Tageszeit der Mitternacht in Ticks. */
    public static final long MITTERNACHT = 18000L;

    /** Mindestabstand zwischen zwei Grüßen in Ticks. */
    public static final int GRUSS_PAUSE = 3600;
    /** Reichweite für den Gruß in Blöcken. */
    public static final double GRUSSWEITE = 5.0;

    /** Höchstzahl der Gläser auf dem Deckel. */
    public static final int DECKEL_MAX = 10;
    /** Jeder so-vielte Besuchstag bringt einen Kurzen aufs Haus. */
    public static final int STAMMGAST_JEDER = 3;

    public static final int SUPPEN_PAUSE = 600;

    public enum Wirt {
        MAEGGI("maeggi", "Mäggi", 1, 8),
        WOLLE("wolle", "Wolle", 4, 8);

        private final String id;
        private final String name;
        private final int platz;
        private final int sprueche;

        Wirt(String id, String name, int platz, int sprueche) {
            this.id = id;
            this.name = name;
            this.platz = platz;
            this.sprueche = sprueche;
        }

        public String id() {
            return id;
        }

        public String anzeigename() {
            return name;
        }

        public int platz() {
            return platz;
        }

        public int sprueche() {
            return sprueche;
        }

        /**
         * An unknown id, including null, yields an empty Optional.
         */
        public static Optional<Wirt> von(String id) {
            for (Wirt w : values()) {
                if (w.id.equals(id)) {
                    return Optional.of(w);
                }
            }
            return Optional.empty();
        }
    }

    private WirteRegeln() {
    }

    /** Ob zwischen vorher und jetzt eine Mitternacht lag. */
    public static boolean mitternachtVorbei(long vorher, long jetzt) {
        // A time equal to or before vorher never counts as crossing midnight.
        if (jetzt <= vorher) {
            return false;
        }
        // Start of vorher's day plus 18000. Example: vorher 30000 gives 24000 + 18000 = 42000.
        // Vorher 20000 gives 18000, which is not later, so it becomes 42000. Exactly at midnight
        // counts as already passed.
        long naechste = vorher - Math.floorMod(vorher, 24000L) + MITTERNACHT;
        if (naechste <= vorher) {
            naechste += 24000L;
        }
        return naechste <= jetzt;
    }

    /** Ob seit dem letzten Gruß genug Zeit vergangen ist. */
    public static boolean darfGruessen(long jetzt, Long zuletzt) {
        // null means no greeting yet, so greeting is allowed.
        return zuletzt == null || jetzt - zuletzt >= GRUSS_PAUSE;
    }

    /** Ob noch ein Glas auf den Deckel darf. */
    public static boolean darfAnschreiben(int glaeserAufDemDeckel) {
        return glaeserAufDemDeckel < DECKEL_MAX;
    }

    /** Jeden dritten Besuchstag gibt es einen Kurzen aufs Haus. */
    public static boolean kurzerAufsHaus(int besuchstag) {
        // Day 0 or negative days never qualify; days 3, 6, 9 do.
        return besuchstag > 0 && besuchstag % STAMMGAST_JEDER == 0;
    }

    /**
     * Nächste Spruchnummer aus 1..anzahl, ohne dieselbe Nummer zweimal direkt hintereinander.
     */
    public static int nummer(int zufall, int anzahl, int vorige) {
        // floorMod keeps negative random values in range, for example zufall -3 with anzahl 8
        // gives 5, so number 6. anzahl must be above 0.
        int n = 1 + Math.floorMod(zufall, anzahl);
        if (n == vorige && anzahl > 1) {
            // On a repeat, step to the next number, wrapping 8 to 1. With anzahl 1 the repeat is
            // kept.
            n = 1 + n % anzahl;
        }
        return n;
    }
}
