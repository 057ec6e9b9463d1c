package io.github.galvoto.schuetzenfest.festaufbau;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Der Schießstand als Bauplan. Reine Daten.
 *
 * <p>Vorne die Gewehrauflage zwischen zwei Zäunen unter einem Stoffdach, links daneben der
 * Fahnenmast. Hinten ein Gittermast mit dem Kugelfangkasten obenauf, am Fuß umzäunt.</p>
 */
public final class SchiessstandPlan {

    public static final int BREITE = 7;
    public static final int HOEHE = 10;
    /**
     * TIEFE is 14 and KASTEN_Z 11, so the fence ring at z = 9 to 13 ends on the last row.
     */
    public static final int TIEFE = 11 + 3;
    public static final int MITTE = BREITE / 2;
    public static final int AUFLAGE_Z = 1;
    public static final int KASTEN_Z = TIEFE - 3;
    public static final int KASTEN_Y = 8;
    public static final int DACH_Y = 3;

    /** Der Fahnenmast: seine Spalte und die Höhe der Fahne. */
    public static final int FAHNE_X = 0;
    public static final int FAHNE_SPITZE = 4;

    private SchiessstandPlan() {}

    public static Bauplan schiessstand() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);

        // Gewehrauflage
        p.setze(MITTE, 0, AUFLAGE_Z, Bauplan.Art.GEWEHRAUFLAGE, Bauplan.Richtung.WEG);
        // Umzäunt
        for (int x : new int[]{1, BREITE - 2})
            for (int z = 0; z <= 1; z++)
                for (int y = 0; y < 3; y++)
                    p.setze(x, y, z, Bauplan.Art.SICHERHEITSZAUN);
        // The roof sits at y = 3, directly on the fences filling y 0 to 2.
        for (int x = 1; x <= BREITE - 2; x++)
            for (int z = 0; z <= 1; z++)
                p.setze(x, DACH_Y, z, Bauplan.Art.STOFFDACH);
        // Fahnenmast mit Fahne
        for (int y = 0; y < FAHNE_SPITZE; y++) p.setze(FAHNE_X, y, AUFLAGE_Z, Bauplan.Art.FAHNENMAST);
        // The mast fills y 0 to 3, and the flag sits one layer above the roof.
        p.setze(FAHNE_X, FAHNE_SPITZE, AUFLAGE_Z, Bauplan.Art.FAHNENMAST_FAHNE, Bauplan.Richtung.LINKS);

        // Gittermast mit Kugelfangkasten
        for (int y = 0; y < KASTEN_Y; y++) p.setze(MITTE, y, KASTEN_Z, Bauplan.Art.GITTERMAST);
        // The mast fills y 0 to 7, so the box at y = 8 stays within HOEHE = 10.
        p.setze(MITTE, KASTEN_Y, KASTEN_Z, Bauplan.Art.KUGELFANGKASTEN, Bauplan.Richtung.HIN);

        // Zaun um den Fuß des Mastes
        for (int x = 1; x <= BREITE - 2; x++)
            for (int z = KASTEN_Z - 2; z <= KASTEN_Z + 2; z++)
                if (Math.abs(x - MITTE) == 2 || Math.abs(z - KASTEN_Z) == 2)
                    p.setze(x, 0, z, Bauplan.Art.SICHERHEITSZAUN);
        return p;
    }
}
