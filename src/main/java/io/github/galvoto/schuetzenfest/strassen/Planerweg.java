package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Planen von Strecken auf einem bestehenden Strassennetz
 *
 * <p>Freie Punkte werden an die nächste Stelle des Netzes in Reichweite gesteckt; dort
 * wird die Kante geteilt, und die Routensuche verbindet die so entstandenen Knoten.
 */
public final class Planerweg {

    private Planerweg() {}

    /** Greifbereich um einen freien Punkt, in dem eine Stelle auf dem Netz gefunden wird. */
    public static final double EINRASTEN = 6.0;

    /** Eine Stelle auf einer Kante: {@code stueck} ist der Index des Linienstücks,
     *  {@code pos} der Fußpunkt darauf und {@code abstand} die Entfernung zum gesuchten Punkt */
    public record Stelle(int kante, int stueck, Punkt pos, double abstand) {}

    /** Nächste Stelle auf dem Netz zu einem freien Punkt, oder leer ohne Weg in Reichweite. */
    public static Optional<Stelle> naechsteStelle(Strassennetz netz, double x, double z, double max) {
        Stelle beste = null;
        for (int k = 0; k < netz.kanten().size(); k++) {
            List<Punkt> p = netz.kanten().get(k).punkte();
            for (int i = 0; i + 1 < p.size(); i++) {
                Punkt a = p.get(i), b = p.get(i + 1);
                double dx = b.x() - a.x(), dz = b.z() - a.z();
                double l2 = dx * dx + dz * dz;
                // t is the projection onto the piece, clamped to 0..1 so the foot stays on it; a
                // piece of length zero uses its start. For example, a piece from (0,0) to (10,0)
                // and the point (4,3) give t = 0.4, foot (4,0) and distance 3.
                double t = l2 == 0 ? 0 : Math.clamp(((x - a.x()) * dx + (z - a.z()) * dz) / l2, 0, 1);
                double fx = a.x() + dx * t, fz = a.z() + dz * t;
                double d = Math.hypot(x - fx, z - fz);
                // The reach is inclusive. On equal distance the earlier edge and piece are kept.
                if (d <= max && (beste == null || d < beste.abstand())) {
                    Punkt fuss = new Punkt((int) Math.round(fx),
                            (int) Math.round(a.y() + (b.y() - a.y()) * t), (int) Math.round(fz));
                    beste = new Stelle(k, i, fuss, d);
                }
            }
        }
        return Optional.ofNullable(beste);
    }

    /**
     * Teilt die Kante an der Stelle: Der vordere Teil behält den Platz der alten Kante,
     * der hintere wird angehängt, und der neue Endknoten an der Stelle ist der letzte
     * Knoten des Netzes.
     */

    public static Strassennetz geteilt(Strassennetz netz, Stelle s) {
        Strassennetz.Kante alt = netz.kanten().get(s.kante());
        List<Punkt> p = alt.punkte();
        List<Punkt> vorn = new ArrayList<>(p.subList(0, s.stueck() + 1));
        if (!vorn.getLast().equals(s.pos())) vorn.add(s.pos());
        List<Punkt> hinten = new ArrayList<>();
        hinten.add(s.pos());
        for (Punkt q : p.subList(s.stueck() + 1, p.size())) {
            if (!q.equals(hinten.getLast())) hinten.add(q);
        }
        // Eine Kante braucht mindestens zwei Punkte; liegt die Stelle auf einem
        // Eckpunkt, bleibt zur Not ein Stück der Länge null an ihm
        if (vorn.size() < 2) vorn.add(s.pos());
        if (hinten.size() < 2) hinten.add(s.pos());

        List<Strassennetz.Knoten> knoten = new ArrayList<>(netz.knoten());
        // The new node is appended and the old edge keeps its index, so every existing node and
        // edge index stays valid. The back part is always the last edge.
        knoten.add(new Strassennetz.Knoten(s.pos(), Strassennetz.Art.ENDE));
        int neu = knoten.size() - 1;
        List<Strassennetz.Kante> kanten = new ArrayList<>(netz.kanten());
        kanten.set(s.kante(), new Strassennetz.Kante(alt.von(), neu, vorn, alt.breite(), alt.feldweg()));
        kanten.add(new Strassennetz.Kante(neu, alt.nach(), hinten, alt.breite(), alt.feldweg()));
        return new Strassennetz(knoten, kanten);
    }

    /**
     * Kürzeste Verbindung über das Netz zwischen den Stellen nahe zweier freier Punkte,
     * oder leer, wenn einer davon keinen Weg in Reichweite hat oder keine Route besteht.
     */
    public static Optional<List<Punkt>> verbinden(Strassennetz netz,
                                                  int ax, int az, int bx, int bz) {
        Optional<Stelle> a = naechsteStelle(netz, ax, az, EINRASTEN);
        if (a.isEmpty()) return Optional.empty();
        Strassennetz n1 = geteilt(netz, a.get());
        int von = n1.knoten().size() - 1;
        // b is searched in the already split net, so it can snap onto either half of the first
        // split edge. von stays valid after the second split because geteilt only appends.
        Optional<Stelle> b = naechsteStelle(n1, bx, bz, EINRASTEN);
        if (b.isEmpty()) return Optional.empty();
        // When both points snap to the same spot, the result is that single point.
        if (b.get().pos().equals(a.get().pos())) return Optional.of(List.of(a.get().pos()));
        Strassennetz n2 = geteilt(n1, b.get());
        int nach = n2.knoten().size() - 1;
        return Routensuche.kuerzester(n2, von, nach, Set.of()).map(w -> w.punkte(n2));
    }

    /**
     * Strecke durch mehrere freie Punkte: Aufeinanderfolgende Punkte werden über das Netz
     * verbunden; wo das nicht gelingt, wird der Punkt selbst mit Höhe 0 übernommen.
     */

    public static List<Punkt> strecke(Strassennetz netz, List<int[]> punkte) {
        List<Punkt> s = new ArrayList<>();
        for (int i = 0; i < punkte.size(); i++) {
            int[] b = punkte.get(i);
            List<Punkt> stueck = List.of();
            if (i > 0) {
                int[] a = punkte.get(i - 1);
                stueck = verbinden(netz, a[0], a[1], b[0], b[1]).orElse(List.of());
            }
            // The first point has no predecessor and is always taken as it is with height 0. The
            // same happens to any point whose connection fails.
            if (stueck.isEmpty()) stueck = List.of(new Punkt(b[0], 0, b[1]));
            for (Punkt q : stueck) {
                // Only x and z are compared, so on a repeated position the earlier height is kept.
                if (s.isEmpty() || s.getLast().x() != q.x() || s.getLast().z() != q.z())
                    s.add(q);
            }
        }
        return s;
    }

    public static double laenge(List<Punkt> linie) {
        double m = 0;
        for (int i = 1; i < linie.size(); i++) m += linie.get(i - 1).waagerecht(linie.get(i));
        return m;
    }

    /** Indizes der Kanten, deren Punkte alle auf der Strecke liegen. */
    static Set<Integer> benutzt(Strassennetz netz, List<Punkt> strecke) {
        Set<Long> felder = new HashSet<>();
        for (Punkt p : strecke) felder.add(p.schluessel());
        Set<Integer> k = new HashSet<>();
        for (int i = 0; i < netz.kanten().size(); i++) {
            // An edge counts only if every one of its points lies on the route; sharing some
            // points is not enough.
            if (netz.kanten().get(i).punkte().stream().allMatch(q -> felder.contains(q.schluessel()))) k.add(i);
        }
        return k;
    }

    /**
     * Knoten, zu dem von der Stelle nahe x, z aus innerhalb von {@code max} Länge die meiste
     * noch nicht gelaufene, befestigte Strecke führt; leer ohne Stelle oder ohne Gewinn.
     */
    public static Optional<Punkt> schleife(Strassennetz netz, List<Punkt> strecke, int x, int z, double max) {
        Optional<Stelle> a = naechsteStelle(netz, x, z, EINRASTEN);
        if (a.isEmpty()) return Optional.empty();
        Set<Integer> alt = benutzt(netz, strecke);
        Strassennetz n = geteilt(netz, a.get());
        int von = n.knoten().size() - 1;
        // The front part keeps the split edge's index, so it is already covered by alt.
        Set<Integer> altN = new HashSet<>(alt);
        // Der abgeteilte hintere Teil einer schon gelaufenen Kante gilt ebenfalls als gelaufen
        if (alt.contains(a.get().kante())) altN.add(n.kanten().size() - 1);
        Punkt beste = null;
        double besteNeu = 0;
        // Only nodes of the unsplit net are tried, so the split node is never a target. Their
        // indices are the same in n.
        for (int i = 0; i < netz.knoten().size(); i++) {
            if (netz.knoten().get(i).art().ort()) continue;
            Optional<Routensuche.Weg> w = Routensuche.kuerzester(n, von, i, altN);
            if (w.isEmpty() || w.get().laenge() > max) continue;
            double neu = 0;
            for (Routensuche.Schritt s : w.get().schritte()) {
                if (!altN.contains(s.kante()) && !n.kanten().get(s.kante()).feldweg())
                    neu += n.kanten().get(s.kante()).laenge();
            }
            // A node must add more than half a block over the current best. Near ties keep the
            // earlier node, and if no gain exceeds 0.5 the result is empty.
            if (neu > besteNeu + 0.5) {
                besteNeu = neu;
                beste = netz.knoten().get(i).pos();
            }
        }
        return Optional.ofNullable(beste);
    }

}
