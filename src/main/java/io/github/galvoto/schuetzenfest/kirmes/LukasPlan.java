package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;

/**
 * Bauplan des Lukas: ein kleines Holzgerüst mit der Skala an der hinteren
 * Wand, darüber die Glocke, seitlich die Laternen, vorne der Amboss.
 */
public final class LukasPlan {

    public static final int BREITE = 3;   // x: zwei Seitenwände + Skala
    public static final int MITTE = 1;    // die Skala
    public static final int SKALA = 5;    // Blöcke der Skala über dem Boden
    public static final int HOEHE = 7;    // Gesamthöhe des Plans
    public static final int TIEFE = 3;    // z: vorne der Amboss
    /**
     * The anvil at z 1 stands in front of the scale wall at MAST_Z 2, and z 0 is left empty.
     */
    public static final int AMBOSS_Z = 1;
    public static final int MAST_Z = 2;   // die Wand, an der die Skala hängt

    private LukasPlan() {}

    public static Bauplan lukas() {
        Bauplan p = new Bauplan(BREITE, HOEHE, TIEFE);

        // Der Amboss vorne in der Mitte
        p.setze(MITTE, 0, AMBOSS_Z, Bauplan.Art.LUKAS_AMBOSS, Bauplan.Richtung.HIN);
        // Die Skala, unten der Fuß, eingefasst von Holzwänden
        for (int y = 0; y < SKALA; y++) {
            // The foot sits at y 0 and the scale blocks at y 1 to SKALA - 1. With SKALA 5 the bell
            // lands at y 5, so HOEHE must be at least 6.
            p.setze(MITTE, y, MAST_Z,
                    y == 0 ? Bauplan.Art.LUKAS_SKALA_FUSS : Bauplan.Art.LUKAS_SKALA,
                    Bauplan.Richtung.HIN);
            // x 0 and x 2 are the side walls. They stay inside BREITE 3 only while MITTE is 1.
            p.setze(0, y, MAST_Z, Bauplan.Art.HOLZWAND);
            p.setze(2, y, MAST_Z, Bauplan.Art.HOLZWAND);
        }
        // Die Glocke direkt über der Skala
        p.setze(MITTE, SKALA, MAST_Z, Bauplan.Art.LUKAS_GLOCKE, Bauplan.Richtung.HIN);
        // Die Laternen seitlich neben der Glocke
        p.setze(0, SKALA, MAST_Z, Bauplan.Art.LUKAS_LATERNE);
        p.setze(2, SKALA, MAST_Z, Bauplan.Art.LUKAS_LATERNE);
        // Zwei Holzwände neben dem Amboss
        p.setze(0, 0, AMBOSS_Z, Bauplan.Art.HOLZWAND);
        p.setze(2, 0, AMBOSS_Z, Bauplan.Art.HOLZWAND);
        return p;
    }
}
