/*
 * Builds the shooting cellar below the hall floor into the HallenPlan, from y = -7 up to -2 and
 * rows 0 to 27. bauen first lays the plaster shell and clears the interior to air, then adds a
 * glass wall with a door at row 10. The area in front of it gets a table, shelf and wall fittings;
 * behind it come firing points at row 13, lanes with target holders and rails, and a bullet trap
 * at row 26. Lights come last. The stands, target holders and rails share the same odd x columns,
 * and the lights are placed on even columns between them.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * Der Schießkeller unter dem Saal: Rohbau, Glaswand mit Tür, Vorraum mit
 * Tafel, Waffenschrank und Pokalen, die Schießstände und die Bahnen mit dem
 * Kugelfang.
 */
final class Schiesskeller {

    private Schiesskeller() {
    }

    /**
     * BODEN and DECKE are the floor and ceiling layers; UNTEN to OBEN is the usable height, with
     * AUGE one layer above the floor pieces.
     */
    private static final int BODEN = -7;
    private static final int UNTEN = -6;
    private static final int AUGE = -5;
    private static final int DECKE = -2;
    private static final int OBEN = -3;
    private static final int HINTEN = 27;
    private static final int INNEN = 9;

    // --- Glaswand mit Tür -----------------------------------------------
    private static final int GLASWAND_R = 10;
    private static final int TUER_X = -7;

    // --- Vorraum und Stände ---------------------------------------------
    private static final int TAFEL_R = 4;
    private static final int TAFEL_HALB = 2;
    private static final int STAND_R = 13;

    // --- Schussbahnen ---------------------------------------------------
    private static final int BAHN_HALB = 6;
    /**
     * The targets stand one row in front of the bullet trap. The banner runs across 8 columns from
     * x = -4 to 3, at row 14 just behind the stands.
     */
    private static final int KUGELFANG_R = HINTEN - 1;
    private static final int SCHEIBEN_R = HINTEN - 2;
    private static final int BAND_R = STAND_R + 1;
    private static final int BAND_VON = -(BAHN_HALB - 2);
    private static final int BAND_TEILE = 2 * (BAHN_HALB - 2);

    // --- Licht ------------------------------------------------------------
    /** Leuchtenreihen über dem Vorraum und über den Bahnen. */
    private static final int[] LEUCHTEN_VORN = {4, 8, 12};
    private static final int[] LEUCHTEN_BAHNEN = {17, 23};

    static void bauen(HallenPlan plan) {
        rohbau(plan);
        glaswand(plan);
        vorraum(plan);
        staende(plan);
        bahnen(plan);
        licht(plan);
    }

    // --- Wände, Boden und Decke -----------------------------------------

    private static void rohbau(HallenPlan plan) {
        int halb = INNEN + 1;
        // The shell covers four walls from floor to ceiling; floor and ceiling come next, and the
        // air fill then clears rows 1 to 26, heights -6 to -3, for every later piece.
        plan.fuelle(-halb, -halb, BODEN, DECKE, 0, HINTEN, Bauteile.WEISSER_PUTZ);
        plan.fuelle(halb, halb, BODEN, DECKE, 0, HINTEN, Bauteile.WEISSER_PUTZ);
        plan.fuelle(-halb, halb, BODEN, DECKE, 0, 0, Bauteile.WEISSER_PUTZ);
        plan.fuelle(-halb, halb, BODEN, DECKE, HINTEN, HINTEN, Bauteile.WEISSER_PUTZ);

        plan.fuelle(-INNEN, INNEN, BODEN, BODEN, 1, HINTEN - 1, Bauteile.TERRAKOTTA_FLIESEN);
        plan.fuelle(-INNEN, INNEN, DECKE, DECKE, 1, HINTEN - 1, Bauteile.WEISSER_PUTZ);
        plan.luft(-INNEN, INNEN, UNTEN, OBEN, 1, HINTEN - 1);
    }

    // --- Die Glaswand mit der Tür ---------------------------------------

    private static void glaswand(HallenPlan plan) {
        plan.fuelle(-INNEN, INNEN, UNTEN, OBEN, GLASWAND_R, GLASWAND_R, Bauteile.GLASWAND);
        BlockState pfosten = Bauteile.achse(Bauteile.RAHMENHOLZ, Direction.Axis.Y);
        // Posts at x = -8 and -6 frame the door at x = -7. The rail at UNTEN + 2 sits above it,
        // with the glass above that left in place.
        plan.fuelle(TUER_X + 1, TUER_X + 1, UNTEN, OBEN, GLASWAND_R, GLASWAND_R, pfosten);
        plan.fuelle(TUER_X - 1, TUER_X - 1, UNTEN, OBEN, GLASWAND_R, GLASWAND_R, pfosten);
        plan.tuer(TUER_X, UNTEN, GLASWAND_R, Bauteile.HOLZTUER, Direction.NORTH, DoorHingeSide.LEFT);
        plan.setze(TUER_X, UNTEN + 2, GLASWAND_R, Bauteile.achse(Bauteile.RAHMENHOLZ, Direction.Axis.X));
    }

    // --- Vorraum ----------------------------------------------------------

    private static void vorraum(HallenPlan plan) {
        // An der Vorderwand Regal und Pokale, darüber ein Wandbild.
        for (int x = -1; x <= 1; x++) {
            plan.setze(x, UNTEN, 1, Bauteile.blick(Bauteile.THEKENREGAL, Direction.NORTH));
            plan.setze(x, AUGE, 1, Bauteile.blick(Bauteile.POKALE, Direction.NORTH));
        }
        // The shelf stands at row 1 on the floor layer, the trophies on top at AUGE, and the
        // picture one layer above them.
        plan.setze(0, AUGE + 1, 1, wandbild(2, Direction.NORTH));

        // Eine Tafel mit Stühlen rundum.
        BlockState tafel = Bauteile.blick(Bauteile.TAFEL, Direction.EAST);
        for (int x = -TAFEL_HALB; x <= TAFEL_HALB; x++) {
            plan.setze(x, UNTEN, TAFEL_R, tafel);
            plan.setze(x, UNTEN, TAFEL_R - 1, Bauteile.blick(Bauteile.STUHL, Direction.NORTH));
            plan.setze(x, UNTEN, TAFEL_R + 1, Bauteile.blick(Bauteile.STUHL, Direction.SOUTH));
        }
        plan.setze(-TAFEL_HALB - 1, UNTEN, TAFEL_R, Bauteile.blick(Bauteile.STUHL, Direction.EAST));
        plan.setze(TAFEL_HALB + 1, UNTEN, TAFEL_R, Bauteile.blick(Bauteile.STUHL, Direction.WEST));

        // Waffenschrank, Wandbilder, Feuerlöscher und Notausgangsschild an den
        // Längswänden.
        for (int r = 5; r <= 6; r++) {
            plan.setze(-INNEN, UNTEN, r, Bauteile.blick(Bauteile.WAFFENSCHRANK, Direction.EAST));
        }
        plan.setze(-INNEN, AUGE, 3, wandbild(0, Direction.EAST));
        plan.setze(INNEN, AUGE, 3, wandbild(1, Direction.WEST));
        plan.setze(INNEN, AUGE, 6, Bauteile.blick(Bauteile.FEUERLOESCHER, Direction.WEST));
        plan.setze(INNEN, OBEN, 7, Bauteile.blick(Bauteile.NOTAUSGANG, Direction.WEST));
    }

    // --- Die Schießstände -------------------------------------------------

    private static void staende(HallenPlan plan) {
        for (int x = -BAHN_HALB; x <= BAHN_HALB; x++) {
            // floorMod keeps negative odd x at 1 where x % 2 would give -1. For x = -5, -3, -1, 1,
            // 3 and 5 the number (x + 7) / 2 runs from 1 to 6; even columns get number 0 and a
            // target pulley instead of a rifle stand.
            boolean stand = Math.floorMod(x, 2) == 1;
            int nummer = stand ? (x + BAHN_HALB + 1) / 2 : 0;
            BlockState tisch = Bauteile.zahl(Bauteile.SCHIESSTISCH, "nummer", nummer);
            plan.setze(x, UNTEN, STAND_R, Bauteile.blick(tisch, Direction.NORTH));
            BlockState aufsatz = stand ? Bauteile.LUFTGEWEHRSTAND : Bauteile.SCHEIBENZUG;
            plan.setze(x, AUGE, STAND_R, Bauteile.blick(aufsatz, Direction.NORTH));
        }
    }

    // --- Kugelfang und die sechs Scheibenbahnen --------------------------

    private static void bahnen(HallenPlan plan) {
        // Seitenwände neben den Bahnen, hinten der Kugelfang über die volle
        // Bahnbreite.
        plan.fuelle(-(BAHN_HALB + 3), -(BAHN_HALB + 1), UNTEN, OBEN,
                STAND_R, KUGELFANG_R, Bauteile.RAUTENWAND);
        // The side walls cover x = ±7 to ±9 from the stands back to the bullet trap, which spans
        // the lane width x = -6 to 6 at row 26.
        plan.fuelle(BAHN_HALB + 1, BAHN_HALB + 3, UNTEN, OBEN,
                STAND_R, KUGELFANG_R, Bauteile.RAUTENWAND);
        plan.fuelle(-BAHN_HALB, BAHN_HALB, UNTEN, OBEN, KUGELFANG_R, KUGELFANG_R, Bauteile.KUGELFANG);

        // The loop uses the same odd columns as the numbered stands, so each stand has a holder at
        // row 25 and a ceiling rail from row 15 to 25.
        for (int x = -BAHN_HALB + 1; x < BAHN_HALB; x += 2) {
            // Der Scheibenhalter vor dem Kugelfang, die Schiene unter der
            // Decke bis zu den Ständen.
            plan.setze(x, AUGE, SCHEIBEN_R, Bauteile.blick(Bauteile.SCHEIBENHALTER, Direction.SOUTH));
            plan.fuelle(x, x, OBEN, OBEN, HINTEN - 12, SCHEIBEN_R,
                    Bauteile.blick(Bauteile.SCHEIBENSCHIENE, Direction.NORTH));
        }
        // Each banner piece gets its index as "teil", placed left to right from x = -4, at row 14
        // so it stays clear of the rails that start at row 15.
        for (int teil = 0; teil < BAND_TEILE; teil++) {
            BlockState band = Bauteile.zahl(Bauteile.VEREINSBAND, "teil", teil);
            plan.setze(BAND_VON + teil, OBEN, BAND_R, Bauteile.blick(band, Direction.SOUTH));
        }
    }

    // --- Leuchtreihen über Vorraum und Bahnen ----------------------------

    private static void licht(HallenPlan plan) {
        for (int r : LEUCHTEN_VORN) {
            // Rows 4, 8 and 12 get lamps at x = -6, 0 and 6.
            for (int x = -BAHN_HALB; x <= BAHN_HALB; x += BAHN_HALB) {
                plan.setze(x, OBEN, r, Bauteile.DECKENLEUCHTE);
            }
        }
        for (int r : LEUCHTEN_BAHNEN) {
            // Over the lanes, rows 17 and 23 get lamps at the even columns -4, 0 and 4, which
            // keeps them off the rails on odd columns.
            for (int x = -4; x <= 4; x += 4) {
                plan.setze(x, OBEN, r, Bauteile.DECKENLEUCHTE);
            }
        }
    }

    private static BlockState wandbild(int motiv, Direction blick) {
        return Bauteile.blick(Bauteile.zahl(Bauteile.WANDBILD, "motiv", motiv), blick);
    }
}
