/*
 * Holds an immutable road network of nodes and edges, where edges refer to nodes by their index in
 * the node list. Queries scan both lists linearly, and mitOrt returns a new network with one node
 * appended plus an edge from it to an existing node.
 */
package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public record Strassennetz(List<Strassennetz.Knoten> knoten, List<Strassennetz.Kante> kanten) {

    public static final Strassennetz LEER = new Strassennetz(List.of(), List.of());

    /**
     * Copying keeps the record immutable; List.copyOf also rejects null elements.
     */
    public Strassennetz {
        knoten = List.copyOf(knoten);
        kanten = List.copyOf(kanten);
    }

    public enum Art {
        /** Eine Wegkreuzung oder ein Wegende — kein Zielort. */
        KREUZUNG,
        ENDE,
        MARKTPLATZ,
        PARADEPLATZ,
        VEREINSHEIM,
        HOTEL;

        public String kennung() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The inverse of kennung, case-insensitive; an unknown string makes valueOf throw
         * IllegalArgumentException.
         */
        public static Art ausKennung(final String kennung) {
            return Art.valueOf(kennung.toUpperCase(Locale.ROOT));
        }

        /** Ist das ein Ort (also kein Zwischenknoten)? */
        public boolean ort() {
            return this != KREUZUNG && this != ENDE;
        }
    }

    /**
     * A node's position in the knoten list is the id that Kante.von and Kante.nach use.
     */
    public record Knoten(Punkt pos, Art art) {}

    /**
     * Ein Wegstück zwischen zwei Knoten. {@link #punkte} laufen immer von {@link #von}
     * nach {@link #nach}.
     */
    public record Kante(int von, int nach, List<Punkt> punkte, int breite, boolean feldweg) {

        public Kante {
            punkte = List.copyOf(punkte);
            // With two points, laenge is simply their distance.
            if (punkte.size() < 2) {
                throw new IllegalArgumentException("Eine Kante braucht zwei Punkte");
            }
        }

        /** Länge in Blöcken. */
        public double laenge() {
            double l = 0;
            for (int i = 1; i < punkte.size(); i++) {
                l += punkte.get(i - 1).abstand(punkte.get(i));
            }
            return l;
        }

        public int gegenueber(final int knoten) {
            // Any index other than von, including one not on this edge, yields von.
            return knoten == von ? nach : von;
        }

        /** Die Spur von {@code knoten} aus (also in Laufrichtung). */
        public List<Punkt> ab(final int knoten) {
            // Any index other than von gets the reversed track.
            return knoten == von ? punkte : punkte.reversed();
        }
    }

    /** Der erste Knoten dieser Art. */
    public Optional<Integer> ort(final Art art) {
        for (int i = 0; i < knoten.size(); i++) {
            if (knoten.get(i).art() == art) {
                return Optional.of(i);
            }
        }
        return Optional.empty();
    }

    public int grad(final int k) {
        int g = 0;
        for (final Kante e : kanten) {
            // Both checks run, so a loop edge (3,3) adds 2 to grad(3).
            if (e.von() == k) g++;
            if (e.nach() == k) g++;
        }
        return g;
    }

    public double strassenlaenge() {
        // Feldweg edges are left out of the sum.
        return kanten.stream().filter(k -> !k.feldweg()).mapToDouble(Kante::laenge).sum();
    }

    /** Nächster Straßen-Knoten — Orte zählen nicht. */
    public Optional<Integer> naechsterStrassenknoten(final int x, final int z) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < knoten.size(); i++) {
            final Knoten k = knoten.get(i);
            // Orte are skipped, so a network with only orte yields empty.
            if (k.art().ort()) continue;
            final double d = Math.hypot(k.pos().x() - x, k.pos().z() - z);
            // The strict comparison keeps the lowest index on ties.
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best < 0 ? Optional.empty() : Optional.of(best);
    }

    /**
     * Hängt einen neuen Ort an {@code an} an: eine Kante mit der gemessenen Spur.
     */
    public Strassennetz mitOrt(final Art art, final Punkt pos, final int an, final List<Punkt> weg, final boolean feldweg) {
        final List<Knoten> k = new ArrayList<>(knoten);
        k.add(new Knoten(pos, art));
        final List<Kante> e = new ArrayList<>(kanten);
        // The new node's index is the old node count, and the edge runs from it to an, with breite
        // 0.
        e.add(new Kante(k.size() - 1, an, weg, 0, feldweg));
        return new Strassennetz(k, e);
    }
}
