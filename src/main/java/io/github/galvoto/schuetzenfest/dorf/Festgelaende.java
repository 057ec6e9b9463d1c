/*
 * Chooses a site near the tisch position, levels it and builds the Festwiese on it with fence,
 * Vereinsheim, flag masts and slopes. The public bauen tries every width in Gelaendeplan.BREITEN
 * with five search tiers. For each tier the private bauen drops candidates that touch the
 * marktplatz box, checks the rest on a coarse grid, sorts the hits, then re-checks each hit column
 * by column and builds on the first one that passes. Columns are addressed as (u, v) inside a
 * Gelaendeplan.Lage and mapped to world x/z by lage.welt. The static GRUENDE counters and
 * BODENARTEN map are reset per tier, filled by the checks and read only for logging. erweitern,
 * boeschungNachholen and herrichten rebuild a Lage from an existing Festwiese through lage(w) and
 * work on that.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenbau;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenmasse;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;
import io.github.galvoto.schuetzenfest.erdbau.Erdplan;
import io.github.galvoto.schuetzenfest.vereinsfahne.Fahnenmast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Sucht eine Lage für die Festwiese samt Halle, planiert das Gelände
 * und errichtet Zaun, Vereinsheim und Fahnenmasten. */
public final class Festgelaende {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private Festgelaende() {
    }

    /** Freiraum über der Festwiese. */
    static final int FREIRAEUMEN = 32;
    /** Spaltenraster beim Suchen. */
    static final int SUCH_RASTER = 3;
    /** Freiraum in der Garantie-Stufe. */
    static final int FREIRAEUMEN_NOTFALL = 96;

    /** Suche nach der Festwiese: je Breite alle Stufen der Reihe nach, von
     * eng und nah bis zur Garantie-Stufe, die alle Abstände zulässt und
     * fehlende Chunks lädt. */
    public static Optional<Festwiese> bauen(ServerLevel level, BlockPos tisch) {
        // abstaende selects the candidate distances and maxUneben is the limit handed to
        // planierhoehe. laden allows unloaded chunks to be loaded, and notfall switches pruefen to
        // its guarantee branch and the clearance height to FREIRAEUMEN_NOTFALL.
        record Stufe(int[] abstaende, int maxUneben, boolean laden,
                     boolean notfall) {
        }
        // The tiers loosen step by step: unevenness limit 6, then 14, then wider distances, then
        // chunk loading, and last the guarantee tier with all distances.
        List<Stufe> stufen = List.of(
                new Stufe(Gelaendeplan.ABSTAENDE, 6, false, false),
                new Stufe(Gelaendeplan.ABSTAENDE, 14, false, false),
                new Stufe(Gelaendeplan.ABSTAENDE_WEIT, 14, false, false),
                new Stufe(Gelaendeplan.ABSTAENDE_WEIT, 14, true, false),
                // Garantie-Stufe: alle Abstände, Unebenheit gleich, Chunks werden geladen
                new Stufe(Gelaendeplan.ABSTAENDE_ALLE, 256, true, true));
        // Computed once and shared by every tier. It is an empty list when tisch has no village or
        // the village has no marktplatz.
        List<int[]> marktplatz = marktplatz(level, tisch);
        // Each width runs through all five tiers, including the guarantee tier, before the next
        // width in BREITEN is tried.
        for (int breite : Gelaendeplan.BREITEN) {
            for (Stufe stufe : stufen) {
                // Candidate sites are generated around the x/z of tisch for this width and the
                // tier's distance list.
                Optional<Festwiese> wiese = bauen(level, tisch,
                        Gelaendeplan.kandidaten(tisch.getX(), tisch.getZ(), breite, stufe.abstaende()),
                        stufe.maxUneben(), stufe.laden(), stufe.notfall(), marktplatz);
                if (wiese.isPresent()) {
                    return wiese;
                }
            }
        }
        // Reached only when every width and every tier returned empty.
        return Optional.empty();
    }

    /**
     * Runs one tier over the given candidate sites and builds on the first site that passes every
     * check. No world blocks are changed unless a site passes.
     */
    private static Optional<Festwiese> bauen(ServerLevel level, BlockPos tisch,
                                             List<Gelaendeplan.Lage> lagen, int maxUneben, boolean laden,
                                             boolean notfall, List<int[]> marktplatz) {
        // hoehe, unebenheit and kosten are elements 0, 1 and 2 of the array that the coarse
        // pruefen returns.
        record Treffer(Gelaendeplan.Lage lage, int hoehe, int unebenheit, int kosten) {
        }
        List<Treffer> treffer = new ArrayList<>();
        // The reason counters and obstacle map are static, so they are cleared here to make the
        // log lines below cover this tier alone.
        Arrays.fill(GRUENDE, 0);
        BODENARTEN.clear();
        for (Gelaendeplan.Lage lage : lagen) {
            // A candidate whose facility box comes within 2 blocks of the marktplatz is skipped
            // before any block is read.
            if (ueberschneidet(lage, marktplatz)) {
                GRUENDE[G_MARKTPLATZ]++;
                continue;
            }
            // grobe Vorauswahl im Suchraster
            pruefen(level, lage, SUCH_RASTER, maxUneben, laden, notfall).ifPresent(h ->
                    treffer.add(new Treffer(lage, h[0], h[1], h[2])));
        }
        // Garantie-Stufe nach Erdbau-Kosten, sonst nach Unebenheit; dann nach Abstand
        treffer.sort(Comparator
                .comparingInt((Treffer t) -> notfall ? t.kosten() : t.unebenheit())
                .thenComparingInt(t -> t.lage().abstand()));
        // Clearance above the surface: 96 blocks in the guarantee tier, 32 otherwise.
        int frei = notfall ? FREIRAEUMEN_NOTFALL : FREIRAEUMEN;
        // Hits are tried in sorted order. The fine check can return a different height from the
        // coarse one, and only the fine height is used from here on.
        for (Treffer t : treffer) {
            // feine Prüfung Spalte für Spalte
            Optional<int[]> genau = pruefen(level, t.lage(), 1, maxUneben, laden, notfall);
            // The checks short-circuit in order: fine grid, then clearance, then subsoil under the
            // hall. Any failure is counted under G_RAEUMEN, on top of any counter that pruefen
            // already raised.
            if (genau.isEmpty() || !freiraeumbar(level, t.lage(), genau.get()[0], frei)
                    || !untergrundFrei(level, t.lage(), genau.get()[0])) {
                GRUENDE[G_RAEUMEN]++;
                continue;
            }
            // The surface block is laid at hoehe - 1, so hoehe is the first free layer above the
            // ground.
            int hoehe = genau.get()[0];
            if (notfall) {
                Schuetzenfest.LOGGER.info("Festwiese bei {}: Garantie-Stufe, Höhe {}, Unebenheit {}, Abstand {}", tisch, hoehe, genau.get()[1], t.lage().abstand());
            }
            // Building must come before the slopes and fills below, because those work relative to
            // the leveled height.
            Festwiese wiese = errichten(level, t.lage(), hoehe, frei);
            // Slopes go around the core boxes and around the hall parts that reach past the
            // meadow, and the marktplatz boxes are passed along.
            boeschungKern(level, t.lage(), hoehe, marktplatz);
            boeschungHalle(level, t.lage(), hoehe, marktplatz);
            // Each core box from kern is then filled up relative to hoehe - 1.
            for (int[] k : kern(t.lage())) {
                Gelaendeausgleich.aufschuetten(level, k[0], k[1], k[2], k[3], hoehe - 1, 40, 2);
            }
            return Optional.of(wiese);
        }
        // Width and distance come from the first candidate, since one call gets the candidates of
        // one width and one distance list. An empty list logs 0 for both.
        Schuetzenfest.LOGGER.info("Festwiese bei {} (Breite {}, Abstand {}, uneben ≤ {}): {} Lagen, Marktplatz {}, nicht geladen {}, kein gewachsener Boden {}, zu uneben {}, nicht räumbar {}", tisch, lagen.isEmpty() ? 0 : lagen.getFirst().breite(), lagen.isEmpty() ? 0 : lagen.getFirst().abstand(), maxUneben, lagen.size(), GRUENDE[G_MARKTPLATZ], GRUENDE[G_GELADEN], GRUENDE[G_BODEN], GRUENDE[G_UNEBEN], GRUENDE[G_RAEUMEN]);
        // Logs the six most frequent obstacle names, sorted by count in descending order.
        Schuetzenfest.LOGGER.info("Festwiese bei {}: häufigste Hindernisse {}", tisch, BODENARTEN
                .entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue()
                        .reversed()).limit(6).toList());
        return Optional.empty();
    }

    /** Zähler der Ablehnungsgründe der letzten Suche. */
    private static final int[] GRUENDE = new int[5];
    /**
     * Indices into GRUENDE: marktplatz overlap, unloaded chunk, unsuitable ground or too much
     * water, too uneven, and failure of the fine check, clearance or subsoil.
     */
    private static final int G_MARKTPLATZ = 0;
    private static final int G_GELADEN = 1;
    private static final int G_BODEN = 2;
    private static final int G_UNEBEN = 3;
    private static final int G_RAEUMEN = 4;

    /** Marktplätze bekommen keine Festwiese darüber. */
    static List<int[]> marktplatz(ServerLevel level, BlockPos tisch) {
        // Returns at most one box {x, z, x, z} built from the marktplatz corners anlageVon and
        // anlageBis, in the same layout that ueberschneidet and the slope code expect.
        return Schuetzendorf.lesen(level.getServer()).dorfBei(tisch)
                .flatMap(Dorf::marktplatz)
                .map(m -> List.<int[]>of(new int[]{m.anlageVon().getX(), m.anlageVon().getZ(),
                        m.anlageBis().getX(), m.anlageBis().getZ()}))
                .orElse(List.of());
    }

    /** Überschneidet die Anlage (mit Rand) einen der Kästen? */
    private static boolean ueberschneidet(Gelaendeplan.Lage lage, List<int[]> kaesten) {
        // a is the world-aligned facility box {minX, minZ, maxX, maxZ}.
        int[] a = anlage(lage);
        int rand = 2;
        for (int[] k : kaesten) {
            // Axis-aligned overlap test widened by rand. Example: a facility maxX of 100 and a box
            // minX of 102 still overlap, because 100 + 2 >= 102.
            if (a[2] + rand >= k[0] && a[0] - rand <= k[2] && a[3] + rand >= k[1] && a[1] - rand <= k[3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates to 83, the last u column scanned for the facility. This reaches past the meadow,
     * whose last column is 75.
     */
    static final int U_BIS = Math.max(75, 83);

    /** Vorzeichen der v-Achse gegenüber der Rechtsdrehung der Blickrichtung. */
    static int rechts(Gelaendeplan.Lage lage) {
        // rechts compares the world step from v = 0 to v = 1 with the clockwise turn of the
        // facing. A positive dot product gives +1. Example: facing EAST turns clockwise to SOUTH
        // (0, +1), so a step of (0, +1) gives +1.
        int[] a = lage.welt(0, 0);
        int[] b = lage.welt(0, 1);
        Direction rechts = richtung(lage).getClockWise();
        return (b[0] - a[0]) * rechts.getStepX() + (b[1] - a[1]) * rechts.getStepZ() > 0 ? 1 : -1;
    }

    /** v-Koordinate im Abstand {@code x} von der Mittellinie. */
    static int querV(Gelaendeplan.Lage lage, int x) {
        // x counts blocks to the right of the centre line. Example: mitte 20 with rechts -1 and x
        // = 13 gives v = 7.
        return lage.mitte() + rechts(lage) * x;
    }

    /** Liegt die Spalte im Umriss der Halle? */
    static boolean imUmriss(Gelaendeplan.Lage lage, int u, int v) {
        // Converts to hall coordinates: the lateral offset from the centre line, signed to the
        // right, and the along-axis offset u - 45. The hall's r axis therefore starts at u = 45.
        return Hallenmasse.imUmriss(rechts(lage) * (v - lage.mitte()),
                u - 45);
    }

    /**
     * Takes the lowest v reached by either the meadow (v = 0) or the hall's lateral range -22..13.
     * Example: mitte 20 with rechts 1 gives querV(-22) = -2, so the result is -2.
     */
    static int vVon(Gelaendeplan.Lage lage) {
        return Math.min(0, Math.min(querV(lage, -22),
                querV(lage, 13)));
    }

    /**
     * Counterpart of vVon. The result is at least breite - 1 and grows when the hall sticks out
     * past the last meadow column.
     */
    static int vBis(Gelaendeplan.Lage lage) {
        return Math.max(lage.breite() - 1, Math.max(querV(lage, -22),
                querV(lage, 13)));
    }

    /** Liegt die Spalte auf Wiese oder Paradeplatz? */
    static boolean aufWiese(Gelaendeplan.Lage lage, int u, int v) {
        // u from -28 to -1 is the Paradeplatz and u from 0 to 75 is the meadow. Both span the full
        // width.
        return u >= -28 && u < 76 && v >= 0 && v < lage.breite();
    }

    /** Gehört die Spalte zur Anlage (Wiese oder Halle)? */
    static boolean inAnlage(Gelaendeplan.Lage lage, int u, int v) {
        return aufWiese(lage, u, v) || imUmriss(lage, u, v);
    }

    /** Sind die Spalten der Halle außerhalb der Wiese geladen? Lädt sie
     * bei {@code laden} nach. */
    private static boolean halleGeladen(ServerLevel level, Gelaendeplan.Lage lage,
                                        boolean laden) {
        // Checks only hall columns from u 43 to U_BIS that lie outside the meadow, because pruefen
        // already handled the meadow columns. Without laden, the first unloaded column returns
        // false.
        int vVon = vVon(lage);
        int vBis = vBis(lage);
        for (int u = 43; u <= U_BIS; u++) {
            for (int v = vVon; v <= vBis; v++) {
                if (aufWiese(lage, u, v) || !imUmriss(lage, u, v)) {
                    continue;
                }
                int[] xz = lage.welt(u, v);
                if (!level.isLoaded(new BlockPos(xz[0], 0, xz[1]))) {
                    if (!laden) {
                        return false;
                    }
                    // Forces the chunk holding the column to load. Shifting by 4 turns block
                    // coordinates into chunk coordinates.
                    level.getChunk(xz[0] >> 4, xz[1] >> 4);
                }
            }
        }
        return true;
    }

    /** Die Anlage, welt-ausgerichtet (für den Marktplatz-Schutz). */
    static int[] anlage(Gelaendeplan.Lage lage) {
        // The corner columns are (-28, vVon) and (U_BIS, vBis). Since welt can rotate or mirror,
        // min and max are taken per axis.
        int[] a = lage.welt(-28, vVon(lage));
        int[] b = lage.welt(U_BIS, vBis(lage));
        return new int[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    /** Böschungen an den Teilen der Halle, die über die Wiese hinausragen. */
    static void boeschungHalle(ServerLevel level, Gelaendeplan.Lage lage,
                               int hoehe, List<int[]> geschuetzt) {
        // Two rectangles in hall coordinates, given as lateral x range and r range: x -13..13 over
        // r 31..38, and x -22..-10 over r 5..23.
        boeschung(level, lage, hoehe, -13, 13, 31, 38, geschuetzt);
        boeschung(level, lage, hoehe, -22, -10, 5, 23, geschuetzt);
    }

    private static void boeschung(ServerLevel level, Gelaendeplan.Lage lage,
                                  int hoehe, int x0, int x1, int r0, int r1,
                                  List<int[]> geschuetzt) {
        // Maps the hall rectangle to (u, v) with u = 45 + r and v = querV(x), then to a world box
        // ordered by min and max before the slope is made at hoehe - 1.
        int[] a = lage.welt(45 + r0, querV(lage, x0));
        int[] b = lage.welt(45 + r1, querV(lage, x1));
        Gelaendeausgleich.boeschung(level, Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.max(a[0], b[0]), Math.max(a[1], b[1]), hoehe - 1, 40, geschuetzt);
    }

    /** Prüft die Lage im gegebenen Raster. Liefert Höhe, Unebenheit und
     * Erdbau-Kosten, oder nichts, wenn die Lage ungeeignet ist. */
    private static Optional<int[]> pruefen(ServerLevel level, Gelaendeplan.Lage lage,
                                           int raster, int maxUneben, boolean laden, boolean notfall) {
        // 104 columns span u -28..75, and the grid count is rounded up. Example: raster 3 gives nu
        // = (104 + 2) / 3 = 35, and raster 1 gives 104.
        int nu = (104 + raster - 1) / raster;
        int nv = (lage.breite() + raster - 1) / raster;
        int[] hoehen = new int[nu * nv];
        boolean[] geeignet = new boolean[nu * nv];
        int i = 0;
        int wasser = 0;
        // Stays Integer.MIN_VALUE if no sampled column is water. The + 1 used later then gives
        // MIN_VALUE + 1 and does not overflow.
        int wasserspiegel = Integer.MIN_VALUE;
        for (int u = -28; u < 76; u += raster) {
            for (int v = 0; v < lage.breite(); v += raster) {
                int[] xz = lage.welt(u, v);
                // The load check uses y 0 because loading depends only on x/z. Without laden, a
                // single unloaded sample rejects the whole site.
                if (!level.isLoaded(new BlockPos(xz[0], 0, xz[1]))) {
                    if (!laden) {
                        GRUENDE[G_GELADEN]++;
                        return Optional.empty();
                    }
                    level.getChunk(xz[0] >> 4, xz[1] >> 4);
                }
                // boden skips trees and plants, and the block just below it decides whether the
                // column is suitable.
                int boden = boden(level, xz[0], xz[1]);
                hoehen[i] = boden;
                BlockState unten = level.getBlockState(new BlockPos(xz[0], boden - 1, xz[1]));
                geeignet[i] = bebaubar(unten);
                // Counts water columns and remembers the highest ground level found among them.
                if (wasser(unten)) {
                    wasser++;
                    wasserspiegel = Math.max(wasserspiegel, boden);
                }
                if (!geeignet[i]) {
                    // Unsuitable blocks are tallied by registry path for the obstacle log.
                    BODENARTEN.merge(BuiltInRegistries.BLOCK.getKey(unten.getBlock()).getPath(), 1, Integer::sum);
                }
                i++;
            }
        }
        // Guarantee branch: any unsuitable sample rejects the site and maxUneben is not applied.
        // The cost adds WASSER_KOSTEN per water column, so 3 water columns add 72.
        if (notfall) {
            for (boolean g : geeignet) {
                if (!g) {
                    GRUENDE[G_BODEN]++;
                    return Optional.empty();
                }
            }
            // mindestens einen Block über dem Wasserspiegel
            int hoehe = Gelaendeplan.notfallhoehe(hoehen, wasserspiegel + 1);
            return mitHalle(level, lage, laden, new int[]{hoehe, Gelaendeplan.unebenheit(hoehen),
                    Gelaendeplan.kosten(hoehen, hoehe) + wasser * WASSER_KOSTEN});
        }
        // höchstens jede fünfte Spalte darf Wasser sein
        if (wasser * 5 > i) {
            GRUENDE[G_BODEN]++;
            BODENARTEN.merge("viel Wasser", 1, Integer::sum);
            return Optional.empty();
        }
        // planierhoehe receives the heights together with the suitability mask and the limit, and
        // returns empty when no height fits.
        OptionalInt h = Gelaendeplan.planierhoehe(hoehen, geeignet, maxUneben);
        if (h.isEmpty()) {
            // When every sample was suitable, the failure is put down to unevenness, otherwise to
            // the ground.
            boolean alle = true;
            for (boolean g : geeignet) {
                alle &= g;
            }
            GRUENDE[alle ? G_UNEBEN : G_BODEN]++;
        }
        // On success the result {height, unevenness, cost} is returned only if the hall columns
        // outside the meadow are loaded as well.
        return h.isPresent() ? mitHalle(level, lage, laden, new int[]{h.getAsInt(),
                Gelaendeplan.unebenheit(hoehen),
                Gelaendeplan.kosten(hoehen, h.getAsInt())}) : Optional.empty();
    }

    /** Gibt den Treffer nur zurück, wenn auch die Halle geladen ist. */
    private static Optional<int[]> mitHalle(ServerLevel level, Gelaendeplan.Lage lage,
                                            boolean laden, int[] treffer) {
        // A hall outside loaded chunks counts as G_GELADEN, the same reason as an unloaded meadow
        // column.
        if (!halleGeladen(level, lage, laden)) {
            GRUENDE[G_GELADEN]++;
            return Optional.empty();
        }
        return Optional.of(treffer);
    }

    /** Lässt sich die ganze Anlage auf der Höhe freiräumen? */
    static boolean freiraeumbar(ServerLevel level, Gelaendeplan.Lage lage,
                                int hoehe, int frei) {
        // Passes a selector that accepts every column.
        return freiraeumbar(level, lage, hoehe, frei, (u, v) -> true);
    }

    /** Wie {@link #freiraeumbar(ServerLevel, Gelaendeplan.Lage, int, int)},
     * doch nur über die Spalten, für die {@code spalten} gilt. Gezählte
     * Hindernisse landen in {@code BODENARTEN}. */
    static boolean freiraeumbar(ServerLevel level, Gelaendeplan.Lage lage,
                                int hoehe, int frei, Spalten spalten) {
        // For each facility column chosen by spalten, every block from the ground up to the
        // clearance top must be removable, terrain or submerged water. The first block that fails
        // records its name in BODENARTEN and ends the check with false.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int vVon = vVon(lage);
        int vBis = vBis(lage);
        for (int u = -28; u <= U_BIS; u++) {
            for (int v = vVon; v <= vBis; v++) {
                if (!inAnlage(lage, u, v) || !spalten.gilt(u, v)) {
                    continue;
                }
                int[] xz = lage.welt(u, v);
                int boden = boden(level, xz[0], xz[1]);
                int grund = grund(level, xz[0], xz[1]);
                // oben is capped at hoehe + frei. Example: hoehe 70, frei 32, boden 68 and a
                // MOTION_BLOCKING height of 80 give min(102, 81) = 81, so tree tops above the
                // ground are included.
                int oben = Math.min(hoehe + frei,
                        Math.max(boden, level.getHeight(Heightmap.Types.MOTION_BLOCKING, xz[0], xz[1])) + 1);
                // Starting one block below the lower of grund and hoehe also checks the block
                // under the lowest layer that gets filled or surfaced.
                for (int y = Math.min(grund, hoehe) - 1; y <= oben; y++) {
                    BlockState s = level.getBlockState(p.set(xz[0], y, xz[1]));
                    // Wasser stört nur unterhalb der Oberfläche nicht
                    boolean ok = raeumbar(s) || Gelaendeausgleich.gelaende(s)
                            || (wasser(s) && y < hoehe - 1);
                    if (!ok) {
                        BODENARTEN.merge("räumen: " + BuiltInRegistries.BLOCK
                                .getKey(s.getBlock()).getPath(), 1, Integer::sum);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Erster Block im Untergrund der Halle, der nicht gewachsener Boden
     * ist; Fichtenbretter in der Plattform-Ebene zählen nicht. */
    public static Optional<BlockPos> untergrundHindernis(ServerLevel level,
                                                         HallenLage halle) {
        // Scans hall coordinates x -22..13 and r -2..38, from Hallenbau.tiefe downward limit up to
        // hall-relative y -2, and returns the first block that is not native ground. A column
        // whose tiefe lies above -2 is not checked at all.
        for (int x = -22; x <= 13; x++) {
            for (int r = -2; r <= 38; r++) {
                for (int y = Hallenbau.tiefe(x, r); y <= -2; y++) {
                    BlockPos p = halle.welt(x, y, r);
                    BlockState s = level.getBlockState(p);
                    // Spruce planks are allowed only at y -3, the same value as PLATTFORM_Y.
                    if (!gewachsenUnten(s) && !(y == -3
                            && s.is(Blocks.SPRUCE_PLANKS))) {
                        return Optional.of(p);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** Ist der Untergrund unter der Halle frei? */
    private static boolean untergrundFrei(ServerLevel level, Gelaendeplan.Lage lage,
                                          int hoehe) {
        // Builds the hall frame at the fine height, facing as the site faces, and logs the
        // obstacle's block name under an "unter der Halle" key.
        Optional<BlockPos> hindernis = untergrundHindernis(level,
                HallenLage.von(lage, hoehe, richtung(lage)));
        hindernis.ifPresent(p -> BODENARTEN.merge("unter der Halle: "
                + BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).getPath(), 1,
                Integer::sum));
        return hindernis.isEmpty();
    }

    /** Gewachsener Untergrund, der unter der Halle bleiben darf. */
    static boolean gewachsenUnten(BlockState s) {
        // A block entity never counts as native ground, whatever the block is.
        if (s.hasBlockEntity()) {
            return false;
        }
        String pfad = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        // Native ground includes air, water, lava, removable and terrain blocks, the UNTERGRUND
        // list, infested_ blocks, and terracotta variants except glazed ones.
        return s.isAir() || wasser(s) || s.is(Blocks.LAVA)
                || raeumbar(s) || Gelaendeausgleich.gelaende(s)
                || UNTERGRUND.stream().anyMatch(s::is)
                || pfad.startsWith("infested_")
                || (pfad.endsWith("terracotta") && !pfad.endsWith("glazed_terracotta"));
    }

    /** Weitere Blöcke, die als gewachsener Untergrund gelten. */
    private static final List<Block> UNTERGRUND = bloecke("sandstone", "red_sandstone",
            "bedrock", "obsidian", "magma_block", "budding_amethyst", "amethyst_cluster",
            "large_amethyst_bud", "medium_amethyst_bud", "small_amethyst_bud",
            "raw_iron_block", "raw_copper_block", "cave_vines", "cave_vines_plant",
            "hanging_roots", "glow_lichen", "sculk", "sculk_vein", "packed_ice",
            "blue_ice", "bubble_column", "mangrove_roots", "muddy_mangrove_roots");

    /**
     * Hall-relative height of the plank layer, the same value as the y == -3 test in
     * untergrundHindernis.
     */
    public static final int PLATTFORM_Y = -3;
    /** Aufschlag auf die Erdbau-Kosten je Wasserspalte in der Garantie-Stufe. */
    static final int WASSER_KOSTEN = 24;

    /** Die Hindernisse, die das Freiräumen verhindern, oder nichts. */
    static Optional<String> hindernis(ServerLevel level, Gelaendeplan.Lage lage,
                                      int hoehe, int frei, Spalten spalten) {
        // Clears the map before the check. freiraeumbar records one name just before returning
        // false, so the returned set holds at most one entry.
        BODENARTEN.clear();
        return freiraeumbar(level, lage, hoehe, frei, spalten) ? Optional.empty()
                : Optional.of(String.valueOf(BODENARTEN.keySet()));
    }

    /** Taugt der Block als Grund für die Festwiese? */
    static boolean bebaubar(BlockState s) {
        // Water counts as buildable here. pruefen limits water separately through its fifth rule
        // and WASSER_KOSTEN.
        return natuerlich(s) || Gelaendeausgleich.gelaende(s) || wasser(s);
    }

    /** Wasser oder Wasserpflanzen. */
    static boolean wasser(BlockState s) {
        // Water plus four underwater plants. Lava is not included.
        return s.is(Blocks.WATER) || s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS)
                || s.is(Blocks.KELP) || s.is(Blocks.KELP_PLANT);
    }

    /** Grund unter dem Boden, durch bis zu 16 Blöcke Wasser hindurch. */
    static int grund(ServerLevel level, int x, int z) {
        // Walks down from just below boden through at most 16 water blocks without going to the
        // world's minimum Y. It returns the lowest water block's y, or boden when there is no
        // water. Example: boden 63 with water at 58..62 and stone at 57 gives 58.
        int y = boden(level, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y - 1, z);
        for (int schritt = 0; schritt < 16 && p.getY() > level.getMinY()
                && wasser(level.getBlockState(p)); schritt++) {
            p.move(Direction.DOWN);
        }
        return p.getY() + 1;
    }

    /** Häufigkeit der Hindernisse der letzten Suche. */
    private static final Map<String, Integer> BODENARTEN = new HashMap<>();

    /** Lässt sich der Block ohne Weiteres wegräumen? */
    public static boolean raeumbar(BlockState s) {
        // Any block entity or fluid, including waterlogged blocks, makes a block non-removable.
        // Natural ground counts as removable.
        if (!s.hasBlockEntity() && s.getFluidState().isEmpty()) {
            return s.isAir() || s.canBeReplaced() || s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                    || natuerlich(s) || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)
                    || PFLANZEN.stream().anyMatch(s::is);
        }
        return false;
    }

    /** Pflanzen, die beim Räumen wegkommen. */
    private static final List<Block> PFLANZEN = bloecke("cactus", "bamboo",
            "sugar_cane", "pumpkin", "melon", "brown_mushroom_block",
            "red_mushroom_block", "mushroom_stem", "sweet_berry_bush", "cocoa",
            "azalea", "flowering_azalea", "moss_carpet", "pointed_dripstone",
            "brown_mushroom", "red_mushroom", "bush", "firefly_bush",
            "leaf_litter", "wildflowers", "pink_petals", "short_dry_grass",
            "tall_dry_grass", "cactus_flower", "big_dripleaf",
            "big_dripleaf_stem", "small_dripleaf", "spore_blossom",
            "dead_bush", "sunflower", "lilac", "rose_bush", "peony",
            "pitcher_plant", "torchflower", "lily_pad", "bamboo_sapling");

    /** Bodenhöhe ohne Bäume und Pflanzen, höchstens 24 Blöcke unter der
     * Heightmap gesucht. */
    static int boden(ServerLevel level, int x, int z) {
        // Starts below the heightmap that ignores leaves and walks down over logs, leaves, plants
        // and replaceable fluid-free blocks for at most 24 steps. Example: with trunk logs at
        // 70..74 and grass at 69, the heightmap 75 gives 70.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y - 1, z);
        for (int schritt = 0; schritt < 24 && p.getY() > level.getMinY(); schritt++) {
            BlockState s = level.getBlockState(p);
            // Air is excluded here, but air still lets the walk continue through the canBeReplaced
            // test.
            boolean pflanze = !s.isAir() && raeumbar(s) && !natuerlich(s);
            // The walk stops at the first solid or fluid block that is not a log, leaf or plant.
            if (!s.is(BlockTags.LOGS) && !s.is(BlockTags.LEAVES) && !pflanze
                    && (!s.canBeReplaced() || !s.getFluidState().isEmpty())) {
                break;
            }
            p.move(Direction.DOWN);
        }
        return p.getY() + 1;
    }

    /** Natürlicher Boden ohne Flüssigkeit. */
    public static boolean natuerlich(BlockState s) {
        // Dirt and sand tags or the listed blocks, always fluid-free.
        return s.getFluidState().isEmpty()
                && (s.is(BlockTags.DIRT) || s.is(BlockTags.SAND)
                || NATUERLICH.stream().anyMatch(s::is));
    }

    /**
     * Every list made by bloecke silently drops names that the block registry does not know.
     */
    private static final List<Block> NATUERLICH = bloecke("grass_block", "dirt",
            "coarse_dirt", "podzol", "mycelium", "rooted_dirt", "mud",
            "moss_block", "dirt_path", "snow_block", "gravel", "clay", "sand",
            "red_sand", "stone", "terracotta");
    /**
     * MAST_HAUS_U is used by fahnenmasten. MAST_HAUS_VERSATZ, MAST_EINGANG_U and
     * MAST_EINGANG_ABSTAND hold the same values as the literals -13, -1 and 4 in fahnenmasten.
     */
    static final int MAST_HAUS_U = 44;
    static final int MAST_HAUS_VERSATZ = -13;
    static final int MAST_EINGANG_U = -1;
    static final int MAST_EINGANG_ABSTAND = 4;

    /**
     * Looks up each name in the minecraft namespace, and flatMap(Optional::stream) drops any name
     * not found.
     */
    private static List<Block> bloecke(String... namen) {
        return Arrays.stream(namen)
                .map(name -> BuiltInRegistries.BLOCK.getOptional(
                        Identifier.fromNamespaceAndPath("minecraft", name))).flatMap(Optional::stream).toList();
    }

    /** Verbreitert eine bestehende Festwiese auf 93 Blöcke, sofern die
     * neuen Streifen freiräumbar sind. */
    public static Optional<Festwiese> erweitern(ServerLevel level, BlockPos tisch,
                                                Festwiese w) {
        // Only a Festwiese narrower than 93 whose hall length is 76 is widened. Centre, axis,
        // direction and distance stay the same.
        Gelaendeplan.Lage alt = lage(w);
        if (alt.breite() >= 93 || Hallenumbau.laenge(w) != 76) {
            return Optional.empty();
        }
        Gelaendeplan.Lage neu = new Gelaendeplan.Lage(alt.mitteX(), alt.mitteZ(),
                alt.entlangX(), alt.weg(), alt.abstand(), 93);
        // The stored vorderkante Y is the leveled height used when the Festwiese was built.
        int hoehe = w.vorderkante().getY();
        // die alte Wiese liegt mittig in der neuen; nur die Streifen daneben werden bearbeitet
        int versatz = (neu.breite() - alt.breite()) / 2;
        // Selects only the new side strips, without hall or old annex columns, inside the core.
        // Example: old width 57 gives versatz 18, so the strips are v 0..17 and 75..92.
        Spalten streifen = (u, v) -> (v < versatz || v >= versatz + alt.breite())
                && !anDerHalle(neu, u, v) && neu.imKern(u, v);
        // betroffene Chunks vorab laden
        for (int u = -28; u < 76; u += 8) {
            for (int v = 0; v < neu.breite(); v += 8) {
                int[] xz = neu.welt(u, v);
                level.getChunk(xz[0] >> 4, xz[1] >> 4);
            }
        }
        BODENARTEN.clear();
        // Always checks with the 96-block guarantee clearance. A failure logs the obstacle and
        // leaves the world unchanged.
        if (!freiraeumbar(level, neu, hoehe, FREIRAEUMEN_NOTFALL, streifen)) {
            Schuetzenfest.LOGGER.info("Festwiese bei {} nicht verbreitert: {}", tisch,
                    BODENARTEN.keySet());
            return Optional.empty();
        }
        // Only the strip columns are leveled, and the old meadow is not touched.
        planieren(level, neu, hoehe, FREIRAEUMEN_NOTFALL, streifen);
        // alte Seitenzäune und Laternen entfernen
        if (alt.breite() < 57) {
            for (int u = 0; u < 44; u++) {
                for (int v : new int[]{versatz, versatz + alt.breite() - 1}) {
                    int[] xz = neu.welt(u, v);
                    for (int dy = 0; dy <= 1; dy++) {
                        BlockState s = level.getBlockState(new BlockPos(xz[0], hoehe + dy, xz[1]));
                        if (s.is(Blocks.SPRUCE_FENCE) || s.is(Blocks.LANTERN)) {
                            setzen(level, xz[0], hoehe + dy, xz[1], Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
        }
        // alte Paradeplatz-Ränder, die nun innen liegen, wieder begrünen
        for (int u = -28; u < 0; u++) {
            for (int v : new int[]{versatz, versatz + alt.breite() - 1}) {
                int[] xz = neu.welt(u, v);
                if (!paradeRand(neu, u, v)
                        && level.getBlockState(new BlockPos(xz[0], hoehe - 1, xz[1])).is(Blocks.DIRT_PATH)) {
                    setzen(level, xz[0], hoehe - 1, xz[1], Blocks.GRASS_BLOCK.defaultBlockState());
                }
            }
        }
        // The fence is rebuilt on the new flanks, and the returned Festwiese describes the new
        // width.
        zaun(level, neu, hoehe, richtung(neu));
        boeschungKern(level, neu, hoehe, marktplatz(level, tisch));
        return Optional.of(festwiese(neu, hoehe));
    }

    /** Holt Böschungen und Aufschüttungen an einer bestehenden Festwiese nach. */
    static void boeschungNachholen(ServerLevel level, BlockPos tisch, Festwiese w) {
        // The slope box covers the union of the meadow and, if present, the Paradeplatz.
        int minX = Math.min(w.von().getX(), w.bis().getX());
        int minZ = Math.min(w.von().getZ(), w.bis().getZ());
        int maxX = Math.max(w.von().getX(), w.bis().getX());
        int maxZ = Math.max(w.von().getZ(), w.bis().getZ());
        if (w.paradeplatz().isPresent()) {
            Paradeplatz p = w.paradeplatz().get();
            minX = Math.min(minX, Math.min(p.von().getX(), p.bis().getX()));
            minZ = Math.min(minZ, Math.min(p.von().getZ(), p.bis().getZ()));
            maxX = Math.max(maxX, Math.max(p.von().getX(), p.bis().getX()));
            maxZ = Math.max(maxZ, Math.max(p.von().getZ(), p.bis().getZ()));
        }
        int hoehe = w.vorderkante().getY();
        List<int[]> markt = marktplatz(level, tisch);
        Gelaendeausgleich.boeschung(level, minX, minZ, maxX, maxZ, hoehe - 1, 40, markt);
        // Hall slopes are added only for hall length 76, the same test that erweitern uses.
        if (Hallenumbau.laenge(w) == 76) {
            boeschungHalle(level, lage(w), hoehe, markt);
        }
        Gelaendeplan.Lage lage = lage(w);
        // Support columns are filled before the fill-up runs.
        int gefuellt = stuetzenErsetzen(level, lage, hoehe);
        // With a length-76 hall the fill covers the whole facility box, otherwise only the meadow
        // and Paradeplatz box.
        int geschuettet = Hallenumbau.laenge(w) == 76
                ? anboeschen(level, lage, hoehe)
                : Gelaendeausgleich.aufschuetten(level, minX, minZ, maxX, maxZ, hoehe - 1, 40, 2);
        Schuetzenfest.LOGGER.info("Festwiese bei {}: {} Stützen-Spalten aufgefüllt, {} Blöcke Böschung aufgeschüttet",
                tisch, gefuellt, geschuettet);
    }

    /** Die Kästen des Kerns: Paradeplatz und Wiese samt Halle. */
    static List<int[]> kern(Gelaendeplan.Lage lage) {
        // The flank bounds come from the fence line, unless the hall reaches beyond the meadow on
        // that side, in which case the hall's v bound is used.
        int vVon = vVon(lage) < 0 ? vVon(lage) : lage.zaunRand();
        int vBis = vBis(lage) >= lage.breite() ? vBis(lage)
                : lage.breite() - 1 - lage.zaunRand();
        // The first box is the Paradeplatz (u -28..-1, full width) and the second is meadow plus
        // hall (u 0..U_BIS).
        return List.of(kasten(lage, -28, 0, -1, lage.breite() - 1),
                kasten(lage, 0, vVon, U_BIS, vBis));
    }

    /**
     * Returns the world-aligned box {minX, minZ, maxX, maxZ} spanned by two corner columns.
     */
    private static int[] kasten(Gelaendeplan.Lage lage, int u0, int v0, int u1, int v1) {
        int[] a = lage.welt(u0, v0);
        int[] b = lage.welt(u1, v1);
        return new int[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    /**
     * Makes a slope around each kern box at hoehe - 1, passing the protected boxes along.
     */
    private static void boeschungKern(ServerLevel level, Gelaendeplan.Lage lage, int hoehe, List<int[]> geschuetzt) {
        for (int[] k : kern(lage)) {
            Gelaendeausgleich.boeschung(level, k[0], k[1], k[2], k[3], hoehe - 1, 40, geschuetzt);
        }
    }

    /** Richtet die Spalten der geplanten Stände auf die Höhe der Festwiese
     * her und liefert ihre Anzahl. */
    public static int herrichten(ServerLevel level, BlockPos tisch, Festwiese w,
                                 List<int[]> kaesten) {
        // For each box it collects the loaded columns outside the marktplatz whose ground differs
        // from the meadow height and that herrichtbar accepts, and levels only those. The returned
        // count is the number of collected columns, not changed blocks.
        Gelaendeplan.Lage lage = lage(w);
        int hoehe = w.vorderkante().getY();
        List<int[]> markt = marktplatz(level, tisch);
        return Erdbau.mitBagger(level, () -> {
            int n = 0;
            for (int[] k : kaesten) {
                // Columns are keyed by BlockPos.asLong with y 0, so each x/z column is stored
                // once.
                var offen = new java.util.HashSet<Long>();
                BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
                for (int x = k[0]; x <= k[2]; x++) {
                    for (int z = k[1]; z <= k[3]; z++) {
                        if (level.isLoaded(p.set(x, hoehe, z)) && !imKasten(x, z, markt)
                                && boden(level, x, z) != hoehe
                                && herrichtbar(level, x, z, hoehe)) {
                            offen.add(BlockPos.asLong(x, 0, z));
                        }
                    }
                }
                if (offen.isEmpty()) {
                    continue;
                }
                // Bereich auf den Kasten beschnitten
                int[] a = lage.lokal(k[0], k[1]);
                int[] b = lage.lokal(k[2], k[3]);
                // With nurAnlage false, every column above the height is first offered to
                // Erdbau.vormerken and is leveled right away only if that call returns false.
                planieren(level, lage, hoehe, FREIRAEUMEN_NOTFALL,
                        (u, v) -> { int[] xz = lage.welt(u, v);
                            return offen.contains(BlockPos.asLong(xz[0], 0, xz[1])); },
                        Math.min(a[0], b[0]), Math.max(a[0], b[0]),
                        Math.min(a[1], b[1]), Math.max(a[1], b[1]), false);
                Gelaendeausgleich.boeschung(level, k[0], k[1], k[2], k[3],
                        hoehe - 1, 40, markt);
                Gelaendeausgleich.aufschuetten(level, k[0], k[1], k[2], k[3], hoehe - 1, 40, 2);
                n += offen.size();
            }
            if (n > 0) {
                Schuetzenfest.LOGGER.info("Festwiese bei {}: {} Spalten für geplante Stände hergerichtet", tisch, n);
            }
            return n;
        });
    }

    /**
     * Box bounds are inclusive on all four sides.
     */
    private static boolean imKasten(int x, int z, List<int[]> kaesten) {
        for (int[] k : kaesten) {
            if (x >= k[0] && x <= k[2] && z >= k[1] && z <= k[3]) {
                return true;
            }
        }
        return false;
    }

    /** Darf die Spalte hergerichtet werden? Kein Weg, kein Acker, nur
     * Baumstämme und räumbare Blöcke. */
    static boolean herrichtbar(ServerLevel level, int x, int z, int hoehe) {
        // Uses the same scan range as freiraeumbar with the 96 clearance. Any dirt path or
        // farmland rejects the column, and logs are allowed only when they belong to a tree.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int boden = boden(level, x, z);
        int oben = Math.min(hoehe + FREIRAEUMEN_NOTFALL,
                Math.max(boden, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z)) + 1);
        for (int y = Math.min(grund(level, x, z), hoehe) - 1; y <= oben; y++) {
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (s.is(Blocks.DIRT_PATH) || s.is(Blocks.FARMLAND)) {
                return false;
            }
            if (s.is(BlockTags.LOGS) ? !baumstamm(level, p.immutable()) : !raeumbar(s) && !Gelaendeausgleich.gelaende(s)
                    && !(wasser(s) && y < hoehe - 1)) {
                return false;
            }
        }
        return true;
    }

    /** Gehört der Stamm zu einem Baum, also endet er oben in natürlichem Laub? */
    private static boolean baumstamm(ServerLevel level, BlockPos stamm) {
        // Climbs at most 32 blocks. The first non-log above must be leaves without the PERSISTENT
        // flag set, so a log column 32 or more blocks tall counts as no tree.
        BlockPos.MutableBlockPos m = stamm.mutable();
        for (int i = 0; i < 32; i++) {
            m.move(Direction.UP);
            BlockState o = level.getBlockState(m);
            if (!o.is(BlockTags.LOGS)) {
                return o.is(BlockTags.LEAVES) && (!o.hasProperty(LeavesBlock.PERSISTENT)
                        || !o.getValue(LeavesBlock.PERSISTENT));
            }
        }
        return false;
    }

    /**
     * Rebuilds the site from the stored record with distance 0. Example: richtung WEST gives
     * entlangX true and weg -1, so mitteX = vorderkante X - 24.
     */
    static Gelaendeplan.Lage lage(Festwiese w) {
        boolean entlangX = w.richtung().getAxis() == Direction.Axis.X;
        int weg = w.richtung().getAxisDirection().getStep();
        // Mitte der Wiese
        int mitteX = w.vorderkante().getX() + (entlangX ? 24 * weg : 0);
        int mitteZ = w.vorderkante().getZ() + (entlangX ? 0 : 24 * weg);
        return new Gelaendeplan.Lage(mitteX, mitteZ, entlangX, weg, 0, w.breite());
    }

    /** Liegt die Spalte an der Halle oder am alten Anbau des Vereinsheims? */
    static boolean anDerHalle(Gelaendeplan.Lage lage, int u, int v) {
        // Combines the hall outline with the old Vereinsheim annex, tested relative to the centre
        // line.
        return imUmriss(lage, u, v) || Vereinsheim.alterAnbau(u, v - lage.mitte());
    }

    private static Festwiese errichten(ServerLevel level, Gelaendeplan.Lage lage,
                                       int hoehe, int frei) {
        // Levels the core and hall outline first, so the fence, Vereinsheim and masts stand on the
        // finished surface.
        Direction richtung = richtung(lage);
        planieren(level, lage, hoehe, frei,
                (u, v) -> lage.imKern(u, v) || imUmriss(lage, u, v));
        zaun(level, lage, hoehe, richtung);
        Vereinsheim.bauen(level, lage, hoehe, richtung, true);
        fahnenmasten(level, lage, hoehe);
        return festwiese(lage, hoehe);
    }

    static void planieren(ServerLevel level, Gelaendeplan.Lage lage, int hoehe, int frei, Spalten spalten) {
        // Covers the whole facility rectangle and skips columns outside the facility.
        planieren(level, lage, hoehe, frei, spalten, -28, U_BIS, vVon(lage), vBis(lage), true);
    }

    /** Planiert die Spalten im Bereich auf die Höhe. Spalten über der Höhe
     * im Baggerfeld merkt der Erdbau vor; alle anderen werden sofort
     * geräumt, unterfüllt und belegt. */
    static void planieren(ServerLevel level, Gelaendeplan.Lage lage, int hoehe, int frei, Spalten spalten,
                          int uVon, int uBis, int vVon, int vBis, boolean nurAnlage) {
        // A column is done here when its ground is at or below hoehe, or when it lies outside
        // baggerFeld with nurAnlage set, or when Erdbau.vormerken declines it. Otherwise Erdbau
        // keeps the column with target hoehe - 1.
        for (int u = uVon; u <= uBis; u++) {
            for (int v = vVon; v <= vBis; v++) {
                if ((!nurAnlage || inAnlage(lage, u, v)) && spalten.gilt(u, v)) {
                    int[] xz = lage.welt(u, v);
                    int x = xz[0];
                    int z = xz[1];
                    int boden = boden(level, x, z);
                    if (boden <= hoehe || nurAnlage && !baggerFeld(lage, u, v)
                            || !Erdbau.vormerken(level, List.of(new int[]{x, z, hoehe - 1, Erdplan.INNEN}), x, hoehe, z)) {
                        // Same clearance cap as in freiraeumbar, so everything up to the higher of
                        // ground and tree top is cleared, at most hoehe + frei.
                        int oben = Math.min(hoehe + frei,
                                Math.max(boden, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z)) + 1);
                        for (int y = hoehe; y <= oben; y++) {
                            setzen(level, x, y, z, Blocks.AIR.defaultBlockState());
                        }
                        // grund is read after clearing, so a column cut down from above is
                        // measured on its lowered ground. Dirt fills from there up to hoehe - 2.
                        unterbau(level, x, z, hoehe - 1, grund(level, x, z));
                        // Inside the Haus area on the meadow the surface is spruce planks, on the
                        // Paradeplatz edge it is dirt path, and everywhere else grass.
                        BlockState oberflaeche = aufWiese(lage, u, v) && lage.imHaus(u, v)
                                ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                                : paradeRand(lage, u, v) ? Blocks.DIRT_PATH.defaultBlockState()
                                : Blocks.GRASS_BLOCK.defaultBlockState();
                        setzen(level, x, hoehe - 1, z, oberflaeche);
                    }
                }
            }
        }
    }

    /** Liegt die Spalte im Feld, das der Bagger abträgt (nicht am Zaun)? */
    static boolean baggerFeld(Gelaendeplan.Lage lage, int u, int v) {
        // The field is u 2..41 inside the width, with at least two columns between it and each
        // fence line.
        int links = lage.zaunRand();
        int rechts = lage.breite() - 1 - lage.zaunRand();
        return u >= 2 && u < 42 && v >= 0 && v < lage.breite() && Math.abs(v - links) > 1 && Math.abs(v - rechts) > 1;
    }

    private static Festwiese festwiese(Gelaendeplan.Lage lage, int hoehe) {
        // Meadow u 0..75, inner area u 0..43 and Paradeplatz u -28..-1, each as a min/max box at
        // the leveled height. The Paradeplatz marker sits at u -3 on the centre line and faces
        // opposite the site.
        Direction richtung = richtung(lage);
        int[] a = lage.welt(0, 0);
        int[] b = lage.welt(75, lage.breite() - 1);
        int[] fa = lage.welt(0, 0);
        int[] fb = lage.welt(43, lage.breite() - 1);
        int[] vk = lage.vorderkante();
        int[] pa = lage.welt(-28, 0);
        int[] pb = lage.welt(-1, lage.breite() - 1);
        int[] tr = lage.welt(-3, lage.mitte());
        Paradeplatz parade = new Paradeplatz(
                new BlockPos(Math.min(pa[0], pb[0]), hoehe, Math.min(pa[1], pb[1])),
                new BlockPos(Math.max(pa[0], pb[0]), hoehe, Math.max(pa[1], pb[1])),
                new BlockPos(tr[0], hoehe, tr[1]),
                richtung.getOpposite());
        return new Festwiese(
                new BlockPos(Math.min(a[0], b[0]), hoehe, Math.min(a[1], b[1])),
                new BlockPos(Math.max(a[0], b[0]), hoehe, Math.max(a[1], b[1])),
                new BlockPos(Math.min(fa[0], fb[0]), hoehe, Math.min(fa[1], fb[1])),
                new BlockPos(Math.max(fa[0], fb[0]), hoehe, Math.max(fa[1], fb[1])),
                new BlockPos(vk[0], hoehe, vk[1]), richtung, Optional.of(parade));
    }

    /** Erde vom Grund bis unter die Oberkante. */
    public static void unterbau(ServerLevel level, int x, int z, int oberkante, int grund) {
        // Fills grund up to oberkante - 1, leaving oberkante itself alone. Nothing is placed when
        // grund >= oberkante.
        for (int y = grund; y < oberkante; y++) {
            setzen(level, x, y, z, Blocks.DIRT.defaultBlockState());
        }
    }

    /** Schüttet das Gelände rund um die ganze Anlage an. */
    static int anboeschen(ServerLevel level, Gelaendeplan.Lage lage, int hoehe) {
        // Fill-up over the whole facility box, including the hall overhang.
        int[] k = anlage(lage);
        return Gelaendeausgleich.aufschuetten(level, k[0], k[1], k[2], k[3], hoehe - 1, 40, 2);
    }

    /** Füllt Stützen-Spalten unter Fichtenbrettern mit Erde bis zum Grund
     * auf und liefert ihre Anzahl. */
    static int stuetzenErsetzen(ServerLevel level, Gelaendeplan.Lage lage, int hoehe) {
        // Handles loaded facility columns outside the hall outline that have spruce planks at
        // hoehe - 3 and dirt at hoehe - 2.
        int n = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int u = -28; u <= U_BIS; u++) {
            for (int v = vVon(lage); v <= vBis(lage); v++) {
                if (!inAnlage(lage, u, v) || imUmriss(lage, u, v)) {
                    continue;
                }
                int[] xz = lage.welt(u, v);
                if (!level.isLoaded(p.set(xz[0], hoehe, xz[1]))) {
                    continue;
                }
                if (!level.getBlockState(p.set(xz[0], hoehe - 3, xz[1])).is(Blocks.SPRUCE_PLANKS)
                        || !level.getBlockState(p.set(xz[0], hoehe - 2, xz[1])).is(Blocks.DIRT)) {
                    continue;
                }
                // Fills downward with dirt through the plank, air, water, spruce logs and plants.
                // It stops at natural ground or any other log.
                for (int y = hoehe - 3; y > level.getMinY(); y--) {
                    BlockState s = level.getBlockState(p.set(xz[0], y, xz[1]));
                    boolean fuellen = y == hoehe - 3 || s.isAir() || wasser(s) || s.is(Blocks.SPRUCE_LOG)
                            || (raeumbar(s) && !natuerlich(s) && !s.is(BlockTags.LOGS));
                    if (!fuellen) {
                        break;
                    }
                    setzen(level, xz[0], y, xz[1], Blocks.DIRT.defaultBlockState());
                }
                n++;
            }
        }
        return n;
    }

    /** Liegt die Spalte auf dem Rand des Paradeplatzes? */
    static boolean paradeRand(Gelaendeplan.Lage lage, int u, int v) {
        // The edge is the far end u = -28 and both side columns of the Paradeplatz.
        return Gelaendeplan.imParadeplatz(u)
                && (u == -28 || v == 0 || v == lage.breite() - 1);
    }

    /** Zwei Masten am Eingang beiderseits der Mittellinie, einer am Haus. */
    private static void fahnenmasten(ServerLevel level, Gelaendeplan.Lage lage, int hoehe) {
        // Both entrance masts stand on the ground of column u -1, mitte ± 4, and turn away from
        // the centre line. The third stands at u 44 on the leveled height.
        int mitte = lage.mitte();
        for (int seite : new int[]{-1, 1}) {
            int v = mitte + seite * 4;
            int[] xz = lage.welt(-1, v);
            Fahnenmast.aufstellen(level, new BlockPos(xz[0], boden(level, xz[0], xz[1]), xz[1]),
                    6, quer(lage, -1, v, seite));
        }
        int hausV = lage.mitte() - 13;
        int[] haus = lage.welt(MAST_HAUS_U, hausV);
        Fahnenmast.aufstellen(level, new BlockPos(haus[0], hoehe, haus[1]),
                6, quer(lage, MAST_HAUS_U, hausV, -1));
    }

    /** Weltrichtung von der Spalte zur Nachbarspalte auf der Seite {@code seite}. */
    static Direction quer(Gelaendeplan.Lage lage, int u, int v, int seite) {
        // Returns the world direction of the larger axis of the step from v to v + seite. A tie
        // goes to the x axis.
        int[] a = lage.welt(u, v);
        int[] b = lage.welt(u, v + seite);
        int dx = b[0] - a[0];
        int dz = b[1] - a[1];
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * The site's axis and sign give the world facing, for example entlangX with weg -1 gives WEST.
     */
    static Direction richtung(Gelaendeplan.Lage lage) {
        if (lage.entlangX()) {
            return lage.weg() > 0 ? Direction.EAST : Direction.WEST;
        }
        return lage.weg() > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Zaun an beiden Flanken und an der Vorderkante mit offenem Tor in der
     * Mitte, Laternen an Ecken und Tor, Festschilder neben dem Eingang. */
    private static void zaun(ServerLevel level, Gelaendeplan.Lage lage, int hoehe, Direction richtung) {
        // Flank posts run along u 0..43 on both fence lines. The front row at u 0 leaves columns
        // with |v - mitte| <= 3 open, for example v 25..31 when mitte is 28.
        int mitte = lage.mitte();
        int links = lage.zaunRand();
        int rechts = lage.breite() - 1 - lage.zaunRand();
        List<int[]> stellen = new ArrayList<>();
        for (int u = 0; u < 44; u++) {
            stellen.add(new int[]{u, links});
            stellen.add(new int[]{u, rechts});
        }
        for (int v = links + 1; v < rechts; v++) {
            if (Math.abs(v - mitte) > 3) {
                stellen.add(new int[]{0, v});
            }
        }
        for (int[] uv : stellen) {
            int[] xz = lage.welt(uv[0], uv[1]);
            setzen(level, xz[0], hoehe, xz[1], Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        // Zaunformen erst nach dem Setzen aller Pfosten anpassen
        for (int[] uv : stellen) {
            // The posts are placed with flag 2, which updates clients without neighbour updates.
            // Each shape is therefore recomputed from its neighbours here, after every post
            // exists.
            int[] xz = lage.welt(uv[0], uv[1]);
            BlockPos p = new BlockPos(xz[0], hoehe, xz[1]);
            level.setBlock(p, Block.updateFromNeighbourShapes(level.getBlockState(p), level, p), 2);
        }
        // Lanterns go at the four corners and on the gate posts at mitte ± 4, the first posts
        // beside the open gap.
        for (int[] ecke : new int[][]{{0, links}, {0, rechts},
                {0, mitte - 4}, {0, mitte + 4},
                {43, links}, {43, rechts}}) {
            int[] xz = lage.welt(ecke[0], ecke[1]);
            setzen(level, xz[0], hoehe + 1, xz[1], Blocks.LANTERN.defaultBlockState());
        }
        // The signs face opposite to the site and stand on the ground of column u -1, one block
        // outside each gate post.
        BlockState schild = DorfInhalte.FESTSCHILD.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, richtung.getOpposite());
        for (int v : new int[]{mitte - 5, mitte + 5}) {
            int[] xz = lage.welt(-1, v);
            setzen(level, xz[0], boden(level, xz[0], xz[1]), xz[1], schild);
        }
    }

    /** Block zum Namen, ersatzweise Birkenbretter. */
    static BlockState wolle(String name) {
        // An unknown name falls back to birch planks.
        return BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("minecraft", name))
                .orElse(Blocks.BIRCH_PLANKS).defaultBlockState();
    }

    private static void setzen(ServerLevel level, int x, int y, int z, BlockState s) {
        // Block states are shared instances, so the identity check skips blocks that are already
        // correct. Placing uses flag 2 only.
        BlockPos p = new BlockPos(x, y, z);
        if (level.getBlockState(p) != s) {
            level.setBlock(p, s, 2);
        }
    }

    /** Auswahl von Spalten in Lage-Koordinaten. */
    @FunctionalInterface
    interface Spalten {
        /**
         * Answers whether column (u, v) of a site is selected. Checks and planing use it to limit
         * their work.
         */
        boolean gilt(int u, int v);
    }
}
