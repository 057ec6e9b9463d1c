package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Garten hinter der Halle: Rasen, eine Terrasse mit Plattenweg zum Tor,
 * Blumenbeete, eine Azaleenhecke, eine Fichte und ringsum ein Zaun mit
 * Laternen.
 */
final class Garten {

    /**
     * The garden covers rows 31 to 38 and columns -13 to 13.
     */
    private static final int    VON           = 31;
    private static final int    BIS           = VON + 7;
    private static final int    HALB          = 13;

    /** Vorbau der Halle, der in die erste Gartenreihe ragt. */
    private static final int    VORBAU_VON    = -3;
    private static final int    VORBAU_BIS    = 4;
    private static final int    RAEUMEN_BIS   = 10;
    /** Terrasse vor dem Vorbau. */
    private static final int    TERRASSE_VON  = VORBAU_VON - 1;
    private static final int    TERRASSE_BIS  = VORBAU_BIS + 1;
    private static final int    TERRASSE_TIEFE = 2;
    /** Der Weg führt zum Tor in der hinteren Zaunseite. */
    private static final int    TOR           = 0;

    /**
     * The beds lie at x -9..-5 and 6..9 in row 31. The gap from -4 to 5 sits in front of the porch
     * at -3..4.
     */
    private static final int    BEET_AUSSEN   = HALB - 4;
    private static final int    BEET_LINKS_INNEN  = VORBAU_VON - 2;
    private static final int    BEET_RECHTS_INNEN = VORBAU_BIS + 2;
    private static final String[] BLUMEN      = {
            "red_tulip", "oxeye_daisy", "pink_tulip", "poppy", "allium"
    };

    /** Azaleenhecke an der linken Seite. */
    private static final int    STRAUCH_X     = -(HALB - 2);
    private static final int    STRAUCH_VON   = VON + 1;
    private static final int    STRAUCH_BIS   = VON + 5;

    /** Eine Fichte in der rechten hinteren Hälfte. */
    private static final int    TANNE_X       = HALB - 4;
    private static final int    TANNE_R       = VON + 4;
    private static final int    STAMM_OBEN    = 7;

    /** Krone je Schicht über dem Boden: Radius und Grenze der Raute. */
    private static final int[][]KRONE         = {
            {2, 3}, {2, 3}, {1, 2}, {2, 2}, {1, 2}, {1, 1}, {1, 1}, {0, 0}
    };

    private Garten() {}

    static void bauen(HallenPlan plan) {
        raeumen(plan);
        terrasseUndWeg(plan);
        beete(plan);
        straeucher(plan);
        tanne(plan);
        zaun(plan);
    }

    /**
     * Row 31 in front of the porch is not garden, so it is never cleared or turfed.
     */
    private static boolean imGarten(int x, int r) {
        boolean vorbau = r == VON && x >= VORBAU_VON && x <= VORBAU_BIS;
        return Math.abs(x) <= HALB && r >= VON && r <= BIS && !vorbau;
    }

    /** Räumt den Garten frei und legt Rasen, ohne schon geplante Blöcke zu überschreiben. */
    private static void raeumen(HallenPlan plan) {
        for (int x = -HALB; x <= HALB; x++) {
            for (int r = VON; r <= BIS; r++) {
                if (!imGarten(x, r)) {
                    continue;
                }
                for (int y = 0; y <= RAEUMEN_BIS; y++) {
                    // hat is also true for cells already set to air, so those stay untouched as
                    // well.
                    if (!plan.hat(x, y, r)) {
                        plan.setze(x, y, r, Bauteile.luft());
                    }
                }
                if (!plan.hat(x, -1, r)) {
                    plan.setze(x, -1, r, Bauteile.GRAS);
                }
            }
        }
    }

    /** Die Terrasse vor dem Vorbau und der schmale Weg dahinter zum Tor. */
    private static void terrasseUndWeg(HallenPlan plan) {
        BlockState platten = Blocks.SMOOTH_STONE.defaultBlockState();
        // This runs after raeumen, so the slabs replace the grass. The terrace covers rows 32 and
        // 33. The path at x 0..1 runs from row 34 to 37 and meets the gate in row 38.
        plan.fuelle(TERRASSE_VON, TERRASSE_BIS, -1, -1,
                VON + 1, VON + TERRASSE_TIEFE, platten);
        plan.fuelle(TOR, TOR + 1, -1, -1,
                VON + TERRASSE_TIEFE + 1, BIS - 1, platten);
    }

    /** Ein Streifen Erde mit Blumen links und rechts des Vorbaus. */
    private static void beete(HallenPlan plan) {
        BlockState erde = Blocks.PODZOL.defaultBlockState();
        for (int x = -BEET_AUSSEN; x <= BEET_AUSSEN; x++) {
            if (x > BEET_LINKS_INNEN && x < BEET_RECHTS_INNEN) {
                continue;
            }
            // |2x - 1| / 2 mirrors around the midpoint of x = 0 and 1, so x and 1 - x get the same
            // flower. For example, -5 and 6 both give 5, which selects the first name.
            int abstand = Math.abs(2 * x - 1) / 2;
            plan.setze(x, -1, VON, erde);
            plan.setze(x, 0, VON, Bauteile.mc(BLUMEN[abstand % BLUMEN.length], Blocks.POPPY));
        }
    }

    /** Eine Azaleenhecke, grün und blühend im Wechsel. */
    private static void straeucher(HallenPlan plan) {
        BlockState gruen = Bauteile.laub(Blocks.AZALEA_LEAVES);
        BlockState bluehend = Bauteile.laub(Bauteile.mc("flowering_azalea_leaves",
                Blocks.AZALEA_LEAVES).getBlock());
        for (int r = STRAUCH_VON; r <= STRAUCH_BIS; r++) {
            // Rows 32, 34 and 36 stand two high, green under flowering. Rows 33 and 35 hold one
            // flowering block.
            boolean hoch = (r - STRAUCH_VON) % 2 == 0;
            plan.setze(STRAUCH_X, 0, r, hoch ? gruen : bluehend);
            if (hoch) {
                plan.setze(STRAUCH_X, 1, r, bluehend);
            }
        }
    }

    private static void tanne(HallenPlan plan) {
        BlockState nadeln = Bauteile.laub(Bauteile.mc("spruce_leaves",
                Blocks.OAK_LEAVES).getBlock());

        // Layer i sits at y = i + 1. Radius 2 with limit 3 gives a 5 by 5 square without corners;
        // 1 with 2 gives a full 3 by 3; 1 with 1 gives a cross of five.
        for (int i = 0; i < KRONE.length; i++) {
            int radius = KRONE[i][0];
            int grenze = KRONE[i][1];
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dr = -radius; dr <= radius; dr++) {
                    // Raute statt Quadrat.
                    if (Math.abs(dx) + Math.abs(dr) > grenze) {
                        continue;
                    }
                    plan.setze(TANNE_X + dx, i + 1, TANNE_R + dr, nadeln);
                }
            }
        }
        // The trunk is set after the crown, so it replaces the centre leaves up to y = 7. Only the
        // tip at y = 8 remains needles.
        plan.fuelle(TANNE_X, TANNE_X, 0, STAMM_OBEN, TANNE_R, TANNE_R,
                Blocks.SPRUCE_LOG.defaultBlockState());
    }

    /** Ringsum ein niedriger Zaun mit einem Tor in der Rückseite und Laternen an Ecken und Tor. */
    private static void zaun(HallenPlan plan) {
        BlockState zaun = Blocks.SPRUCE_FENCE.defaultBlockState();
        int ecke = 10;

        // The front fences end at x = ±10, which leaves -9..9 open for the beds and the porch.
        plan.fuelle(-HALB, -ecke, 0, 0, VON, VON, zaun);
        plan.fuelle(ecke, HALB, 0, 0, VON, VON, zaun);
        plan.fuelle(-HALB, -HALB, 0, 0, VON, BIS, zaun);
        plan.fuelle(HALB, HALB, 0, 0, VON, BIS, zaun);
        plan.fuelle(-HALB, HALB, 0, 0, BIS, BIS, zaun);

        BlockState gatter = Bauteile.blick(Bauteile.mc("spruce_fence_gate",
                Blocks.SPRUCE_FENCE), Direction.NORTH);
        // The gate comes after the back fence, so it replaces the fence at x 0 and 1, in line with
        // the path.
        plan.fuelle(TOR, TOR + 1, 0, 0, BIS, BIS, gatter);

        BlockState laterne = Blocks.LANTERN.defaultBlockState();
        for (int x : new int[]{-HALB, HALB}) {
            plan.setze(x, 1, VON, laterne);
            plan.setze(x, 1, BIS, laterne);
        }
        plan.setze(TOR - 1, 1, BIS, laterne);
        plan.setze(TOR + 2, 1, BIS, laterne);
    }
}
