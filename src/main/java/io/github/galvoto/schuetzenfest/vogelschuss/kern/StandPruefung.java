/*
 * Checks a shooting stand, starting from the rifle rest and reading the world only through
 * BlockAbfrage. Every defect found goes into one list, which becomes the PruefErgebnis. If the
 * rest is missing or has no facing, the check stops there. Otherwise the rest's direction drives
 * the roof check and the search for the bullet-catch box. Without a box, only the flagpole is
 * checked after that. With a box, the checks run in order: its facing, the mast beneath it, the
 * line of sight, the fence around the mast foot (only when a foot was found), then the flagpole.
 */
package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Prüft einen Schießstand ausgehend von der Gewehrauflage: Dach, Kugelfangkasten,
 * Mast, Schusslinie, Zaun und Fahnenmast.
 */
public final class StandPruefung {

    /** Schrittweite der Sichtlinie, in Blöcken. */
    private static final double SCHRITT = 0.2;

    private StandPruefung() {
    }

    public static PruefErgebnis pruefe(BlockAbfrage welt, Pos auflage, StandRegeln regeln) {
        var maengel = new ArrayList<Mangel>();

        // A rest without a facing counts as no rest, because every later step needs its direction.
        if (welt.bauteil(auflage) != Bauteil.GEWEHRAUFLAGE || welt.richtung(auflage) == null) {
            maengel.add(new Mangel(Mangel.Art.KEINE_GEWEHRAUFLAGE, auflage));
            return new PruefErgebnis(maengel, Optional.empty(), Optional.empty(), Optional.empty());
        }
        var richtung = welt.richtung(auflage);
        // The shooter stands one block behind the rest. For example, a rest at z=10 facing NORD
        // puts the shooter at z=11.
        var schuetzenplatz = auflage.plus(richtung.gegenueber(), 1);

        if (!dachVorhanden(welt, auflage, schuetzenplatz, regeln)) {
            maengel.add(new Mangel(Mangel.Art.DACH_FEHLT, schuetzenplatz.hoch(2)));
        }

        var kasten = sucheKasten(welt, auflage, richtung, regeln);
        if (kasten.isEmpty()) {
            // Der Mangel zeigt auf die Stelle mit Mindestabstand und -höhe
            maengel.add(new Mangel(Mangel.Art.KASTEN_FEHLT,
                    auflage.plus(richtung, regeln.minAbstand()).hoch(regeln.minHoehe())));
            pruefeFahnenmast(welt, auflage, regeln, maengel);
            return new PruefErgebnis(maengel, Optional.empty(), Optional.empty(), Optional.of(richtung));
        }

        var k = kasten.get();
        // The box must face back toward the rest, so a rest facing NORD needs a box facing SUED.
        if (welt.richtung(k) != richtung.gegenueber()) {
            maengel.add(new Mangel(Mangel.Art.KASTEN_FALSCH_AUSGERICHTET, k));
        }
        // An empty foot means too few mast segments, and the fence check is then skipped.
        Optional<Pos> mastfuss = pruefeMast(welt, k, regeln, maengel);
        pruefeSchusslinie(welt, auflage, k, maengel);
        mastfuss.ifPresent(fuss -> pruefeZaun(welt, fuss, regeln, maengel));
        pruefeFahnenmast(welt, auflage, regeln, maengel);
        return new PruefErgebnis(maengel, kasten, mastfuss, Optional.of(richtung));
    }

    private static boolean dachVorhanden(BlockAbfrage welt, Pos auflage, Pos schuetzenplatz, StandRegeln regeln) {
        // A roof block directly above either the rest or the shooter's place, at any height from 1
        // to dachHoehe, is enough.
        for (int h = 1; h <= regeln.dachHoehe(); h++) {
            if (welt.bauteil(auflage.hoch(h)) == Bauteil.STOFFDACH
                    || welt.bauteil(schuetzenplatz.hoch(h)) == Bauteil.STOFFDACH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sucht den Kasten, nächste Entfernung zuerst; je Entfernung geradeaus,
     * dann seitlich ±1, ±2 …; jeweils von unten nach oben. Der erste Fund gewinnt.
     */
    static Optional<Pos> sucheKasten(BlockAbfrage welt, Pos auflage, Richtung richtung, StandRegeln regeln) {
        var quer = richtung.quer();
        for (int d = regeln.minAbstand(); d <= regeln.maxAbstand(); d++) {
            for (int abweichung = 0; abweichung <= regeln.seitlich(); abweichung++) {
                // At zero offset only one sign is tried, so the straight-ahead column is not
                // searched twice.
                for (int vorzeichen : abweichung == 0 ? new int[]{1} : new int[]{1, -1}) {
                    var basis = auflage.plus(richtung, d).plus(quer, vorzeichen * abweichung);
                    for (int h = regeln.minHoehe(); h <= regeln.maxHoehe(); h++) {
                        var p = basis.hoch(h);
                        if (welt.bauteil(p) == Bauteil.KUGELFANGKASTEN) {
                            return Optional.of(p);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<Pos> pruefeMast(BlockAbfrage welt, Pos kasten, StandRegeln regeln, List<Mangel> maengel) {
        int segmente = 0;
        var p = kasten.hoch(-1);
        // The cap of 512 ends the downward walk even if the world keeps reporting mast blocks.
        while (welt.bauteil(p) == Bauteil.GITTERMAST && segmente < 512) {
            segmente++;
            p = p.hoch(-1);
        }
        if (segmente < regeln.minMastSegmente()) {
            // This points at the first non-mast block under the box; for example, with two
            // segments it is three blocks down.
            maengel.add(new Mangel(Mangel.Art.MAST_FEHLT, kasten.hoch(-1 - segmente)));
            return Optional.empty();
        }
        // p ist der Block unter dem untersten Mastsegment; er muss fest sein.
        if (welt.bauteil(p) != Bauteil.FEST) {
            maengel.add(new Mangel(Mangel.Art.MAST_OHNE_FUNDAMENT, p));
        }
        // The mast foot is the lowest segment, one block above the foundation.
        return Optional.of(p.hoch(1));
    }

    /** Sichtlinie von der Auflage zur Mitte des Kastens; der erste blockierende Block wird gemeldet. */
    private static void pruefeSchusslinie(BlockAbfrage welt, Pos auflage, Pos kasten, List<Mangel> maengel) {
        // The ray starts near the top of the rest block and ends at the centre of the box block.
        double sx = auflage.x() + 0.5, sy = auflage.y() + 0.9, sz = auflage.z() + 0.5;
        double ex = kasten.x() + 0.5, ey = kasten.y() + 0.5, ez = kasten.z() + 0.5;
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        double laenge = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Sample points lie about 0.2 blocks apart. For example, a length of 5 gives 25 steps, and
        // i from 1 to 24 leaves out both endpoints.
        int schritte = (int) Math.ceil(laenge / SCHRITT);
        for (int i = 1; i < schritte; i++) {
            double t = (double) i / schritte;
            var p = new Pos((int) Math.floor(sx + dx * t), (int) Math.floor(sy + dy * t), (int) Math.floor(sz + dz * t));
            if (p.equals(auflage) || p.equals(kasten)) { // Start- und Zielblock zählen nicht
                continue;
            }
            // Anything other than FREI, including solid ground, blocks the line.
            if (welt.bauteil(p) != Bauteil.FREI) {
                maengel.add(new Mangel(Mangel.Art.SCHUSSLINIE_BLOCKIERT, p));
                return; // der erste Block reicht
            }
        }
    }

    private static void pruefeZaun(BlockAbfrage welt, Pos fuss, StandRegeln regeln, List<Mangel> maengel) {
        for (var seite : Richtung.values()) {
            boolean gefunden = false;
            // Each of the four sides needs a fence within zaunRadius blocks of the foot, at the
            // foot's height or one above or below.
            for (int k = 1; k <= regeln.zaunRadius() && !gefunden; k++) {
                var p = fuss.plus(seite, k);
                for (int dy = -1; dy <= 1; dy++) {
                    if (welt.bauteil(p.hoch(dy)) == Bauteil.SICHERHEITSZAUN) {
                        gefunden = true;
                        break;
                    }
                }
            }
            if (!gefunden) {
                // Each side without a fence adds its own defect, so there can be up to four, each
                // marked two blocks out on that side.
                maengel.add(new Mangel(Mangel.Art.ZAUN_FEHLT, fuss.plus(seite, 2)));
            }
        }
    }

    private static void pruefeFahnenmast(BlockAbfrage welt, Pos auflage, StandRegeln regeln, List<Mangel> maengel) {
        int r = regeln.fahnenmastRadius();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The search covers a horizontal square of side 2r+1, from four blocks below to
                // eight above the rest.
                for (int dy = -4; dy <= 8; dy++) {
                    if (welt.bauteil(auflage.plus(dx, dy, dz)) == Bauteil.FAHNENMAST) {
                        return;
                    }
                }
            }
        }
        // The defect is marked two blocks toward +X from the rest.
        maengel.add(new Mangel(Mangel.Art.FAHNENMAST_FEHLT, auflage.plus(2, 0, 0)));
    }
}
