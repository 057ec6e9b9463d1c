/*
 * Tests StandPruefung.pruefe against a world held in two maps, one for parts and one for facings.
 * The check starts at the rifle rest at the origin and returns an ordered list of Mangel, each
 * with a kind and a position. Every test changes the standard stand and compares the exact list,
 * so both the order and the position of each report matter.
 */
package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import static io.github.galvoto.schuetzenfest.vogelschuss.kern.Bauteil.*;
import static io.github.galvoto.schuetzenfest.vogelschuss.kern.Mangel.Art.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class StandPruefungTest {
    /**
     * The rest is at the origin and the box 10 blocks east and 5 up, on top of the mast.
     */
    private static final Pos AUFLAGE = new Pos(0, 0, 0), KASTEN = new Pos(10, 5, 0);

    /** Auflage schiesst nach Osten, Kasten 10 weiter auf 5 Mastsegmenten. */
    private final Map<Pos, Bauteil> welt = new HashMap<>(Map.of(AUFLAGE, GEWEHRAUFLAGE, KASTEN, KUGELFANGKASTEN,
            new Pos(0, 3, 0), STOFFDACH, new Pos(10, -1, 0), FEST, new Pos(2, 1, 2), FAHNENMAST,
            new Pos(13, 0, 0), SICHERHEITSZAUN, new Pos(7, 1, 0), SICHERHEITSZAUN,
            new Pos(10, 0, 8), SICHERHEITSZAUN, new Pos(10, -1, -3), SICHERHEITSZAUN));
    /**
     * The rest faces east and the box faces west, back along the line of fire.
     */
    private final Map<Pos, Richtung> richtung = new HashMap<>(Map.of(AUFLAGE, Richtung.OST, KASTEN, Richtung.WEST));

    private PruefErgebnis pruefe() {
        // putIfAbsent keeps anything a test has placed on a mast position, so a FEST at (10, 2, 0)
        // takes the place of a segment.
        for (int y = 0; y < 5; y++) welt.putIfAbsent(new Pos(10, y, 0), GITTERMAST);
        return StandPruefung.pruefe(new BlockAbfrage() {
            // Any position missing from the map reads as FREI.
            public Bauteil bauteil(Pos p) { return welt.getOrDefault(p, FREI); }
            // A position missing from the map has no facing and gives null.
            public Richtung richtung(Pos p) { return richtung.get(p); }
        }, AUFLAGE, StandRegeln.STANDARD);
    }

    @Test
    void vollstaendigerStandWirdErkannt() {
        var e = pruefe();
        assertTrue(e.vollstaendig(), e.maengel().toString());
        assertTrue(e.erkannt());
        assertEquals(Optional.of(KASTEN), e.kasten());
        // The mast foot is the lowest segment, standing on the FEST block at (10, -1, 0).
        assertEquals(Optional.of(new Pos(10, 0, 0)), e.mastfuss());
    }

    @Test
    void ohneAusgerichteteAuflageOderKastenBrichtDiePruefungAb() {
        richtung.remove(AUFLAGE);
        // Without a facing on the rest, the list holds this one report, at the rest.
        assertEquals(List.of(new Mangel(KEINE_GEWEHRAUFLAGE, AUFLAGE)), pruefe().maengel());
        richtung.put(AUFLAGE, Richtung.OST);
        welt.remove(KASTEN);
        welt.remove(new Pos(2, 1, 2));
        assertEquals(List.of(new Mangel(KASTEN_FEHLT, new Pos(6, 3, 0)),
                new Mangel(FAHNENMAST_FEHLT, new Pos(2, 0, 0))), pruefe().maengel());
        assertFalse(pruefe().erkannt());
    }

    @Test
    void kastenWirdAuchEinenBlockSeitlichGefundenAberNichtZwei() {
        welt.remove(KASTEN);
        // A box shifted one block sideways is still found.
        welt.put(new Pos(10, 5, -1), KUGELFANGKASTEN);
        assertEquals(Optional.of(new Pos(10, 5, -1)), pruefe().kasten());
        welt.remove(new Pos(10, 5, -1));
        welt.put(new Pos(10, 5, 2), KUGELFANGKASTEN);
        // A box shifted two blocks sideways is not.
        assertTrue(pruefe().hat(KASTEN_FEHLT));
    }

    @Test
    void jederFehlendeTeilWirdAnSeinerStelleGemeldet() {
        welt.remove(new Pos(0, 3, 0));
        welt.put(new Pos(0, 5, 0), STOFFDACH);
        welt.put(new Pos(3, 2, 0), FEST);
        welt.put(new Pos(10, 2, 0), FEST);
        welt.remove(new Pos(10, 0, 8));
        richtung.put(KASTEN, Richtung.OST);
        // The roof moved up to y 5, the FEST at (3, 2, 0) in the line of fire, the FEST in place
        // of a segment and the box turned east each give one report. The fence removed at (10, 0,
        // 8) gives none in this list.
        assertEquals(List.of(new Mangel(DACH_FEHLT, new Pos(-1, 2, 0)),
                new Mangel(KASTEN_FALSCH_AUSGERICHTET, KASTEN),
                new Mangel(MAST_FEHLT, new Pos(10, 2, 0)),
                new Mangel(SCHUSSLINIE_BLOCKIERT, new Pos(3, 2, 0))), pruefe().maengel());
        welt.put(new Pos(-1, 4, 0), STOFFDACH);
        welt.remove(new Pos(10, 2, 0));
        welt.remove(new Pos(10, -1, 0));
        richtung.put(KASTEN, Richtung.WEST);
        welt.remove(new Pos(3, 2, 0));
        // With the roof at (-1, 4, 0), the box facing west again and both FEST blocks removed, the
        // mast has nothing under it. The missing fence is now reported, at (10, 0, 2).
        assertEquals(List.of(new Mangel(MAST_OHNE_FUNDAMENT, new Pos(10, -1, 0)),
                new Mangel(ZAUN_FEHLT, new Pos(10, 0, 2))), pruefe().maengel());
    }
}
