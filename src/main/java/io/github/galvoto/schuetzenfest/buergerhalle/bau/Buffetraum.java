package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * Der Buffetraum: ein Anbau an der Seitenwand der Halle, außen Klinker mit
 * Fachwerkgiebel und Satteldach, innen gefliest, mit Buffet, Tafel,
 * Stehtischen und einer Glastür zum Saal.
 */
final class Buffetraum {

    /*
     * Bezugspunkte im Plan: die Außenwand des Anbaus und die Wand der Halle,
     * an die er anschließt.
     */
    private static final int    AUSSEN        = -20;
    private static final int    HALLENWAND    = -10;

    /**
     * The interior lies strictly between the two walls, from -19 to -11. The outer wall at -20 and
     * the hall wall at -10 stay outside every interior fill.
     */
    private static final int    INNEN_VON     = HALLENWAND - 9;
    private static final int    INNEN_BIS     = HALLENWAND - 1;

    private static final int            VON                   = 8;
    private static final int            BIS                   = 20;
    /**
     * Ridge row: (8 + 20) / 2 = 14. The door, the gable post, the windows and the furniture are
     * placed relative to it, so changing VON or BIS moves them along.
     */
    private static final int    FIRST_R               = (VON + BIS) / 2;
    /** Oberste Reihe der Klinkerwände. */
    private static final int    WAND_OBEN             = 4;

    // --- Dach --------------------------------------------------------------

    /** Dachüberstand vor der Giebelwand. */
    private static final int            ORTGANG = AUSSEN - 1;

    /**
     * The roof runs two rows past each side wall, over rows 6 to 22. dach() clears the hall roof
     * only in these overhang rows.
     */
    private static final int    DACH_VON              = VON - 2;
    private static final int    DACH_BIS              = BIS + 2;

    // --- Wand --------------------------------------------------------------

    private static final int    FENSTER_UNTEN   = 1;
    /**
     * FENSTER_OBEN also tops the door posts. The gable windows span rows 10 to 12 and 16 to 18,
     * which leaves 13 and 15 for the posts and 14 for the door.
     */
    private static final int    FENSTER_OBEN    = 3;
    /** Fenster in der Giebelwand, je eines zu beiden Seiten der Tür. */
    private static final int[][]GIEBELFENSTER   = {{FIRST_R - 4, FIRST_R - 2}, {FIRST_R + 2, FIRST_R + 4}};
    /** Fenster in den beiden Traufwänden. */
    private static final int[][]TRAUFFENSTER   = {{-18, -16},   {-14, -12}};

    /**
     * This is the pillar between the side windows at -18..-16 and -14..-12. The wall lamps and the
     * fire extinguisher hang here.
     */
    private static final int PFEILER_X                = -15;
    /** Fenster im Giebelfeld neben dem Mittelpfosten. */
    private static final int FELDFENSTER_UNTEN        = 6;
    private static final int FELDFENSTER_OBEN         = 7;
    /**
     * The door leaves stand at rows 17 and 18 with posts at 16 and 19, all inside the interior
     * rows 9 to 19.
     */
    private static final int SAALTUER                 = BIS - 3;

    // --- Einrichtung -------------------------------------------------------

    /** Buffet an der Außenwand. */
    private static final int    BUFFET_X              = AUSSEN + 2;
    private static final int    BUFFET_VON            = FIRST_R - 4;
    private static final int    BUFFET_BIS            = FIRST_R + 2;
    /** Tafel und Stühle mittig, parallel zum Buffet. */
    private static final int    TAFEL_X               = BUFFET_X + 4;
    /**
     * The table stands at x = -14, with chairs at -15 and -13, over rows 10 to 15. The buffet at x
     * = -18 runs over rows 10 to 16, and the field kitchen stands at row 18.
     */
    private static final int    TAFEL_VON             = FIRST_R - 4;
    private static final int    TAFEL_BIS             = FIRST_R + 1;
    /** Stehtische an der Hallenwand. */
    private static final int[]  STEHTISCHE            = {FIRST_R - 3, FIRST_R + 0};
    /** Kugelleuchten über der Tafel: Breitenlage und Höhe. */
    private static final int[][]KUGELN                = {
            {TAFEL_X - 3, 6},
            {TAFEL_X,     5},
            {TAFEL_X + 3, 7}
    };

    private Buffetraum() {}

    /**
     * Order matters because the last write to a cell wins. The interior is aired before the walls
     * go up, and the ceiling overwrites the top of the gable plaster. Doors, furniture and lights
     * come last so that nothing covers them.
     */
    static void bauen(HallenPlan plan) {
        boden(plan);
        luftInnen(plan);
        waende(plan);
        giebelfeld(plan);
        abschluss(plan);
        dach(plan);
        innendecke(plan);
        saaltuer(plan);
        einrichtung(plan);
        licht(plan);
    }

    // =======================================================================

    /** Klinker unter den Wänden, innen Terrakottafliesen. */
    private static void boden(HallenPlan plan) {
        // The clinker covers x -20 to -11 and rows 8 to 20. The tiles then replace everything
        // except the outer wall line and rows 8 and 20.
        plan.fuelle(AUSSEN, INNEN_BIS, -1, -1,
                VON, BIS, Bauteile.KLINKER);
        plan.fuelle(INNEN_VON, INNEN_BIS, -1, -1,
                VON + 1, BIS - 1, Bauteile.TERRAKOTTA_FLIESEN);
    }

    private static void luftInnen(HallenPlan plan) {
        // This clears up to two below each row's roof height. The row just above that is the
        // ceiling set by innendecke.
        for (int r = VON + 1; r <= BIS - 1; r++) {
            plan.luft(INNEN_VON, INNEN_BIS,
                    0, Hallenmasse.anbauDach(r) - 2, r, r);
        }
    }

    /**
     * Giebelwand und Traufwände aus Klinker mit Fenstern; in der Mitte der
     * Giebelwand eine Holztür zwischen zwei Pfosten.
     */
    private static void waende(HallenPlan plan) {
        plan.fuelle(AUSSEN, AUSSEN, 0, WAND_OBEN, VON, BIS,
                Bauteile.KLINKER);

        for (int r : new int[]{VON, BIS}) {
            plan.fuelle(AUSSEN, INNEN_BIS, 0, WAND_OBEN, r, r,
                    Bauteile.KLINKER);
            for (int[] f : TRAUFFENSTER) {
                plan.fuelle(f[0], f[1], FENSTER_UNTEN, FENSTER_OBEN, r, r,
                        Bauteile.GLASWAND);
            }
        }
        for (int[] f : GIEBELFENSTER) {
            plan.fuelle(AUSSEN, AUSSEN, FENSTER_UNTEN, FENSTER_OBEN, f[0], f[1],
                    Bauteile.GLASWAND);
        }
        // The posts rise to y = 3, one above the upper door half. The lintel at y = 2 sits between
        // them, directly over the door.
        plan.fuelle(AUSSEN, AUSSEN, 0, FENSTER_OBEN,
                FIRST_R - 1, FIRST_R - 1, senkrecht(Bauteile.RAHMENHOLZ));
        plan.fuelle(AUSSEN, AUSSEN, 0, FENSTER_OBEN,
                FIRST_R + 1, FIRST_R + 1, senkrecht(Bauteile.RAHMENHOLZ));

        // Tür in der Giebelwand; davor bleibt der Weg frei.
        plan.tuer(AUSSEN, 0, FIRST_R,
                Bauteile.HOLZTUER, Direction.WEST, DoorHingeSide.LEFT);
        plan.setze(AUSSEN, 2, FIRST_R,
                laengs(Bauteile.RAHMENHOLZ));
        // This covers the eave line x = -21 and one more column beyond it, two blocks high like
        // the door.
        plan.luft(ORTGANG - 1, ORTGANG,
                0, 1, FIRST_R, FIRST_R);
    }

    /**
     * Das Giebelfeld über der Giebelwand: außen Fachwerk mit Stülpschalung und
     * zwei Fenstern neben dem Mittelpfosten, innen Putz.
     */
    private static void giebelfeld(HallenPlan plan) {
        for (int r = VON + 1; r <= BIS - 1; r++) {
            for (int y = WAND_OBEN + 1; y <= Hallenmasse.anbauDach(r) - 1; y++) {
                // Windows sit only in rows 13 and 15, beside the centre post at 14, at heights 6
                // and 7. The sill row at WAND_OBEN + 1 wins over both post and window, and the
                // post wins over a window.
                boolean fenster = Math.abs(r - FIRST_R) == 1
                        && y >= FELDFENSTER_UNTEN && y <= FELDFENSTER_OBEN;
                BlockState s;
                if (y == WAND_OBEN + 1) {
                    s = laengs(Bauteile.FASSADENBALKEN);
                } else if (r == FIRST_R) {
                    s = senkrecht(Bauteile.FASSADENBALKEN);
                } else if (fenster) {
                    s = Bauteile.GLASWAND;
                } else {
                    s = Bauteile.STUELPSCHALUNG;
                }
                plan.setze(AUSSEN, y, r, s);
                // Inside, a window cell stays air so the glass is not covered from within.
                plan.setze(INNEN_VON, y, r, fenster ? Bauteile.luft() : Bauteile.WEISSER_PUTZ);
            }
        }
    }

    /** Putz an der Hallenwand oberhalb der Wandhöhe bis unter die Decke des Anbaus. */
    private static void abschluss(HallenPlan plan) {
        for (int r = VON + 1; r <= BIS - 1; r++) {
            plan.fuelle(HALLENWAND, HALLENWAND, WAND_OBEN + 1, Hallenmasse.anbauDach(r) - 1, r, r,
                    Bauteile.WEISSER_PUTZ);
        }
    }

    /**
     * Satteldach mit dem First über der Mitte. Wo es über die Traufwände
     * hinausragt, wird die Dachhaut der Halle darunter freigeräumt.
     */
    private static void dach(HallenPlan plan) {
        // The hall roof is cleared starting from x = -12.
        int rand = HALLENWAND - 2;
        for (int r = DACH_VON; r <= DACH_BIS; r++) {
            int h = Hallenmasse.anbauDach(r);
            // kehle is the row's roof height minus 15; for example, height 6 gives x = -9. The
            // tiles run from the verge at -21 to that x, and fuelle accepts either order.
            int kehle = kehle(h);
            BlockState s = r == FIRST_R
                    ? Bauteile.DACHZIEGEL
                    : Bauteile.treppe(Bauteile.DACHZIEGEL_TREPPE,
                            r < FIRST_R ? Direction.NORTH : Direction.SOUTH);
            plan.fuelle(ORTGANG, kehle, h, h, r, r, s);

            // Only the overhang rows 6, 7, 21 and 22 clear the hall roof, one cell per x at the
            // hall roof's height.
            if (r < VON || r > BIS) {
                for (int x = rand; x < kehle; x++) {
                    plan.setze(x, Hallenmasse.dach(x), r, Bauteile.luft());
                }
            }
        }
    }

    /** Profilholz an der Dachuntersicht. */
    private static void innendecke(HallenPlan plan) {
        for (int r = VON + 1; r <= BIS - 1; r++) {
            // These stairs are upside down and face the opposite way to the roof tiles in the same
            // row.
            BlockState s = r == FIRST_R
                    ? Bauteile.PROFILHOLZ
                    : Bauteile.oben(Bauteile.blick(Bauteile.PROFILHOLZ_TREPPE,
                            r < FIRST_R ? Direction.SOUTH : Direction.NORTH));
            // This sits one below the roof, directly above the space aired by luftInnen.
            int y = Hallenmasse.anbauDach(r) - 1;
            plan.fuelle(INNEN_VON, INNEN_BIS, y, y, r, r, s);
        }
    }

    /**
     * Doppelte Glastür zum Saal zwischen zwei Pfosten, mit Glas und Riegel
     * darüber; Notausgangsschilder über dieser Tür und über der Tür im Giebel.
     */
    private static void saaltuer(HallenPlan plan) {
        int x = HALLENWAND;
        BlockState pfosten = senkrecht(Bauteile.RAHMENHOLZ);
        plan.fuelle(x, x, 0, FENSTER_OBEN,
                SAALTUER - 1, SAALTUER - 1, pfosten);
        plan.fuelle(x, x, 0, FENSTER_OBEN,
                SAALTUER + 2, SAALTUER + 2, pfosten);
        plan.tuer(x, 0, SAALTUER,
                Bauteile.GLASTUER, Direction.WEST, DoorHingeSide.LEFT);
        // Opposite hinges on the two leaves make them a pair that meets in the middle.
        plan.tuer(x, 0, SAALTUER + 1,
                Bauteile.GLASTUER, Direction.WEST, DoorHingeSide.RIGHT);
        // WAND_OBEN - 2 is 2, so the glass fills only y = 2, and the rail at y = 3 closes the
        // opening.
        plan.fuelle(x, x, 2, WAND_OBEN - 2,
                SAALTUER, SAALTUER + 1, Bauteile.GLASWAND);
        plan.fuelle(x, x, WAND_OBEN - 1, WAND_OBEN - 1, SAALTUER, SAALTUER + 1,
                laengs(Bauteile.RAHMENHOLZ));

        BlockState notausgang = Bauteile.blick(Bauteile.NOTAUSGANG, Direction.EAST);
        // x + 1 lies on the hall side, so this sign faces into the hall. The second sign hangs
        // inside above the gable door.
        plan.setze(x + 1, WAND_OBEN - 1, SAALTUER, notausgang);
        plan.setze(INNEN_VON, WAND_OBEN - 1, FIRST_R, notausgang);
    }

    /**
     * Einrichtung: Buffet an der Außenwand und eine Gulaschkanone, mittig die
     * Tafel mit Stühlen, Stehtische an der Hallenwand und ein Feuerlöscher.
     */
    private static void einrichtung(HallenPlan plan) {
        BlockState buffet = Bauteile.blick(Bauteile.BUFFETTISCH, Direction.EAST);
        for (int r = BUFFET_VON; r <= BUFFET_BIS; r++) {
            // The motif cycles along the buffet: rows 10 to 16 get 0, 1, 2, 0, 1, 2, 0.
            plan.setze(BUFFET_X, 0, r,
                    Bauteile.zahl(buffet, "motiv", (r - BUFFET_VON) % 3));
        }
        // Hinter dem Buffet bleibt eine Lücke frei.
        plan.luft(INNEN_VON, INNEN_VON,
                0, 1, FIRST_R - 2, FIRST_R - 2);
        plan.setze(BUFFET_X, 0, BUFFET_BIS + 2,
                Bauteile.blick(Bauteile.GULASCHKANONE, Direction.EAST));

        BlockState tafel = Bauteile.blick(Bauteile.TAFEL, Direction.NORTH);
        BlockState stuhlLinks = Bauteile.blick(Bauteile.STUHL, Direction.EAST);
        BlockState stuhlRechts = Bauteile.blick(Bauteile.STUHL, Direction.WEST);
        for (int r = TAFEL_VON; r <= TAFEL_BIS; r++) {
            plan.setze(TAFEL_X, 0, r, tafel);
            plan.setze(TAFEL_X - 1, 0, r, stuhlLinks);
            plan.setze(TAFEL_X + 1, 0, r, stuhlRechts);
        }

        for (int r : STEHTISCHE) {
            plan.setze(INNEN_BIS, 0, r, Bauteile.STEHTISCH_HUSSE);
        }

        plan.setze(PFEILER_X, 1, BIS - 1,
                Bauteile.blick(Bauteile.FEUERLOESCHER, Direction.SOUTH));
    }

    /**
     * Licht. Kugelleuchten an Ketten unter der Decke über der Tafel, dazu
     * Wandleuchten.
     */
    private static void licht(HallenPlan plan) {
        // This is the top of the interior air. The lamp heights must stay below it, because fuelle
        // swaps reversed bounds and the chain would then overwrite the lamp.
        int kette = Hallenmasse.anbauDach(FIRST_R) - 2;
        for (int[] k : KUGELN) {
            plan.setze(k[0], k[1], FIRST_R, Bauteile.KUGELLEUCHTE);
            plan.fuelle(k[0], k[0], k[1] + 1, kette, FIRST_R, FIRST_R,
                    senkrecht(Bauteile.KETTE));
        }

        int y = FENSTER_OBEN;
        plan.setze(PFEILER_X, y, VON + 1, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.NORTH));
        plan.setze(PFEILER_X, y, BIS - 1, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.SOUTH));
        plan.setze(INNEN_VON, y, VON + 1, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.EAST));
        plan.setze(INNEN_VON, y, BIS - 1, Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.EAST));
        // This lamp hangs on the hall wall over the standing table at row 11, facing into the
        // room.
        plan.setze(INNEN_BIS, y, STEHTISCHE[0],
                Bauteile.blick(Bauteile.WANDLEUCHTE, Direction.WEST));
    }

    /** Tiefster Punkt der Kehle zwischen Wand und Ortgang, lokal. */
    private static int kehle(int anbauDach) {
        return anbauDach - 15;
    }

    /** Stellt einen Block mit Achse in die Senkrechte. */
    private static BlockState senkrecht(BlockState s) {
        return Bauteile.achse(s, net.minecraft.core.Direction.Axis.Y);
    }

    /** Richtet einen Block mit Achse längs der Tiefe aus. */
    private static BlockState laengs(BlockState s) {
        return Bauteile.achse(s, net.minecraft.core.Direction.Axis.Z);
    }
}
