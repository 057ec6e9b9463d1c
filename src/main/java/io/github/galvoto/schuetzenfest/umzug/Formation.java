package io.github.galvoto.schuetzenfest.umzug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Die Umzugs-Formation: wer wo steht. Die Zugteile folgen der Reihenfolge der
 * {@link Zugordnung}; Fußgänger gehen in Dreierreihen, jedes Fahrzeug bildet eine eigene Reihe
 * und belegt seine Länge. Reihenabstand 2 Blöcke, zwischen zwei Abteilungen 3 Blöcke.
 */
public final class Formation {

    /** Fußgänger je Reihe. */
    public static final int BREITE = 3;
    /** Zwischen zwei Reihen. */
    public static final double REIHENABSTAND = 2.0;
    /** Zwischen zwei Abteilungen. */
    public static final double ABTEILUNGSLUECKE = 3.0;
    /** Seitlicher Abstand zweier Glieder einer Reihe. */
    public static final double GLIEDABSTAND = 1.5;
    public static final double SCHWENK = 1.5;

    private Formation() {}

    /** Einem Zugteilnehmer zugewiesener Platz. {@link #rueckstand} misst ab der Zugspitze
     *  (0 = vorn); {@link #seitlich} positiv = rechts. */
    public record Platz(Zugordnung.Zugteil zugteil, int reihe, int glied, double rueckstand,
                        double seitlich) {}

    /**
     * Ein Fahrzeug im Zug: {@link #vorn} Blöcke vor seiner Mitte, {@link #hinten} dahinter.
     */
    public record Fahrzeug(double vorn, double hinten) {}

    /**
     * Verteilt alle Zugteilnehmer ohne Fahrzeuge, siehe
     * {@link #aufstellen(Zugordnung, Map, Map)}.
     */
    public static <K> Map<K, Platz> aufstellen(Zugordnung ordnung, Map<K, Zugordnung.Zugteil> teilnehmer) {
        return aufstellen(ordnung, teilnehmer, Map.of());
    }

    /** Verteilt alle Zugteilnehmer in der Reihenfolge der Zugordnung. Ein Fahrzeug schließt die
     *  angefangene Fußgängerreihe ab und bekommt eine eigene Reihe mit seiner Länge.
     *  Teilnehmer, deren Zugteil in der Reihenfolge fehlt, erhalten {@code null}. */
    public static <K> Map<K, Platz> aufstellen(Zugordnung ordnung,
                                               Map<K, Zugordnung.Zugteil> teilnehmer,
                                               Map<K, Fahrzeug> fahrzeuge) {
        // Members of one part keep the iteration order of teilnehmer, which decides rows and
        // slots.
        Map<Zugordnung.Zugteil, List<K>> nachTeil = new EnumMap<>(Zugordnung.Zugteil.class);
        teilnehmer.forEach((k, teil) -> nachTeil.computeIfAbsent(teil, t -> new ArrayList<>()).add(k));

        Map<K, Platz> plaetze = new LinkedHashMap<>();
        // ende is the rueckstand of the last walker row, or the rear edge of the last vehicle.
        double ende = 0.0;
        boolean erste = true;
        for (Zugordnung.Zugteil teil : ordnung.reihenfolge()) {
            List<K> mitglieder = nachTeil.get(teil);
            if (mitglieder == null) continue; // Zugteil ohne Teilnehmer: keine Lücke
            // The procession's first row stands at rueckstand 2, not 0. Each later part starts 3
            // behind.
            double luecke = erste ? REIHENABSTAND : ABTEILUNGSLUECKE;
            erste = false;
            int reihe = 0;
            List<K> pool = new ArrayList<>();
            for (K k : mitglieder) {
                Fahrzeug f = fahrzeuge.get(k);
                if (f == null) {
                    pool.add(k);
                    if (pool.size() == BREITE) {
                        // Example: 7 walkers in the first part fill rows at 2 and 4, and the
                        // seventh stands alone at 6. The next part then starts at 9.
                        ende = reiheAufstellen(plaetze, teil, reihe++, pool, ende + luecke);
                        luecke = REIHENABSTAND;
                        pool.clear();
                    }
                } else {
                    // angefangene Fußgängerreihe vor dem Fahrzeug abschließen
                    if (!pool.isEmpty()) {
                        ende = reiheAufstellen(plaetze, teil, reihe++, pool, ende + luecke);
                        luecke = REIHENABSTAND;
                        pool.clear();
                    }
                    // The vehicle's centre goes vorn behind the gap. For example, ende 4, gap 2
                    // and vorn 3 put the centre at 9; hinten 2 makes ende 11.
                    double platz = ende + luecke + f.vorn();
                    // A vehicle always takes glied 0 and stands centred on the route.
                    plaetze.put(k, new Platz(teil, reihe++, 0, platz, 0.0));
                    ende = platz + f.hinten(); // Hinterkante des Fahrzeugs
                    luecke = REIHENABSTAND;
                }
            }
            if (!pool.isEmpty()) {
                // reihe is not advanced because it is reset for the next part.
                ende = reiheAufstellen(plaetze, teil, reihe, pool, ende + luecke);
            }
        }
        Map<K, Platz> ergebnis = new LinkedHashMap<>();
        // The result follows teilnehmer's key order. Members whose part is missing from the order
        // get null here.
        teilnehmer.keySet().forEach(k -> ergebnis.put(k, plaetze.get(k)));
        return ergebnis;
    }

    private static <K> double reiheAufstellen(Map<K, Platz> plaetze, Zugordnung.Zugteil teil,
                                              int reihe, List<K> reihenMitglieder, double rueckstand) {
        int anzahl = reihenMitglieder.size();
        for (int glied = 0; glied < anzahl; glied++) {
            // This centres the row: 3 members sit at -1.5, 0 and 1.5, and 2 members at -0.75 and
            // 0.75.
            double seitlich = (glied - (anzahl - 1) / 2.0) * GLIEDABSTAND;
            plaetze.put(reihenMitglieder.get(glied),
                    new Platz(teil, reihe, glied, rueckstand, seitlich));
        }
        return rueckstand;
    }

    /** Ein Gehziel: Position, Blickrichtung (Minecraft-yaw, 0 = +z) und die Mitte auf der Route. */
    public record Ziel(Vec3 position, float yaw, Vec3 mitte) {
        /** Ziel, dessen Mitte die Position selbst ist. */
        public Ziel(Vec3 position, float yaw) { this(position, yaw, position); }
    }

    /**
     * Platz auf der Route: von der Zugspitze um den Rückstand zurück, dann seitlich versetzt
     * quer zur geglätteten Richtung; Blick in diese Richtung.
     */
    public static Ziel ziel(Route route, double spitze, Platz platz) {
        double s = spitze - platz.rueckstand();
        Vec3 mitte = route.positionBei(s);
        Vec3 richtung = geglaettet(route, s);
        // This is the right-hand perpendicular in Minecraft axes: heading +z gives -x.
        Vec3 rechts = new Vec3(-richtung.z, 0, richtung.x);
        return new Ziel(mitte.add(rechts.scale(platz.seitlich())), yaw(richtung), mitte);
    }

    /** Richtung gemittelt aus 1,5 Blöcken davor und dahinter; heben sich beide auf, gilt die
     *  Richtung am Punkt selbst. */
    static Vec3 geglaettet(Route route, double s) {
        // Sampling 1.5 blocks either side smooths bends. Directions that are exactly opposite
        // cancel out.
        Vec3 summe = route.richtungBei(s - 1.5).add(route.richtungBei(s + 1.5));
        return summe.lengthSqr() < 1e-6 ? route.richtungBei(s) : summe.normalize();
    }

    /** Minecraft-yaw zur horizontalen Richtung (0 = +z). */
    public static float yaw(Vec3 richtung) {
        return (float) Math.toDegrees(Math.atan2(-richtung.x, richtung.z));
    }

    /** Länge des Zuges: größter Rückstand, bei Fahrzeugen bis zu deren Hinterkante. */
    public static <K> double laenge(Map<K, Platz> plaetze, Map<K, Fahrzeug> fahrzeuge) {
        double laenge = 0;
        for (Map.Entry<K, Platz> e : plaetze.entrySet()) {
            // Participants without a place do not count towards the length.
            if (e.getValue() == null) continue;
            Fahrzeug f = fahrzeuge.get(e.getKey());
            laenge = Math.max(laenge, e.getValue().rueckstand() + (f == null ? 0 : f.hinten()));
        }
        return laenge;
    }
}
