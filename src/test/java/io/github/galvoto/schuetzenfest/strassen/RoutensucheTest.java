/*
 * Tests the shortest-route search on small road networks: field paths weigh double, edges in the
 * walked set weigh triple, while the returned length stays the real one. It also covers
 * unreachable and out-of-range targets and the standard route, which detours over a KREUZUNG node
 * to get long enough but not over a HOTEL.
 */
package io.github.galvoto.schuetzenfest.strassen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galvoto.schuetzenfest.strassen.Routensuche.Schritt;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz.Art;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz.Kante;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz.Knoten;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RoutensucheTest {

    /**
     * A two-point polyline along x from 0 to laenge, so the edge is exactly laenge long.
     */
    private static Kante gerade(int von, int nach, int laenge, boolean feldweg) {
        return new Kante(von, nach, List.of(new Punkt(0, 0, von * 100), new Punkt(laenge, 0, von * 100)), 3, feldweg);
    }

    /**
     * All nodes sit at the origin; these tests use only their Art.
     */
    private static Knoten knoten(Art art) {
        return new Knoten(new Punkt(0, 0, 0), art);
    }

    /** 0-1: Feldweg 30 oder Strasse ueber 2 (20 + 20); 3 haengt nirgends. */
    private static final Strassennetz NETZ = new Strassennetz(
            List.of(knoten(Art.MARKTPLATZ), knoten(Art.PARADEPLATZ), knoten(Art.KREUZUNG), knoten(Art.ENDE)),
            List.of(gerade(0, 1, 30, true), gerade(0, 2, 20, false), gerade(2, 1, 20, false)));

    @Test
    void feldwegeKostenDoppeltSchonGelaufeneKantenDreifach() {
        // Weighted, the field path costs 60 and the road via node 2 costs 40, so the road wins.
        var weg = Routensuche.kuerzester(NETZ, 0, 1, Set.of()).orElseThrow();
        // A Schritt pairs the edge index with the node it leaves from, which is why the reverse
        // route reads edge 2 from node 1, then edge 1 from node 2.
        assertEquals(List.of(new Schritt(1, 0), new Schritt(2, 2)), weg.schritte());
        assertEquals(40, weg.laenge(), 1e-9);
        var zurueck = Routensuche.kuerzester(NETZ, 1, 0, Set.of()).orElseThrow();
        assertEquals(List.of(new Schritt(2, 1), new Schritt(1, 2)), zurueck.schritte());
        // With edges 1 and 2 walked, the road costs 3 × 40 = 120 against 60 for the field path.
        var gelaufen = Routensuche.kuerzester(NETZ, 0, 1, Set.of(1, 2)).orElseThrow();
        assertEquals(List.of(new Schritt(0, 0)), gelaufen.schritte());
        assertEquals(30, gelaufen.laenge(), 1e-9, "die Laenge ist die echte, nicht die gewichtete");
    }

    @Test
    void unerreichbareUndUngueltigeZieleGebenNichts() {
        // Node 3 has no edges, and index 4 lies past the four nodes.
        assertEquals(Optional.empty(), Routensuche.kuerzester(NETZ, 0, 3, Set.of()));
        assertEquals(Optional.empty(), Routensuche.kuerzester(NETZ, 0, 4, Set.of()));
        assertTrue(Routensuche.kuerzester(NETZ, 2, 2, Set.of()).orElseThrow().schritte().isEmpty());
    }

    @Test
    void standardrouteMachtEinenUmwegUeberZwischenknotenNieUeberOrte() {
        var netz = new Strassennetz(List.of(knoten(Art.MARKTPLATZ), knoten(Art.PARADEPLATZ), knoten(Art.KREUZUNG)),
                List.of(gerade(0, 1, 50, false), gerade(0, 2, 60, false), gerade(2, 1, 60, false)));
        assertEquals(120, Routensuche.standardroute(netz, 0, 1, 200).orElseThrow().laenge(), 1e-9);
        assertEquals(50, Routensuche.standardroute(netz, 0, 1, 50).orElseThrow().laenge(), 1e-9, "direkt lang genug");
        var ohneKreuzung = new Strassennetz(List.of(knoten(Art.MARKTPLATZ), knoten(Art.PARADEPLATZ), knoten(Art.HOTEL)),
                netz.kanten());
        assertEquals(50, Routensuche.standardroute(ohneKreuzung, 0, 1, 200).orElseThrow().laenge(), 1e-9);
    }
}
