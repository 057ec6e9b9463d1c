/*
 * Tests the path-care planner on cells keyed by Punkt.schluessel with their heights. The anonymous
 * Umgebung answers from the test's maps: free height 64 unless frei overrides it, never water, and
 * built-on only for cells in bebaut; planen returns the Massnahmen compared here.
 */
package io.github.galvoto.schuetzenfest.strassen;

import static io.github.galvoto.schuetzenfest.strassen.Wegpflege.Art.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.galvoto.schuetzenfest.strassen.Wegpflege.Massnahme;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WegpflegeTest {
    private final Map<Long, Integer> zellen = new HashMap<>();
    private final Map<Long, Integer> frei = new HashMap<>();
    private final Set<Long> bebaut = new HashSet<>();

    /**
     * Adds row z from x von to bis inclusive, all at height h.
     */
    private void reihe(int z, int von, int bis, int h) {
        for (int x = von; x <= bis; x++) zellen.put(Punkt.schluessel(x, z), h);
    }

    private List<Massnahme> planen() {
        return Wegpflege.planen(zellen, new Wegpflege.Umgebung() {
            public int frei(int x, int z) { return frei.getOrDefault(Punkt.schluessel(x, z), 64); }
            public boolean wasser(int x, int z) { return false; }
            public boolean bebaut(int x, int z) { return bebaut.contains(Punkt.schluessel(x, z)); }
        });
    }

    @Test
    void lueckeZwischenGeradenStueckenWirdHaelftigAufgefuelltOderGarNicht() {
        // Rows at 64 and 65 leave a gap at x 5 and 6; each gap cell is filled at the height of its
        // own side.
        reihe(0, 0, 4, 64);
        reihe(0, 7, 11, 65);
        assertEquals(List.of(new Massnahme(FUELLEN, 5, 0, 64, 64), new Massnahme(FUELLEN, 6, 0, 64, 65)),
                planen().stream().sorted((a, b) -> a.x() - b.x()).toList());
        frei.put(Punkt.schluessel(6, 0), Wegpflege.Umgebung.NEIN);
        assertEquals(List.of(), planen(), "eine untaugliche Zelle laesst die ganze Luecke offen");
        frei.clear();
        reihe(0, 7, 11, 66);
        assertEquals(List.of(), planen(), "Hoehenunterschied zwei");
    }

    @Test
    void kerbeWirdGefuelltZackeGestutztAberNichtAmBebauten() {
        // Row 1 lacks x 2 between x 1 and x 3, with cells at x 2 in rows 0 and 2, so the notch at
        // 2,1 is filled.
        reihe(0, 0, 4, 64);
        reihe(1, 1, 1, 64);
        reihe(1, 3, 3, 64);
        reihe(2, 1, 3, 64);
        assertEquals(List.of(new Massnahme(FUELLEN, 2, 1, 64, 64)), planen());
        zellen.clear();
        // A 3 × 3 block with one cell sticking out at 3,1, which gets trimmed.
        for (int z = 0; z < 3; z++) reihe(z, 0, 2, 64);
        reihe(1, 3, 3, 64);
        assertEquals(List.of(new Massnahme(STUTZEN, 3, 1, 64, 64)), planen());
        // A built cell right next to the spike keeps it.
        bebaut.add(Punkt.schluessel(4, 1));
        assertEquals(List.of(), planen());
    }

    @Test
    void einzelneStufeWirdGeglaettetKruemelOhneBebautesFallenWeg() {
        // A single cell one higher at 2,0 is smoothed to 64, and the two-cell crumb at z 5 is
        // trimmed cell by cell.
        reihe(0, 0, 4, 64);
        reihe(0, 2, 2, 65);
        reihe(5, 0, 1, 70);
        var plan = planen();
        assertEquals(3, plan.size());
        assertEquals(List.of(new Massnahme(GLAETTEN, 2, 0, 65, 64)), plan.stream().filter(m -> m.art() == GLAETTEN).toList());
        assertEquals(2, plan.stream().filter(m -> m.art() == STUTZEN && m.z() == 5).count());
        // A built cell beside the crumb keeps it, leaving only the smoothing.
        bebaut.add(Punkt.schluessel(0, 6));
        assertEquals(1, planen().size());
    }
}
