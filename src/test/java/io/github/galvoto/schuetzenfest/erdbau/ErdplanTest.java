/*
 * Unit checks for Erdplan's packed info values, the merge of planned columns, the sizes of the
 * crews, and the rules for raising edges and for planting.
 */
package io.github.galvoto.schuetzenfest.erdbau;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.erdbau.Erdplan.Pflanze;

import java.util.List;

import org.junit.jupiter.api.Test;

class ErdplanTest {

    @Test
    void infoTraegtAbstandUndRichtungZusammenfuehrenNimmtDasTiefereUndNaehere() {
        int info = Erdplan.info(2, 1, -1);
        assertEquals(2, Erdplan.abstand(info));
        assertArrayEquals(new int[] {1, -1}, Erdplan.richtung(info));
        // Columns are flat groups of four ints: x, z, height and packed info. At 0,0 the new
        // height 65 is below 70 and replaces the old entry. At 1,0 the old height 60 is below 62
        // and stays. 5,5 is new and is appended.
        int[] alt = {0, 0, 70, Erdplan.info(3, 1, 0), 1, 0, 60, Erdplan.info(1, 0, 1)};
        int[] neu = Erdplan.zusammen(alt, List.of(new int[] {0, 0, 65, Erdplan.info(2, 0, 1)},
                new int[] {1, 0, 62, Erdplan.info(1, 1, 1)}, new int[] {5, 5, 80, Erdplan.INNEN}));
        assertArrayEquals(new int[] {0, 0, 65, Erdplan.info(2, 0, 1), 1, 0, 60, Erdplan.info(1, 0, 1),
                5, 5, 80, Erdplan.INNEN}, neu);
    }

    @Test
    void baggerUndArbeiterJeSpaltenBegrenzt() {
        assertEquals(1, Erdplan.baggerZahl(0));
        assertEquals(2, Erdplan.baggerZahl(401));
        assertEquals(4, Erdplan.baggerZahl(2000));
        assertEquals(5, Erdplan.arbeiter(600));
        assertEquals(8, Erdplan.arbeiter(2000));
    }

    @Test
    void anhebenNurAnEinerKanteOhneTiefereNachbarnBaeumeErstMitAbstand() {
        // A height of 64 with one equal neighbour and one higher neighbour is raised. A lower
        // neighbour at 63, or two higher neighbours at 65, prevent it.
        assertTrue(Erdplan.anheben(64, new int[] {64, 66}));
        assertFalse(Erdplan.anheben(64, new int[] {63, 70}));
        assertFalse(Erdplan.anheben(64, new int[] {65, 65}));
        // With the same draw of 0.02, a distance of 6 gives a tree and a distance of 5 only a
        // shrub.
        assertEquals(Pflanze.BAUM, Erdplan.pflanze(0.02, 6));
        assertEquals(Pflanze.STRAUCH, Erdplan.pflanze(0.02, 5));
    }
}
