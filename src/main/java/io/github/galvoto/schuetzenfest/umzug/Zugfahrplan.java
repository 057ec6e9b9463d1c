package io.github.galvoto.schuetzenfest.umzug;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Wann ist die Figur wo? — reine Rechnung, daher ohne Welt testbar.
 * Auf einem Halt steht die Figur, die zurückgelegte Strecke wächst dort nicht.
 *
 * Gearbeitet wird in ganzen Ticks.
 */
public final class Zugfahrplan {

    /** Blöcke/Tick ≈ 4,3 km/h. */
    public static final double STANDARD_TEMPO = 0.06D;

    /** Dauer eines Halts: 10 Sekunden. */
    public static final int STANDARD_HALT_TICKS = 200;

    private final List<Abschnitt> abschnitte = new ArrayList<>();
    private final int dauer;

    /** Ein Fahr- oder Haltestück. */
    private record Abschnitt(
            int beginn, int dauer,
            Vec3 von, Vec3 nach,
            double streckeVon, double streckeNach,
            boolean halt
    ) {}

    public record Stand(Vec3 position, double strecke, boolean haelt, boolean fertig) {}

    public Zugfahrplan(Route route) {
        this(route, STANDARD_TEMPO, STANDARD_HALT_TICKS);
    }

    public Zugfahrplan(Route route, double blockProTick, int haltTicks) {
        // Zero or negative speed would give infinite or negative durations.
        if (blockProTick <= 0) {
            throw new IllegalArgumentException("Tempo muss positiv sein");
        }
        int t = 0;
        double s = 0;
        List<Wegpunkt> p = route.punkte();
        for (int i = 1; i < p.size(); i++) {
            Vec3 von = p.get(i - 1).mitte();
            Vec3 nach = p.get(i).mitte();
            double l = von.distanceTo(nach);
            // At least one tick, so a zero-length stretch between duplicate points still advances
            // time; 5 blocks at 0.06 gives ceil(83.3) = 84 ticks.
            int d = Math.max(1, (int) Math.ceil(l / blockProTick));
            abschnitte.add(new Abschnitt(t, d, von, nach, s, s + l, false));
            t += d;
            s += l;

            // A halt follows arrival at a HALT point; one on the first point is never added,
            // because the loop starts at i=1.
            if (p.get(i).art() == MarkerArt.HALT && haltTicks > 0) {
                abschnitte.add(new Abschnitt(t, haltTicks, nach, nach, s, s, true));
                t += haltTicks;
            }
        }
        this.dauer = t;
    }

    public int dauer() {
        return this.dauer;
    }

    /**
     * Der Tick, zu dem die Figur die Strecke {@code strecke} erreicht.
     * Berechnet auf dieselbe Weise, wie {@link #stand} die Strecke verteilt.
     */
    public int tickBei(double strecke) {
        if (strecke <= 0) {
            return 0;
        }
        for (Abschnitt a : abschnitte) {
            // Halts are skipped, so a distance at a halt point maps to the arrival tick, not the
            // end of the halt.
            if (a.halt() || strecke > a.streckeNach()) {
                continue;
            }
            double l = a.streckeNach() - a.streckeVon();
            double anteil = l <= 0 ? 1 : (strecke - a.streckeVon()) / l;
            // Aufgerundet: der erste Tick, zu dem die Figur den Punkt erreicht hat.
            return a.beginn() + (int) Math.ceil(anteil * a.dauer() - 1e-9);
        }
        // A distance beyond the route's end gives the total duration.
        return this.dauer;
    }

    /**
     * Stand zum Tick, frei springbar ohne Schleife ab Tick 0.
     * Ab {@code dauer()} steht sie am Ziel und meldet {@code fertig}.
     */
    public Stand stand(int tick) {
        // Needs at least two route points; otherwise there are no sections and getLast throws.
        Abschnitt letzter = abschnitte.getLast();
        if (tick >= this.dauer) {
            return new Stand(letzter.nach(), letzter.streckeNach(), false, true);
        }
        for (Abschnitt a : abschnitte) {
            // Sections are in start order, so the first one ending after tick is the current one.
            if (tick < a.beginn() + a.dauer()) {
                // Negative ticks are clamped to the start of the first section.
                double anteil = Math.max(0, (double) (tick - a.beginn()) / a.dauer());
                return new Stand(
                        a.von().lerp(a.nach(), anteil),
                        a.streckeVon() + (a.streckeNach() - a.streckeVon()) * anteil,
                        a.halt(),
                        false
                );
            }
        }
        return new Stand(letzter.nach(), letzter.streckeNach(), false, true);
    }
}
