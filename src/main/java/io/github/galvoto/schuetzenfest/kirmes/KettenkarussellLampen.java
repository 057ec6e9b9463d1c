package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.KettenkarussellLichter.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Lampenplätze und Maße des Kettenkarussells. Alle Maße in Pixeln des Modells
 * ({@link #JE_BLOCK} je Block), y zeigt nach unten.
 */
public final class KettenkarussellLampen {

    // Maßstab und Bodenhöhe.
    public static final float JE_BLOCK = 8f;
    public static final float BODEN = 24f;

    // Namen der Teilmodelle.
    public static final String HUB = "hub";
    public static final String NEIGUNG = "neigung";
    public static final String KRONE = "krone";

    // --- Podest, Mittelbau, Gesims, Sockel -------------------------------------
    public static final int PODEST_TEILE = 24;
    public static final float PODEST_AUSSEN = 34f;
    public static final float PODEST_MITTE = 22f;
    public static final float PODEST_INNEN = 10f;
    public static final float PODEST_OBEN = 22f;
    public static final float PODEST_BREITE_AUSSEN = 9f;
    public static final float PODEST_BREITE_INNEN = 6f;
    public static final int MITTELBAU_SEITEN = 12;
    public static final float MITTELBAU_R = 11f;
    public static final float MITTELBAU_FELD = 6f;
    public static final float MITTELBAU_FELD_OBEN = 2f;
    public static final float MITTELBAU_OBEN = -1f;
    public static final float MITTELBAU_SOCKEL = 18f;
    public static final float GESIMS_R = 13f;
    public static final float GESIMS_BREITE = 7f;
    public static final float SOCKEL_R = 12f;
    public static final float SOCKEL_BREITE = 7f;

    // --- Zaun, Portal, Kasse ---------------------------------------------------
    public static final int ZAUN_SEITEN = 16;
    public static final float ZAUN_R = 48f;
    public static final float ZAUN_FELD = 19f;
    public static final float PFOSTEN_OBEN = 14f;
    public static final float HANDLAUF_OBEN = 16f;
    public static final float GITTER_OBEN = 17f;
    public static final int EINGANG = 14;
    public static final float PORTAL_R = 57.6f;
    public static final float PORTAL_HALB = 9.5f;
    public static final float PORTAL_TURM = 5f;
    public static final float PORTAL_TURM_OBEN = -14f;
    public static final float BLENDE_OBEN = -12f;
    public static final float BLENDE_UNTEN = -2f;
    public static final float BLENDE_HALB = 7f;
    public static final float KASSE_X = 43f;
    public static final float KASSE_Z = -43f;
    public static final float KASSE_HALB = 6f;
    public static final float KASSE_OBEN = 6f;

    /** Welches Teil eine Lampe trägt. */
    public enum Teil {
        GESTELL, HUB, KRONE
    }

    // --- Masten ------------------------------------------------------------------
    public static final float[][] MASTEN = {{-44f, 44f}, {44f, 44f}};
    public static final float MAST_OBEN = 17f - 53f;
    public static final float SAEULE_HALB = 3f;
    public static final float SAEULE_UNTEN = 53f - 27f;
    public static final float LAGER_HALB = 5f;

    // --- Krone ---------------------------------------------------------------------
    public static final int RAND_TEILE = 24;
    // Randradius, bei dem jedes der Randteile genau 4 Pixel breit ist.
    public static final float RAND_R = (float) (4.0 / Math.tan(Math.PI / RAND_TEILE));
    public static final float BEHANG_OBEN = -8f;
    public static final float BEHANG_UNTEN = 1f;
    public static final float DACH_STEIGUNG = 0.55803573f;
    public static final float[] DACH_LAENGE = {10f, 9f, 7f};
    public static final float[] DACH_BREITE = {8f, 6f, 4f};
    public static final int LATERNE_SEITEN = 12;
    public static final float LATERNE_R = 9f;
    public static final float LATERNE_FELD = 5f;
    public static final float LATERNE_OBEN = -29f;
    public static final float KUPPEL_OBEN = -38f;
    public static final float SPITZE_OBEN = -44f;
    public static final float SPITZENSTERN_Y = -49f;
    public static final float SPITZENSTERN_R = 5f;
    public static final int RANDSTERNE = 12;
    public static final float RANDSTERN_Y = -13f;
    public static final float RANDSTERN_R = 4f;
    public static final int SPEICHEN = 12;
    public static final float SCHRITT = 4f; // Lampenabstand
    private KettenkarussellLampen() {
    }

    /** Winkel von Teil {@code k} bei {@code n} Teilen. */
    public static float teilWinkel(int k, int n) {
        // k = 0 gives angle 0. With n = 0 the double division yields infinity or NaN rather than
        // an exception.
        return (float) (k * Math.PI * 2 / n);
    }

    /** Punkt im Abstand {@code r} in Richtung {@code b}, um {@code quer} seitlich versetzt. */
    public static float[] aussen(float b, float r, float quer) {
        // Angle 0 points toward -z and angles grow toward +x. quer moves along the tangent, so at
        // b = 0 a positive quer adds to x. The result is {x, z}.
        float sin = (float) Math.sin(b), cos = (float) Math.cos(b);
        return new float[]{r * sin + quer * cos, -r * cos + quer * sin};
    }

    /** Höhe der Dachschräge bei Radius {@code r}. */
    public static float dachHoehe(float r) {
        // At r = RAND_R this is BEHANG_OBEN (-8). Each pixel further in rises 0.558 px, so y gets
        // smaller toward the middle.
        return BEHANG_OBEN - (RAND_R - r) * DACH_STEIGUNG;
    }

    /** Außenradius von Dachring {@code ring}; 0 ist der Rand. */
    public static float dachRadius(int ring) {
        // lauf ≈ 0.873 turns each sloped length into its horizontal run. Ring 0 returns RAND_R,
        // and a ring above DACH_LAENGE.length runs past the array.
        float r = RAND_R, lauf = (float) Math.cos(Math.atan(DACH_STEIGUNG));
        for (int i = 0; i < ring; i++) r -= DACH_LAENGE[i] * lauf;
        return r;
    }

    /** Innenradius des Dachs. */
    public static float dachInnen() {
        // About 30.38 - 26 · 0.873 ≈ 7.68 px.
        return dachRadius(DACH_LAENGE.length);
    }

    /** Höhe der Krone beim Schwung {@code schwung}. */
    public static float kronenY(double schwung) {
        // kronenHoehe is in blocks and counts upward, so it is scaled by JE_BLOCK and subtracted
        // from the floor height.
        return BODEN - (float) (KettenkarussellGeometrie.kronenHoehe(schwung) * JE_BLOCK);
    }

    /** Pfosten an Ecke {@code k} des Zaun-Vielecks. */
    public static float[] pfosten(int k) {
        // The half-step offset puts posts on the corners. Dividing by cos(π/16) moves them from
        // the edge-midpoint radius 48 out to about 48.94.
        float b = (float) ((k + 0.5) * Math.PI * 2 / ZAUN_SEITEN);
        return aussen(b, (float) (ZAUN_R / Math.cos(Math.PI / ZAUN_SEITEN)), 0);
    }

    /** Winkel des Eingangstors. */
    public static float portalWinkel() {
        // Field 14 of 16 lies at 315°, measured at the field middle. It is the same field that
        // zaun leaves without handrail lamps.
        return teilWinkel(EINGANG, ZAUN_SEITEN);
    }

    /**
     * Punkt relativ zur Portalmitte: {@code x} entlang, {@code z} quer zur Zaunlinie.
     */
    public static float[] portalPunkt(float x, float z) {
        float b = portalWinkel();
        float[] m = aussen(b, PORTAL_R, 0);
        float cos = (float) Math.cos(b), sin = (float) Math.sin(b);
        // Rotates (x, z) by the portal angle. x follows the fence tangent and positive z points
        // toward the centre, so negative z lies on the outer side.
        return new float[]{m[0] + x * cos - z * sin, m[1] + x * sin + z * cos};
    }

    public static float[] portalTurm(int seite) {
        // Side 0 is the left tower; every other value gives the right one.
        return portalPunkt(seite == 0 ? -PORTAL_HALB : PORTAL_HALB, 0);
    }

    /**
     * Bogenförmige Oberkante der Blende über dem Eingang.
     */
    public static float blendeOben(float x) {
        // x = 0 gives -12 (BLENDE_OBEN) and x = ±7 gives -9, so the edge is highest in the middle.
        return -10.5f - 1.5f * (float) Math.cos(x / 7f * Math.PI);
    }

    // --- LED-Plätze ------------------------------------------------------------

    /**
     * Ein Lampenplatz. {@code teil} sagt, welches Teil die Lampe trägt,
     * {@code x}/{@code y}/{@code z} ist ihre Lage.
     */
    public record Platz(Gruppe gruppe, int index, int anzahl, int platz, Teil teil,
                        float x, float y, float z) {

        public String name() {
            // The group ordinal enters the name, so reordering Gruppe renames every lamp. Names
            // stay unique because platz and index never repeat within a group.
            return "l_" + gruppe.ordinal() + "_" + platz + "_" + index;
        }

        public RiesenradLichter.Farbe farbe() {
            return KettenkarussellLichter.farbe(gruppe, index, platz);
        }
    }

    /** Alle Lampenplätze. */
    public static List<Platz> plaetze() {
        List<Platz> l = new ArrayList<>();
        krone(l);
        gestell(l);
        // Crown lamps come first. The returned list cannot be modified.
        return List.copyOf(l);
    }

    /**
     * Krone: Kranz und Behang am Rand, Reihen unter dem Dach, Lampen entlang der
     * Speichen, Sterne rundum und auf der Spitze, dazu die Laterne.
     */
    private static void krone(List<Platz> l) {
        Teil k = Teil.KRONE;
        // Kranz am Rand.
        for (int i = 0; i < KRANZ_LICHTER; i++) {
            // The half-step offset places the 48 kranz lamps between the edge joints, two per rim
            // part.
            float[] p = aussen((float) ((i + 0.5) * Math.PI * 2 / KRANZ_LICHTER), RAND_R + 1.5f, 0);
            l.add(new Platz(Gruppe.KRANZ, i, KRANZ_LICHTER, 0, k, p[0], BEHANG_OBEN - 0.5f, p[1]));
        }
        // Behang: zwei Reihen, je Randteil eine Lampe links und rechts.
        for (int reihe = 0; reihe < 2; reihe++) {
            int jeReihe = BEHANG_LICHTER;
            for (int t = 0; t < RAND_TEILE; t++) {
                for (int s = 0; s < 2; s++) {
                    float[] p = aussen(teilWinkel(t, RAND_TEILE), RAND_R + 0.6f,
                            s == 0 ? -2f : 2f);
                    // Index t*2+s runs 0 to 47 per row, matching BEHANG_LICHTER = 2 · RAND_TEILE.
                    // s = 0 is the left lamp, which farbe colours by row.
                    l.add(new Platz(Gruppe.BEHANG, t * 2 + s, jeReihe, reihe, k, p[0],
                            reihe == 0 ? -5.5f : -2.5f, p[1]));
                }
            }
        }
        // Schirm: je Randteil eine Lampenreihe unter der Dachschräge.
        for (int t = 0; t < RAND_TEILE; t++) {
            float b = (float) ((t + 0.5) * Math.PI * 2 / RAND_TEILE);
            for (int i = 0; i < SCHIRM_REIHE; i++) {
                // i = SCHIRM_REIHE - 1 is the outermost lamp at RAND_R - 1.5. i = 0 sits 20 px
                // further in at about 8.88, still outside dachInnen.
                float r = RAND_R - 1.5f - (SCHIRM_REIHE - 1 - i) * SCHRITT;
                float[] p = aussen(b, r, 0);
                l.add(new Platz(Gruppe.SCHIRM, i, SCHIRM_REIHE, t, k, p[0],
                        dachHoehe(r) - 1f, p[1]));
            }
        }
        // Six lamps per spoke at radius 8 to 28, at y 1, level with BEHANG_UNTEN.
        for (int s = 0; s < SPEICHEN; s++) {
            float b = speichenWinkel(s);
            for (int i = 0; i < DECKE_REIHE; i++) {
                float[] p = aussen(b, 8f + i * SCHRITT, 0);
                l.add(new Platz(Gruppe.DECKE, i, DECKE_REIHE, s, k, p[0], 1f, p[1]));
            }
        }
        // Sterne rund um den Rand, dazu einer auf der Spitze.
        for (int s = 0; s < RANDSTERNE; s++) {
            float b = teilWinkel(s, RANDSTERNE);
            // Edge stars take platz 0 to 11 and the top star 12. Portal and masts continue at 13
            // to 16, which adds up to STERNE.
            stern(l, s, k, b, RAND_R + 1.5f, RANDSTERN_Y, RANDSTERN_R);
        }
        // The top star sits at angle 0, 1 px off the axis.
        stern(l, RANDSTERNE, k, 0, 1f, SPITZENSTERN_Y, SPITZENSTERN_R);
        // Laterne: zwei Lampen je Seite, dazu ein Achterkranz darüber.
        int laterne = LATERNE_LICHTER;
        int i = 0;
        // Corner radius of the 12-sided lantern is 9 / cos(15°) ≈ 9.32, plus 0.6 gives ≈ 9.92.
        float kante = (float) (LATERNE_R / Math.cos(Math.PI / LATERNE_SEITEN)) + 0.6f;
        for (int s = 0; s < LATERNE_SEITEN; s++) {
            float b = (float) ((s + 0.5) * Math.PI * 2 / LATERNE_SEITEN);
            float[] p = aussen(b, kante, 0);
            // i runs on across both loops, so 12 · 2 + 8 = 32 must equal LATERNE_LICHTER.
            l.add(new Platz(Gruppe.LATERNE, i++, laterne, 0, k, p[0], -26.5f, p[1]));
            l.add(new Platz(Gruppe.LATERNE, i++, laterne, 0, k, p[0],
                    dachHoehe(dachInnen()) - 2.5f, p[1]));
        }
        for (int s = 0; s < 8; s++) {
            float b = (float) (s * Math.PI / 4);
            float[] p = aussen(b, 8.7f, 0);
            l.add(new Platz(Gruppe.LATERNE, i++, laterne, 0, k, p[0], -30.5f, p[1]));
        }
    }

    /** Ein Stern aus sechs Lampen: Mitte und fünf Zacken der Größe {@code kante}. */
    private static void stern(List<Platz> l, int nummer, Teil teil, float b, float r,
                              float y, float kante) {
        for (int j = 0; j < STERN_LICHTER; j++) {
            // STERN_LICHTER is 6, matching the centre plus the five points of sternZacke.
            float[] d = sternZacke(j, kante);
            float[] p = aussen(b, r, d[0]);
            l.add(new Platz(Gruppe.STERN, j, STERN_LICHTER, nummer, teil, p[0], y + d[1], p[1]));
        }
    }

    /** Winkel der Speiche mit Index {@code s}, mittig zwischen zwei Teilen. */
    public static float speichenWinkel(int s) {
        // With the half-step offset, spoke 0 lies at 15°, between crown parts.
        return (float) ((s + 0.5) * Math.PI * 2 / SPEICHEN);
    }

    /**
     * Gestell: Mast, Mittelbau, Gesims und Podestrand, dazu Zaun, Portal,
     * Kassenhäuschen und die beiden Masten.
     */
    private static void gestell(List<Platz> l) {
        Teil g = Teil.GESTELL;
        // Mast: je Seite eine Lampenreihe, fährt mit dem Hub.
        for (int seite = 0; seite < 4; seite++) {
            float b = (float) (seite * Math.PI / 2);
            for (int i = 0; i < MAST_REIHEN; i++) {
                float[] p = aussen(b, 3.6f, 0);
                // Carried by HUB, not GESTELL, so these lamps move with the lift. y runs from
                // BODEN 24 up to 4.
                l.add(new Platz(Gruppe.MAST, i, MAST_REIHEN, seite, Teil.HUB, p[0],
                        BODEN - i * SCHRITT, p[1]));
            }
        }
        // Mittelbau: eine Lampenreihe an jeder Ecke.
        int mb = MITTELBAU_REIHEN;
        // 11 / cos(15°) ≈ 11.39 is the corner radius, and +0.8 sets the lamps just outside it.
        float kante = (float) (MITTELBAU_R / Math.cos(Math.PI / MITTELBAU_SEITEN)) + 0.8f;
        for (int s = 0; s < MITTELBAU_SEITEN; s++) {
            float b = (float) ((s + 0.5) * Math.PI * 2 / MITTELBAU_SEITEN);
            float[] p = aussen(b, kante, 0);
            for (int i = 0; i < mb; i++) {
                l.add(new Platz(Gruppe.MITTELBAU, i, mb, s, g, p[0],
                        16f - i * SCHRITT, p[1]));
            }
        }
        // Lampen am Gesims.
        int gesims = GESIMS_LICHTER;
        for (int i = 0; i < gesims; i++) {
            float[] p = aussen((float) ((i + 0.5) * Math.PI * 2 / gesims), GESIMS_R + 0.8f, 0);
            l.add(new Platz(Gruppe.GESIMS, i, gesims, 0, g, p[0], 0.5f, p[1]));
        }
        // Eine Reihe Lampen am Rand des Podests.
        int sockel = SOCKEL_LICHTER;
        for (int i = 0; i < sockel; i++) {
            // 34.7 lies 0.7 px outside PODEST_AUSSEN.
            float[] p = aussen((float) ((i + 0.5) * Math.PI * 2 / sockel), 34.7f, 0);
            l.add(new Platz(Gruppe.SOCKEL, i, sockel, 0, g, p[0], BODEN - 1f, p[1]));
        }
        zaun(l);
        portal(l);
        kasse(l);
        masten(l);
    }

    /** Zaun: eine Lampe je Pfosten, vier je Feld am Handlauf, ohne das Eingangsfeld. */
    private static void zaun(List<Platz> l) {
        Teil g = Teil.GESTELL;
        for (int k = 0; k < ZAUN_SEITEN; k++) {
            float[] p = pfosten(k);
            l.add(new Platz(Gruppe.ZAUN, k, ZAUN_SEITEN, 0, g, p[0],
                    PFOSTEN_OBEN - 1f, p[1]));
        }
        // Must equal (ZAUN_SEITEN - 1) · HANDLAUF_JE_FELD = 60, since the entrance field is
        // skipped; j ends at 59.
        int handlauf = 60;
        int j = 0;
        for (int k = 0; k < ZAUN_SEITEN; k++) {
            if (k == EINGANG) continue;
            float b = teilWinkel(k, ZAUN_SEITEN);
            for (int s = 0; s < HANDLAUF_JE_FELD; s++) {
                // Offsets -7.5, -2.5, 2.5 and 7.5 spread the lamps symmetrically. The 5 px step
                // only fits HANDLAUF_JE_FELD = 4.
                float quer = -7.5f + s * 5f;
                float[] p = aussen(b, ZAUN_R + 0.5f, quer);
                // Handrail lamps use platz 1 and posts platz 0; farbe tells them apart by this.
                l.add(new Platz(Gruppe.ZAUN, j++, handlauf, 1, g, p[0],
                        HANDLAUF_OBEN - 1f, p[1]));
            }
        }
    }

    private static void portal(List<Platz> l) {
        Teil g = Teil.GESTELL;
        int n = PORTAL_LICHTER;
        int i = 0;
        // 9 top lamps plus 5 below give 14 = PORTAL_LICHTER. Both rows span x from -6 to 6.
        for (int s = 0; s < 9; s++) { // oben entlang der Blende
            float x = -6f + s * 1.5f;
            float[] p = portalPunkt(x, -1.2f);
            l.add(new Platz(Gruppe.PORTAL, i++, n, 0, g, p[0],
                    blendeOben(x) - 0.8f, p[1]));
        }
        for (int s = 0; s < 5; s++) { // unten an der Blende
            float[] p = portalPunkt(-6f + s * 3f, -1.2f);
            l.add(new Platz(Gruppe.PORTAL, i++, n, 0, g, p[0],
                    -3f, p[1]));
        }
        int reihen = TURM_REIHEN;
        int sz = STERN_LICHTER;
        for (int seite = 0; seite < 2; seite++) {
            float tx = seite == 0 ? -PORTAL_HALB : PORTAL_HALB;
            for (int r = 0; r < reihen; r++) { // Turm
                float[] p = portalPunkt(tx, -3.1f);
                l.add(new Platz(Gruppe.TURM, r, reihen, seite, g, p[0],
                        20f - r * SCHRITT, p[1]));
            }
            float y = -20f;
            for (int j = 0; j < sz; j++) {
                float[] d = sternZacke(j, 4f);
                float[] p = portalPunkt(tx + d[0], -1.1f);
                // Portal stars use platz 13 and 14, after the crown stars.
                l.add(new Platz(Gruppe.STERN, j, sz, 13 + seite, g, p[0], y + d[1],
                        p[1]));
            }
        }
    }

    /** Lage von Sternlampe {@code j}: 0 ist die Mitte, 1 bis 5 die Zacken, die erste oben. */
    static float[] sternZacke(int j, float r) {
        if (j == 0) return new float[]{0, 0};
        // j = 1 points to -y, which is up. The others follow in 72° steps, and j above 5 repeats
        // earlier points.
        double w = -Math.PI / 2 + (j - 1) * Math.PI * 2 / 5;
        return new float[]{r * (float) Math.cos(w), r * (float) Math.sin(w)};
    }

    /**
     * Kassenhäuschen: vier Lampen je Wand rundum und eine Reihe von vier weiteren
     * darüber.
     */
    private static void kasse(List<Platz> l) {
        Teil g = Teil.GESTELL;
        int n = KASSE_LICHTER;
        // 8.6 is 2.6 px outside KASSE_HALB. Along each wall the lamps sit at -6, -2, 2 and 6.
        float h = 8.6f;
        int i = 0;
        for (int seite = 0; seite < 4; seite++) {
            for (int s = 0; s < 4; s++) {
                float entlang = -KASSE_HALB + s * 4f;
                float x;
                float z;
                // Sides go round the booth in order, with entlang reversed on sides 2 and 3, so
                // the index keeps turning one way.
                switch (seite) {
                    case 0 -> {
                        x = entlang;
                        z = -h;
                    }
                    case 1 -> {
                        x = h;
                        z = entlang;
                    }
                    case 2 -> {
                        x = -entlang;
                        z = h;
                    }
                    default -> {
                        x = -h;
                        z = -entlang;
                    }
                }
                // 16 wall lamps plus 4 on top give KASSE_LICHTER = 20.
                l.add(new Platz(Gruppe.KASSE, i++, n, 0, g, KASSE_X + x, 5f, KASSE_Z + z));
            }
        }
        for (int s = 0; s < 4; s++) { // Reihe oben
            // x from 38.5 to 47.5 is centred on KASSE_X = 43.
            l.add(new Platz(Gruppe.KASSE, i++, n, 0, g,
                    38.5f + s * 3f, -1.5f, -44.2f));
        }
    }

    /** Die beiden Masten: je eine Lampenreihe und ein Stern an der Spitze. */
    private static void masten(List<Platz> l) {
        Teil g = Teil.GESTELL;
        int reihen = TURM_REIHEN;
        int sz = STERN_LICHTER;
        for (int m = 0; m < MASTEN.length; m++) {
            float x = MASTEN[m][0];
            float z = MASTEN[m][1];
            for (int r = 0; r < reihen; r++) {
                // Mast rows use platz 2 and 3, after the portal towers. They step 6 px from y 18
                // up to -30.
                l.add(new Platz(Gruppe.TURM, r, reihen, 2 + m, g, x, 18f - r * 6f,
                        z - 1.6f));
            }
            for (int j = 0; j < sz; j++) {
                float[] d = sternZacke(j, 5f);
                l.add(new Platz(Gruppe.STERN, j, sz, 15 + m, g, x + d[0],
                        -41f + d[1], z - 1.1f));
            }
        }
    }
}
