package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.festschmuck.StrebeBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * Die Hülle der Halle: Boden, Längswände mit Fenstern, die beiden Giebel,
 * das Vordach mit Schriftzug, der Glasvorbau, das Dach, die Innendecke und
 * die Sichtbinder.
 */
final class Huelle {

    private Huelle() {
    }

    private static final int INNEN = 9;
    private static final int EG_OBEN = 3;

    /** Fensterfelder der Längswände. */
    private static final int FENSTER_UNTEN = 2;
    private static final int FENSTER_OBEN = 3;
    private static final int FENSTER_VON = 13;
    private static final int FENSTER_BIS = 27;

    /** Fensterbänder der Giebel. */
    private static final int BAND_HOEHE = 3;
    private static final int BAND_FELD = 3;
    private static final int BAND_HALB = 6;
    private static final int VORDACH_HALB = 5;

    /** Öffnung im hinteren Giebel und Breite des Glasvorbaus. */
    private static final int OEFFNUNG_VON = -2;
    private static final int OEFFNUNG_BIS = 3;
    private static final int VORBAU_VON = -3;
    private static final int VORBAU_BIS = 4;
    private static final int STREBEN = 2;

    /**
     * Order matters where steps share blocks. The interior air comes first so that every later
     * step writes over it. The ceiling runs after both gables, so at rows 1 and 29 its block
     * replaces the plaster that innenschicht puts at y = decke(x).
     */
    static void bauen(HallenPlan plan) {
        luftInnen(plan);
        boden(plan);
        laengswaende(plan);
        vordergiebel(plan);
        vordach(plan);
        hintererGiebel(plan);
        glasvorbau(plan);
        dach(plan);
        innendecke(plan);
        binder(plan);
    }

    /** Der Luftraum im Inneren bis unter die Decke. */
    private static void luftInnen(HallenPlan plan) {
        // Air stops one below decke(x), which is the row innendecke fills. Rows 0 and 30 are left
        // to the gables.
        for (int x = -INNEN; x <= INNEN; x++) {
            plan.luft(x, x, 0, Hallenmasse.decke(x) - 1, 1, 29);
        }
    }

    /** Die Terrakottafliesen der Halle, umrahmt von Klinker. */
    private static void boden(HallenPlan plan) {
        int halb = 10;
        int hinten = 30;
        for (int x = -halb; x <= halb; x++) {
            for (int r = 0; r <= hinten; r++) {
                boolean wand = Math.abs(x) == halb || r == 0 || r == hinten;
                plan.setze(x, -1, r, wand ? Bauteile.KLINKER : Bauteile.TERRAKOTTA_FLIESEN);
            }
        }
        // Die Öffnung im hinteren Giebel wird gefliest, der Glasvorbau davor
        // bekommt Klinker.
        plan.fuelle(OEFFNUNG_VON, OEFFNUNG_BIS, -1, -1, hinten, hinten, Bauteile.TERRAKOTTA_FLIESEN);
        // Row 31 belongs to the glass porch. Its floor spans x -3..4 as in glasvorbau, one block
        // wider on each side than the opening at x -2..3.
        plan.fuelle(VORBAU_VON, VORBAU_BIS, -1, -1, 31, 31, Bauteile.KLINKER);
    }

    /**
     * Die Längswände in Klinker, mit Glas in den Fensterfeldern zwischen den
     * Bindern.
     */
    private static void laengswaende(HallenPlan plan) {
        for (int seite : new int[] {-1, 1}) {
            int x = seite * 10;
            plan.fuelle(x, x, 0, 4, 1, 29, Bauteile.KLINKER);
            // Auf der linken Seite beginnen die Fenster weiter hinten.
            int von = seite < 0 ? Huelle.FENSTER_VON + (VORDACH_HALB + 3) : Huelle.FENSTER_VON;
            for (int r = von; r <= Huelle.FENSTER_BIS; r++) {
                // Binder rows keep their Klinker between the panes.
                if (Hallenmasse.binder(r)) {
                    continue;
                }
                plan.fuelle(x, x, FENSTER_UNTEN, FENSTER_OBEN, r, r, Bauteile.GLASWAND);
            }
        }
    }

    /** Der vordere Giebel mit dem Eingang. */
    private static void vordergiebel(HallenPlan plan) {
        int r = 0;
        ecken(plan, r);
        plan.fuelle(-9, -4, 0, BAND_HOEHE, r, r, Bauteile.STUELPSCHALUNG);
        plan.fuelle(4, 9, 0, BAND_HOEHE, r, r, Bauteile.STUELPSCHALUNG);
        for (int x : new int[] {-3, -1, 2, 3}) {
            plan.fuelle(x, x, 0, BAND_HOEHE, r, r, senkrecht(Bauteile.RAHMENHOLZ));
        }
        plan.fuelle(-2, -2, 0, BAND_HOEHE, r, r, Bauteile.GLASWAND);
        glasDoppeltuer(plan, r);

        // Über dem Erdgeschoss ein Riegel, darüber das Fensterband des Giebels.
        int band = BAND_HOEHE + 2;
        plan.fuelle(-9, 9, 4, 4, r, r, quer(Bauteile.FASSADENBALKEN));
        fensterband(plan, r, band);
        // Innenseite verputzt, das Fensterband bleibt frei.
        innenschicht(plan, r + 1, band);
    }

    /** Das Vordach über dem Eingang mit Schriftzug, Adler, Leuchten und Festschild. */
    private static void vordach(HallenPlan plan) {
        int y = 4;
        // This clears y 0..3 under the canopy beam in rows -2 and -1, in front of the entrance
        // gable at row 0.
        plan.luft(-VORDACH_HALB, VORDACH_HALB, 0, y - 1, -2, -1);
        plan.fuelle(-VORDACH_HALB, VORDACH_HALB, y, y, -2, -1, quer(Bauteile.FASSADENBALKEN));
        // Der Schriftzug besteht aus Teilen, von links nach rechts durchgezählt.
        BlockState schrift = Bauteile.blick(Bauteile.HALLENSCHRIFTZUG, Direction.SOUTH);
        for (int x = -VORDACH_HALB; x <= VORDACH_HALB; x++) {
            // teil runs from 0 to 10, left to right, one value per block across the 11-block
            // canopy.
            plan.setze(x, y + 1, -2, Bauteile.zahl(schrift, "teil", x + VORDACH_HALB));
        }
        plan.setze(0, 6, -1, Bauteile.blick(Bauteile.HALLENADLER, Direction.SOUTH));
        plan.setze(-3, y - 1, -1, Bauteile.DECKENLEUCHTE);
        plan.setze(3, y - 1, -1, Bauteile.DECKENLEUCHTE);
        plan.setze(4, 0, -1, Bauteile.blick(Bauteile.FESTSCHILD, Direction.SOUTH));
    }

    /** Der hintere Giebel: Klinker mit Fenstern und der Öffnung zum Glasvorbau. */
    private static void hintererGiebel(HallenPlan plan) {
        int r = 30;
        ecken(plan, r);
        plan.fuelle(-INNEN, INNEN, 0, 4, r, r, Bauteile.KLINKER);
        plan.fuelle(-8, -5, 1, 3, r, r, Bauteile.GLASWAND);
        plan.fuelle(6, 9, 1, 3, r, r, Bauteile.GLASWAND);
        // The opening is cleared after the Klinker fill of the same row. Only y 0..3 opens, and
        // the Klinker at y 4 stays as a lintel.
        plan.luft(OEFFNUNG_VON, OEFFNUNG_BIS, 0, 3, r, r);
        plan.fuelle(-INNEN, INNEN, 5, 5, r, r, quer(Bauteile.FASSADENBALKEN));
        // This band starts one higher than the front one because the beam here sits at y 5: glass
        // at y 6..8, cross member at y 9. innenschicht uses the same start so its free slot lines
        // up.
        fensterband(plan, r, 6);
        innenschicht(plan, r - 1, 6);
    }

    /** Der Glasvorbau vor dem hinteren Giebel mit einer zweiten Glastür. */
    private static void glasvorbau(HallenPlan plan) {
        int r = 31;
        for (int x : new int[] {-3, -1, 2, 4}) {
            plan.fuelle(x, x, 0, 3, r, r, senkrecht(Bauteile.RAHMENHOLZ));
        }
        plan.fuelle(-2, -2, 0, 3, r, r, Bauteile.GLASWAND);
        plan.fuelle(3, 3, 0, 3, r, r, Bauteile.GLASWAND);
        glasDoppeltuer(plan, r);
        plan.fuelle(VORBAU_VON, VORBAU_BIS, 4, 4, r, r, quer(Bauteile.FASSADENBALKEN));
    }

    /** Das Satteldach: der First in Ziegeln, die Flanken in Ziegeltreppen. */
    private static void dach(HallenPlan plan) {
        int rand = 12;
        for (int x = -rand; x <= rand; x++) {
            int y = Hallenmasse.dach(x);
            BlockState s;
            if (x == 0) {
                s = Bauteile.DACHZIEGEL;
            } else {
                // The facing mirrors at the ridge: EAST for x < 0, WEST for x > 0. x = 0 gets the
                // full ridge block.
                Direction oben = x < 0 ? Direction.EAST : Direction.WEST;
                s = Bauteile.treppe(Bauteile.DACHZIEGEL_TREPPE, oben);
            }
            plan.fuelle(x, x, y, y, -1, 31, s);
        }
    }

    /** Die Innendecke aus Profilholz, an den Schrägen als umgedrehte Treppen. */
    private static void innendecke(HallenPlan plan) {
        for (int x = -INNEN; x <= INNEN; x++) {
            int y = Hallenmasse.decke(x);
            BlockState s = x == 0
                    ? Bauteile.PROFILHOLZ
                    : Bauteile.oben(Bauteile.blick(Bauteile.PROFILHOLZ_TREPPE, x < 0 ? Direction.WEST : Direction.EAST));
            plan.fuelle(x, x, y, y, 1, 29, s);
        }
    }

    /**
     * Sichtbinder an den Binderreihen: Zugbalken, Mittelpfosten mit Fuß und
     * schräge Streben.
     */
    private static void binder(HallenPlan plan) {
        int zug = 7;
        int oben = Hallenmasse.decke(0) - 1;
        // The tie beam reaches as far to each side as the post rises above it, so a higher ceiling
        // at x = 0 widens the beam.
        int halb = oben - zug;
        BlockState balken = quer(Bauteile.DACHSTREBE);
        BlockState pfosten = senkrecht(Bauteile.DACHSTREBE);
        BlockState linksHoch = Bauteile.blick(Bauteile.DACHSTREBE_SCHRAEG, Direction.EAST);
        BlockState rechtsHoch = Bauteile.blick(Bauteile.DACHSTREBE_SCHRAEG, Direction.WEST);

        for (int r : Hallenmasse.BINDER) {
            plan.fuelle(-halb, halb, zug, zug, r, r, balken);
            // The post foot sits on the beam at y 8, and the plain post continues from y 9 up to
            // oben.
            plan.setze(0, zug + 1, r, pfosten.setValue(StrebeBlock.FUSS, true));
            plan.fuelle(0, 0, zug + 2, oben, r, r, pfosten);
            // Die schrägen Streben steigen vom Zugbalken zur Mitte an.
            for (int a = 1; a < VORDACH_HALB - 1; a += 2) {
                int y = zug + VORDACH_HALB - 1 - a;
                plan.setze(-a, y, r, linksHoch);
                plan.setze(a, y, r, rechtsHoch);
            }
        }
    }

    // --- Helfer ---------------------------------------------------------

    private static void ecken(HallenPlan plan, int r) {
        int halb = 10;
        plan.fuelle(-halb, -halb, 0, 4, r, r, Bauteile.KLINKER);
        plan.fuelle(halb, halb, 0, 4, r, r, Bauteile.KLINKER);
    }

    /** Die beiden Flügel der Glastür, darüber ein Riegel und Glas. */
    private static void glasDoppeltuer(HallenPlan plan, int r) {
        plan.tuer(0, 0, r, Bauteile.GLASTUER, Direction.NORTH, DoorHingeSide.LEFT);
        plan.tuer(1, 0, r, Bauteile.GLASTUER, Direction.NORTH, DoorHingeSide.RIGHT);
        plan.fuelle(0, 1, 2, 2, r, r, quer(Bauteile.RAHMENHOLZ));
        plan.fuelle(0, 1, 3, 3, r, r, Bauteile.GLASWAND);
    }

    /**
     * Ein Fensterband im Giebel: Glas, jeder dritte Block ein Pfosten,
     * darüber ein Riegel und bis unter die Decke Schalung mit Mittelpfosten.
     */
    private static void fensterband(HallenPlan plan, int r, int unten) {
        // With unten = 5 the glass fills y 5..7, the cross member sits at y 8, and cladding runs
        // up to and including decke(x).
        int oben = unten + BAND_FELD - 1;
        BlockState pfosten = senkrecht(Bauteile.FASSADENBALKEN);
        BlockState riegel = quer(Bauteile.FASSADENBALKEN);
        for (int x = -INNEN; x <= INNEN; x++) {
            int a = Math.abs(x);
            for (int y = unten; y <= Hallenmasse.decke(x); y++) {
                BlockState s;
                if (y <= oben && a <= BAND_HALB) {
                    // a % 3 == 0 puts posts at x = 0, ±3 and ±6, so with BAND_HALB = 6 both ends
                    // of the band close on a post.
                    s = a % 3 == 0 ? pfosten : Bauteile.GLASWAND;
                } else if (y == oben + 1) {
                    s = riegel;
                } else if (x == 0) {
                    // Mittelpfosten bis unter die Decke.
                    s = pfosten;
                } else {
                    s = Bauteile.STUELPSCHALUNG;
                }
                plan.setze(x, y, r, s);
            }
        }
    }

    /** Die verputzte Innenseite eines Giebels, mit dem Fensterband darin. */
    private static void innenschicht(HallenPlan plan, int r, int nische) {
        for (int x = -INNEN; x <= INNEN; x++) {
            for (int y = 5; y <= Hallenmasse.decke(x); y++) {
                // Plaster always starts at y 5. With nische 6 at the rear, y 5 stays plaster and y
                // 6..8 open behind the glass.
                boolean frei = Math.abs(x) <= BAND_HALB && y >= nische && y < nische + BAND_FELD;
                plan.setze(x, y, r, frei ? Bauteile.luft() : Bauteile.WEISSER_PUTZ);
            }
        }
    }

    private static BlockState quer(BlockState s) {
        return Bauteile.achse(s, Direction.Axis.X);
    }

    private static BlockState senkrecht(BlockState s) {
        return Bauteile.achse(s, Direction.Axis.Y);
    }
}
