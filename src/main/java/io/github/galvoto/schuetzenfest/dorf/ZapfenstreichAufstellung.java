package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Aufstellung des Zapfenstreichs: übrige Zugteile im nach vorn offenen Karree, die Musik rechts daneben. */
public final class ZapfenstreichAufstellung {

    /** Halbe Innenweite des Karrees. */
    public static final double INNEN = 6;

    /**
     * Spacing along a side of the square and between rows of a band block.
     */
    public static final double ABSTAND = 1.25;
    /**
     * Added to the half width per glied; also the sideways spacing within a band row.
     */
    public static final double GLIEDABSTAND = 1.5;
    /** Abstand der Musik vom äußersten Glied. */
    public static final double MUSIK_ABSTAND = 4;
    /**
     * Extra gap before the Spielmannszug, added only when the Musikzug has members.
     */
    public static final double MUSIK_LUECKE = 2.5;
    /** Abstand des Vorstands vor der offenen Seite des Karrees. */
    public static final double VORSTAND_ABSTAND = 3;
    /** Abstand der Dirigenten vor der Kapelle, ihr zugewandt. */
    public static final double DIRIGENT_ABSTAND = 2;
    /** Musiker je Reihe im Musikblock. */
    static final int MUSIK_TIEFE = 3;

    /** Ziel relativ zur Mitte: rechts/vor [Blöcke], Blick blickRechts/blickVor. */
    public record Stelle(double rechts, double vor, double blickRechts, double blickVor) {}

    private ZapfenstreichAufstellung() {}

    private static boolean musik(Zugordnung.Zugteil teil) {
        return teil == Zugordnung.Zugteil.MUSIKZUG || teil == Zugordnung.Zugteil.SPIELMANNSZUG;
    }

    /** Plätze des Glieds {@code glied}: drei Seiten eines Quadrats mit halber Weite 6 + 1,5 je Glied, offen nach vorn. */
    static List<Stelle> glied(int glied) {
        // h is the half width of this glied: 6 + 1.5 per glied. The right side runs backward from
        // vor = INNEN and stops short of the back corner. The back side starts at that corner and
        // stops short of the left one. The left side includes both ends, so each corner is taken
        // once. For glied 0: h = 6, 10 + 10 + 11 = 31 places.
        double h = INNEN + glied * GLIEDABSTAND;
        List<Stelle> stellen = new ArrayList<>();
        // Rechte Seite, Rückseite, linke Seite; Blick jeweils nach innen.
        int n = Math.max(1, (int) Math.round((INNEN + h) / ABSTAND));
        for (int k = 0; k < n; k++) {
            stellen.add(new Stelle(h, INNEN - k * (INNEN + h) / n, -1, 0));
        }
        n = Math.max(1, (int) Math.round(2 * h / ABSTAND));
        for (int k = 0; k < n; k++) {
            stellen.add(new Stelle(h - k * 2 * h / n, -h, 0, 1));
        }
        n = Math.max(1, (int) Math.round((INNEN + h) / ABSTAND));
        for (int k = 0; k <= n; k++) {
            stellen.add(new Stelle(-h, -h + k * (INNEN + h) / n, 1, 0));
        }
        return stellen;
    }

    /** Punkte wie {@link #aufstellen(Map, Set)}, ohne Dirigenten. */
    public static <K> Map<K, Stelle> aufstellen(Map<K, Zugordnung.Zugteil> teile) {
        return aufstellen(teile, Set.of());
    }

    /**
     * Punkte relativ zur Mitte. Der Vorstand steht vor der offenen Seite, Musikzug und Spielmannszug
     * rechts außerhalb des Karrees, alle übrigen Zugteile im Karree.
     */
    public static <K> Map<K, Stelle> aufstellen(
            Map<K, Zugordnung.Zugteil> teile, Set<K> dirigenten) {
        List<K> uebrige = new ArrayList<>();
        List<K> musiker = new ArrayList<>();
        List<K> spielleute = new ArrayList<>();
        List<K> vorstand = new ArrayList<>();
        List<K> dirigent = new ArrayList<>();
        teile.forEach(
                (k, teil) -> {
                    // A key in dirigenten counts as Dirigent only when its teil is MUSIKZUG;
                    // otherwise it is placed by its teil.
                    if (teil == Zugordnung.Zugteil.VORSTAND) vorstand.add(k);
                    else if (teil == Zugordnung.Zugteil.MUSIKZUG && dirigenten.contains(k))
                        dirigent.add(k);
                    else if (teil == Zugordnung.Zugteil.MUSIKZUG) musiker.add(k);
                    else if (teil == Zugordnung.Zugteil.SPIELMANNSZUG) spielleute.add(k);
                    else if (!musik(teil)) uebrige.add(k);
                });

        Map<K, Stelle> stellen = new LinkedHashMap<>();
        int glied = 0;
        for (int i = 0; i < uebrige.size(); ) {
            List<Stelle> quad = glied(glied);
            int rest = uebrige.size() - i;
            // Full glieder are filled in order; only the last, partial glied is spread out.
            if (rest >= quad.size()) {
                for (Stelle s : quad) stellen.put(uebrige.get(i++), s);
            } else {
                // Spreads the rest from the first to the last index, e.g. 31 places and rest 3
                // give 0, 15, 30. Since rest is below the glied size, the step exceeds 1 and no
                // place is used twice.
                for (int j = 0; j < rest; j++) {
                    // Restliche Teilnehmer gleichmäßig über das Glied verteilen.
                    int index =
                            rest == 1
                                    ? quad.size() / 2
                                    : (int) Math.round((double) j * (quad.size() - 1) / (rest - 1));
                    stellen.put(uebrige.get(i++), quad.get(index));
                }
            }
            glied++;
        }

        // Musikzug und Spielmannszug rechts außerhalb des äußersten Glieds, Dirigenten vor dem Musikzug.
        double kapelle = INNEN + Math.max(0, glied - 1) * GLIEDABSTAND;
        // glied now counts the glieder used, so this is the half width of the outermost one, or
        // INNEN when nobody stands in the square.
        double x0 = kapelle + MUSIK_ABSTAND;
        double vor = INNEN;
        double vornEin = vor;
        vor = musikBlock(stellen, musiker, x0, vor);
        // Midpoint between first and last Musikzug row; the returned vor lies one ABSTAND behind
        // the last row. E.g. 7 musicians from 6 give rows 6, 4.75, 3.5, return 2.25, mitte 4.75.
        double mitte = (vornEin + vor + ABSTAND) / 2;
        // Dirigenten face the kapelle from outside, several one behind another.
        for (int k = 0; k < dirigent.size(); k++)
            stellen.put(dirigent.get(k), new Stelle(x0 - DIRIGENT_ABSTAND, mitte - k * ABSTAND, 1, 0));
        // With the row step already subtracted, the last Musikzug row and the first Spielmannszug
        // row lie 1.25 + 2.5 = 3.75 apart.
        if (!musiker.isEmpty()) vor -= MUSIK_LUECKE;
        musikBlock(stellen, spielleute, x0, vor);

        // Vorstand mittig vor der offenen Seite, dem Karree zugewandt.
        for (int k = 0; k < vorstand.size(); k++) {
            // Centered on the axis: 3 members at -1.25, 0, 1.25; 2 at -0.625 and 0.625.
            double rechts = (k - (vorstand.size() - 1) / 2.0) * ABSTAND;
            stellen.put(vorstand.get(k), new Stelle(rechts, INNEN + VORSTAND_ABSTAND, 0, -1));
        }
        Map<K, Stelle> ergebnis = new LinkedHashMap<>();
        // The result follows the iteration order of teile, not the order of placing.
        teile.keySet().forEach(k -> { if (stellen.containsKey(k)) ergebnis.put(k, stellen.get(k)); });
        return ergebnis;
    }

    /**
     * Rows of MUSIK_TIEFE side by side, outward from x0 in steps of GLIEDABSTAND; each new row is
     * one ABSTAND further back. Returns the vor for a following block, or vor unchanged when
     * kapelle is empty.
     */
    private static <K> double musikBlock(Map<K, Stelle> stellen, List<K> kapelle, double x0, double vor) {
        double aktuell = vor;
        for (int k = 0; k < kapelle.size(); k++) {
            if (k > 0 && k % MUSIK_TIEFE == 0) aktuell -= ABSTAND;
            stellen.put(kapelle.get(k), new Stelle(x0 + (k % MUSIK_TIEFE) * GLIEDABSTAND, aktuell, -1, 0));
        }
        return kapelle.isEmpty() ? vor : aktuell - ABSTAND;
    }

    /** Weltziel aus der Stelle; {@code offen} zeigt nach vorn. */
    public static Formation.Ziel ziel(Vec3 mitte, Direction offen, Stelle stelle) {
        Vec3 vor = new Vec3(offen.getStepX(), 0, offen.getStepZ());
        // For offen NORTH: vor (0,0,-1), rechts (1,0,0), i.e. east. For UP or DOWN both steps are
        // 0 and every Stelle lands on mitte.
        Vec3 rechts = new Vec3(-vor.z, 0, vor.x);
        Vec3 p = mitte.add(rechts.scale(stelle.rechts())).add(vor.scale(stelle.vor()));
        Vec3 blick = rechts.scale(stelle.blickRechts()).add(vor.scale(stelle.blickVor()));
        return new Formation.Ziel(p, Formation.yaw(blick));
    }
}
