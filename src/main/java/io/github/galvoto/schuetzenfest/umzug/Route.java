/*
 * Holds an immutable list of at least two waypoints and measures along the straight segments
 * between their centres. From these it gives the total length, the number of halt markers, and the
 * position and horizontal heading at a given distance from the start.
 */
package io.github.galvoto.schuetzenfest.umzug;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Die Route vom Start- zum Zielmarker — der Zug folgt genau dieser Spur. */
public record Route(List<Wegpunkt> punkte) {

    public Route {
        // The list is copied before the size check, so later changes to the caller's list do not
        // alter the route.
        punkte = List.copyOf(punkte);
        if (punkte.size() < 2) {
            throw new IllegalArgumentException("Eine Route braucht Start und Ziel");
        }
    }

    public double laenge() {
        double summe = 0;
        for (int i = 1; i < punkte.size(); i++) {
            summe += punkte.get(i - 1).mitte().distanceTo(punkte.get(i).mitte());
        }
        return summe;
    }

    public long anzahlHalte() {
        return punkte.stream().filter(w -> w.art() == MarkerArt.HALT).count();
    }

    /** Ort bei einer Strecke ab Start — davor in Startrichtung verlaengert, dahinter das Ziel. */
    public Vec3 positionBei(double strecke) {
        if (strecke <= 0) {
            // A negative distance extends backwards from the first point against the starting
            // direction, so -2 gives a point 2 m behind the start.
            return punkte.getFirst().mitte().add(richtungBei(0).scale(strecke));
        }
        double rest = strecke;
        for (int i = 1; i < punkte.size(); i++) {
            Vec3 von = punkte.get(i - 1).mitte();
            Vec3 nach = punkte.get(i).mitte();
            double l = von.distanceTo(nach);
            if (rest <= l) {
                // A zero-length segment returns its end point, which avoids dividing by zero.
                // Otherwise, for example, rest 3 on a 4 m segment lands three quarters of the way
                // along.
                return l == 0 ? nach : von.lerp(nach, rest / l);
            }
            rest -= l;
        }
        // Distances past the total length are clamped to the last point.
        return punkte.getLast().mitte();
    }

    /** Waagerechte Marschrichtung bei einer Strecke; rein senkrechte Stuecke zaehlen nicht, hinter dem Ziel die letzte. */
    public Vec3 richtungBei(double strecke) {
        double rest = Math.max(0, strecke);
        Vec3 letzte = null;
        for (int i = 1; i < punkte.size(); i++) {
            Vec3 von = punkte.get(i - 1).mitte();
            Vec3 nach = punkte.get(i).mitte();
            Vec3 waagerecht = new Vec3(nach.x - von.x, 0, nach.z - von.z);
            // Nearly vertical segments keep the previous heading but still use up their length
            // from rest.
            if (waagerecht.lengthSqr() > 1.0e-6) {
                letzte = waagerecht.normalize();
                if (rest <= von.distanceTo(nach)) {
                    return letzte;
                }
            }
            rest -= von.distanceTo(nach);
        }
        // If no segment has any horizontal extent, the heading falls back to +Z.
        return letzte != null ? letzte : new Vec3(0, 0, 1);
    }
}
