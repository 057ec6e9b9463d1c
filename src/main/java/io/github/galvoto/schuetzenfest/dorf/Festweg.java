package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Festweg zur Festwiese: Belag entlang einer Linie, Brücken über Lücken im Gelände.
 */
public final class Festweg {

    /** Halbe Wegbreite in Blöcken (fünf breit). */
    static final int HALB = 2;

    private Festweg() {
    }

    /** Der Belag im gewählten Stil (Sandstein/Erde). */
    static BlockState belag(Wegbau.Stil stil) {
        return (stil == Wegbau.Stil.SANDSTEIN ? Blocks.SMOOTH_SANDSTONE : Blocks.DIRT_PATH).defaultBlockState();
    }

    /**
     * Legt Belag entlang eines Wegs, rund um jeden Punkt in einem Umkreis von {@link #HALB}; die Höhe
     * folgt dem Gelände ab dem jeweils vorherigen Punkt.
     *
     * @return die Zahl gelegter Felder
     */
    public static int auslegen(ServerLevel level, List<Punkt> weg, Wegbau.Stil stil,
                               Map<Long, Integer> zellen,
                               List<StrassenErkennung.Platz> plaetze) {
        Map<Long, Integer> hoehe = new HashMap<>();
        Punkt vorher = null;
        for (Punkt p : Strassenverbreiterung.linie(weg)) {
            // The reference height is the last point that found a stand, or the point's own height
            // for the first one, within a tolerance of 3. Points with no stand are skipped and
            // leave the reference unchanged.
            int y = WeltGelaende.standhoehe(level, p.x(), p.z(), vorher == null ? p.y() : vorher.y(), 3);
            if (y == Integer.MIN_VALUE) continue;
            vorher = new Punkt(p.x(), y, p.z());
            for (int dx = -HALB; dx <= HALB; dx++) {
                for (int dz = -HALB; dz <= HALB; dz++) {
                    // runde Pinselspitze statt Quadrat
                    if (dx * dx + dz * dz <= 5) {
                        // Where brushes overlap, the first point to reach a cell fixes its height.
                        // Later points never overwrite it.
                        hoehe.putIfAbsent(StrassenErkennung.schluessel(p.x() + dx, p.z() + dz), y);
                    }
                }
            }
        }
        BlockState belag = belag(stil);
        int n = 0;
        for (var e : hoehe.entrySet()) {
            // The key is decoded as x in the upper 32 bits and z in the lower 32 bits.
            int x = (int) (e.getKey() >> 32);
            int z = (int) (long) e.getKey();
            // Cells already present in zellen are left alone.
            if (zellen.containsKey(e.getKey())) continue;
            if (Strassenverbreiterung.gesperrt(plaetze, x, z)) continue;
            if (Strassenverbreiterung.legen(level, x, z, e.getValue(), belag)) n++;
        }
        return n;
    }

    /**
     * Der gerade Weg von {@code von} nach {@code nach}: erst entlang der Achse mit der größeren
     * Entfernung, dann quer. Alle Brücken werden geprüft, bevor die erste gebaut wird.
     */
    public static Optional<Wegsicherung.Meldung> gerade(ServerLevel level, BlockPos von, BlockPos nach,
                                                        Wegbau.Stil stil, Map<Long, Integer> zellen,
                                                        List<StrassenErkennung.Platz> plaetze) {
        // Ties go to the X axis first.
        boolean zuerstX = Math.abs(nach.getX() - von.getX()) >= Math.abs(nach.getZ() - von.getZ());
        List<Stueck> stuecke = new ArrayList<>();
        BlockPos a = von;
        for (int i = 0; i < 2; i++) {
            // Pass 0 walks the first axis and pass 1 the other one. A zero delta on an axis skips
            // that pass.
            boolean x = (zuerstX == (i == 0));
            int delta = x ? nach.getX() - a.getX() : nach.getZ() - a.getZ();
            if (delta == 0) continue;
            Direction d = x ? (delta > 0 ? Direction.EAST : Direction.WEST)
                            : (delta > 0 ? Direction.SOUTH : Direction.NORTH);
            int laenge = Math.abs(delta);
            // Every column up to HALB past the end must be loaded. Otherwise the method returns
            // empty and nothing is built.
            for (int u = 0; u <= laenge + HALB; u++) {
                if (!level.isLoaded(a.relative(d, u))) return Optional.empty();
            }
            try {
                Stueck s = planen(level, a, d, laenge, stil);
                stuecke.add(s);
                // The next leg starts where this one ended, at terrain height. If the last gap was
                // bridged, that end can lie up to 24 blocks past the target along this axis.
                a = s.ende();
            } catch (Unpassierbar e) {
                Schuetzenfest.LOGGER.info("Festweg zur Festwiese nicht gebaut: {} bei {}",
                    e.grund, e.pos.toShortString());
                return Optional.of(new Wegsicherung.Meldung(e.pos, Wegbau.Massnahme.UNPASSIERBAR, e.grund));
            }
        }
        // Erst ist alles sicher, dann wird gebaut — sonst steht eine halbe Brücke da.
        for (Stueck s : stuecke) {
            for (Bruecke b : s.luecken()) {
                // A single unbuildable bridge aborts everything before any block is placed.
                if (!Wegsicherung.baubar(level, b.messung(), b.plan())) {
                    // The reported position is the middle of the planned span, converted to world
                    // coordinates through the measurement.
                    BlockPos mitte = b.messung().welt((b.plan().von() + b.plan().bis()) / 2, 0, 0);
                    return Optional.of(new Wegsicherung.Meldung(mitte, Wegbau.Massnahme.UNPASSIERBAR, "struktur"));
                }
            }
        }
        // Die Brücken zuerst, danach der Belag entlang aller Felder.
        int bruecken = 0;
        List<Punkt> linie = new ArrayList<>();
        for (Stueck s : stuecke) {
            for (Bruecke b : s.luecken()) {
                Wegsicherung.bauen(level, b.messung(), b.plan(), stil);
                bruecken++;
            }
            for (BlockPos p : s.felder()) linie.add(new Punkt(p.getX(), p.getY(), p.getZ()));
        }
        // Paving uses each planned field's own height instead of re-following the terrain.
        int gelegt = auslegenFelder(level, linie, stil, zellen, plaetze);
        Schuetzenfest.LOGGER.info("Festweg zur Festwiese gerade gebaut: {} Felder Belag, {} Brücken",
            gelegt, bruecken);
        return Optional.of(new Wegsicherung.Meldung(von, Wegbau.Massnahme.FESTWEG, ""));
    }

    /** Legt Belag auf die geplanten Felder in deren eigener Höhe. */
    private static int auslegenFelder(ServerLevel level, List<Punkt> felder, Wegbau.Stil stil,
                                      Map<Long, Integer> zellen,
                                      List<StrassenErkennung.Platz> plaetze) {
        Map<Long, Integer> hoehe = new HashMap<>();
        for (Punkt p : felder) {
            for (int dx = -HALB; dx <= HALB; dx++) {
                for (int dz = -HALB; dz <= HALB; dz++) {
                    // Unlike auslegen, this is the full 5×5 square. The first field to reach a
                    // cell sets its height.
                    hoehe.putIfAbsent(StrassenErkennung.schluessel(p.x() + dx, p.z() + dz), p.y());
                }
            }
        }
        BlockState belag = belag(stil);
        int n = 0;
        for (var e : hoehe.entrySet()) {
            int x = (int) (e.getKey() >> 32);
            int z = (int) (long) e.getKey();
            if (zellen.containsKey(e.getKey())) continue;
            if (Strassenverbreiterung.gesperrt(plaetze, x, z)) continue;
            if (Strassenverbreiterung.legen(level, x, z, e.getValue(), belag)) n++;
        }
        return n;
    }

    /** Eine Stelle, an der der Weg nicht weiterkommt — Abbruch, bevor etwas gebaut wird. */
    private static final class Unpassierbar extends Exception {
        final BlockPos pos;
        final String grund;
        Unpassierbar(BlockPos pos, String grund) {
            // No suppression and no stack trace, so throwing is cheap. It is only used to jump out
            // of planning.
            super(grund, null, false, false);
            this.pos = pos;
            this.grund = grund;
        }
    }

    /** Ein gerades Stück des Wegs: seine Belagsfelder und die Brücken dazwischen. */
    private record Stueck(List<BlockPos> felder, List<Bruecke> luecken, BlockPos ende) {
    }

    private record Bruecke(Wegsicherung.Messung messung, Wegbau.Plan plan) {
    }

    /**
     * Der Weg entlang eines Stücks, Feld für Feld dem Gelände folgend. Wo kein Stand gefunden wird,
     * sucht er das nächste Ufer in Schrittrichtung und plant dort eine Brücke.
     */
    private static Stueck planen(ServerLevel level, BlockPos a, Direction d, int laenge,
                                 Wegbau.Stil stil) throws Unpassierbar {
        List<BlockPos> felder = new ArrayList<>();
        List<Bruecke> luecken = new ArrayList<>();
        // The start field keeps the height of a as given.
        felder.add(a);
        int h = a.getY();
        int u = 1;
        BlockPos zuletzt = a;
        while (u <= laenge) {
            BlockPos p = a.relative(d, u);
            // Ordinary steps accept only 1 block of height change from the previous field.
            int y = WeltGelaende.standhoehe(level, p.getX(), p.getZ(), h, 1);
            if (y != Integer.MIN_VALUE) {
                h = y;
                zuletzt = new BlockPos(p.getX(), y, p.getZ());
                felder.add(zuletzt);
                u++;
                continue;
            }
            // The bridge starts at the last field that found a stand, which may be a itself.
            BlockPos start = zuletzt;
            int weiter = -1;
            int hb = 0;
            // Ein Ufer zählt nur, wenn auch das Feld dahinter in Schrittrichtung begehbar ist.
            for (int w = 1; w <= 25 && u - 1 + w <= laenge + 24; w++) {
                BlockPos q = start.relative(d, w);
                int yq = WeltGelaende.standhoehe(level, q.getX(), q.getZ(), h, 6);
                // w > 1 requires at least one gap field between start and bank.
                if (w > 1 && yq != Integer.MIN_VALUE
                        && WeltGelaende.standhoehe(level, q.getX() + d.getStepX(), q.getZ() + d.getStepZ(),
                        yq, 1) != Integer.MIN_VALUE) {
                    weiter = w;
                    hb = yq;
                    break;
                }
            }
            if (weiter < 0) {                            // kein Ufer in Reichweite
                // Reported two blocks past the last stand.
                throw new Unpassierbar(start.relative(d, 2), "zu_weit");
            }
            Wegsicherung.Messung g = new Wegsicherung.Messung(level, Map.of(), start, d);
            // The height difference is bank minus current height. For example, h = 64 and hb = 67
            // gives 3.
            Wegbau.Plan plan = Wegbau.planen(g, weiter, hb - h, 0, 0, stil, 24);
            if (plan.massnahme() == Wegbau.Massnahme.UNPASSIERBAR) {
                throw new Unpassierbar(g.welt(weiter / 2, 0, 0), plan.grund());
            }
            luecken.add(new Bruecke(g, plan));
            h = hb;
            zuletzt = start.relative(d, weiter).atY(hb);
            felder.add(zuletzt);
            // start sits at u - 1, so this moves to the field right after the bank. For example, u
            // = 5 and weiter = 3 puts the bank at 7 and continues at 8.
            u = u - 1 + weiter + 1;                      // hinter das Ufer jenseits der Brücke
        }
        return new Stueck(felder, luecken, zuletzt);
    }
}
