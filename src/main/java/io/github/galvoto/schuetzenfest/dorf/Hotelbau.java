/*
 * Searches rings around the village centre for a level plot that nothing blocks, and builds the
 * hotel on the first one that passes. bauen runs six search stages; each loops over ring radii and
 * hands every ring to aufRing, which tries 16 points through pruefen. The first plot that passes
 * has high terrain stripped (emergency stages only), is built by errichten, and is blended into
 * the surrounding ground. pruefen counts each rejection reason in the static GRUENDE array, which
 * bauen zeroes at the start and logs when nothing fits. Blocked areas come from sperrflaechen as
 * padded boxes; the parade route is a polyline, and abstandZurRoute measures distance to it.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Sucht einen Platz für das Hotel und baut es dort.
 */
public final class Hotelbau {

    /**
     * Only static members; the class is never instantiated.
     */
    private Hotelbau() {
    }

    /** Abstände vom Zentrum für die ersten Suchstufen. */
    static final int[] ABSTAENDE = {24, 30, 36, 42, 48, 54};

    /** Weitere Abstände für die späteren Suchstufen. */
    static final int[] ABSTAENDE_WEIT = {62, 72, 82, 92, 102};

    /** Richtungen rund um den Tisch. */
    static final int RICHTUNGEN = 16;

    /** Erlaubte Unebenheit auf ebenem Gelände. */
    static final int MAX_UNEBEN = 3;
    /** Erlaubte Unebenheit am Hang. */
    static final int MAX_UNEBEN_HANG = 8;
    /** Erlaubte Unebenheit im Notfall, wenn Gelände abgetragen wird. */
    static final int MAX_UNEBEN_NOTFALL = 24;

    /** Freiraum über dem Boden bis über den First. */
    static final int FREI_HOEHE = Hotel.WANDHOEHE + Hotel.dach(Hotel.BREITE / 2) + 2;

    /** Abstand zu den Sperrflächen. */
    static final int ABSTAND_ANLAGE = 3;
    /** Abstand zur Umzugsroute. */
    static final int ABSTAND_ROUTE = 4;

    /** Übersetzungsschlüssel der Schildzeilen. */
    public static final String SCHILD_1 = "dorf.schuetzenfest.hotel.schild1";
    public static final String SCHILD_2 = "dorf.schuetzenfest.hotel.schild2";

    /**
     * Sucht auf Ringen um das Zentrum einen Platz und errichtet dort das Hotel.
     *
     * @param level der Server-Level
     * @param dorf     das Dorf, zu dem das Hotel gehört
     * @return das Hotel, oder leer, wenn kein Platz gefunden wurde
     */
    public static Optional<Hotel> bauen(ServerLevel level, Dorf dorf) {
        // Blocked boxes and route points are computed once and shared by every probe of this
        // search.
        List<int[]> sperren = sperrflaechen(dorf);
        List<BlockPos> route = route(level, dorf);
        BlockPos tisch = dorf.zentrum();

        // GRUENDE is static and accumulates over every pruefen call, so it is zeroed here; the
        // final log line then counts only this search's rejections.
        Arrays.fill(GRUENDE, 0);

        // Suchstufen: {weite Abstände?, erlaubte Unebenheit, Chunks laden?, Notfall mit Abtragen?}
        int[][] suchen = {
                {0, 3, 0, 0},
                {0, MAX_UNEBEN_HANG, 0, 0},
                {1, MAX_UNEBEN_HANG, 0, 0},
                {1, MAX_UNEBEN_HANG, 1, 0},
                {0, MAX_UNEBEN_NOTFALL, 1, 1},
                {1, MAX_UNEBEN_NOTFALL, 1, 1},
        };
        // Stages run from strict to lenient: near rings with unevenness 3 (the value of
        // MAX_UNEBEN), then hill tolerance, then far rings, then chunk loading, and last the
        // emergency stages that accept 24 blocks of relief and dig terrain away. The first success
        // ends the whole search, so any plot passing an earlier stage wins over every later stage.
        for (int[] stufe : suchen) {
            // A zero in stage column 0 picks rings 24..54 in steps of 6; otherwise rings 62..102
            // in steps of 10. Rings are tried from the innermost outward.
            for (int r : stufe[0] == 0 ? ABSTAENDE : ABSTAENDE_WEIT) {
                // Stage column 1 is the allowed unevenness; columns 2 and 3 become the load and
                // emergency flags when they equal 1.
                Optional<Hotel> hotel = aufRing(level, dorf, r, stufe[1], stufe[2] == 1, stufe[3] == 1,
                        sperren, route);
                if (hotel.isPresent()) {
                    return hotel;
                }
            }
        }
        // Reached only after every stage and ring has failed. The six counters are logged in
        // GRUENDE index order.
        Schuetzenfest.LOGGER.info(
                "Kein Platz für ein Hotel in „{}“ bei {}; verworfen: nicht geladen {}, Sperrfläche {}, Route {}, kein gewachsener Boden {}, zu uneben {}, nicht räumbar {}",
                dorf.name(), tisch, GRUENDE[0], GRUENDE[1], GRUENDE[2], GRUENDE[3], GRUENDE[4], GRUENDE[5]);
        return Optional.empty();
    }

    /**
     * Tries RICHTUNGEN evenly spaced points on the circle of radius r around the table. Blocks are
     * changed only on the path where a point passes, and the first such point is returned.
     */
    private static Optional<Hotel> aufRing(ServerLevel level, Dorf dorf, int r, int maxUneben,
                                           boolean laden, boolean notfall,
                                           List<int[]> sperren, List<BlockPos> route) {
        BlockPos tisch = dorf.zentrum();
        for (int k = 0; k < RICHTUNGEN; k++) {
            // k runs 0..15, so points lie 22.5 degrees apart. For r = 24 and k = 4 the angle is 90
            // degrees, giving cx = table x and cz = table z + 24.
            double winkel = 2 * Math.PI * k / RICHTUNGEN;
            int cx = tisch.getX() + (int) Math.round(Math.cos(winkel) * r);
            int cz = tisch.getZ() + (int) Math.round(Math.sin(winkel) * r);
            // The facing is the horizontal direction nearest the vector back to the table, so the
            // entrance front looks toward the centre. At k = 0 the vector is (-r, 0, 0), which
            // gives WEST.
            Direction blick = Direction.getApproximateNearest(tisch.getX() - cx, 0, tisch.getZ() - cz);

            // pruefen measures the ground itself. The built hotel keeps the probe's x and z but
            // takes its floor height from the result.
            Hotel probe = mittig(new BlockPos(cx, tisch.getY(), cz), blick);
            Optional<Integer> hoehe = pruefen(level, probe, sperren, route, maxUneben, laden, notfall);
            if (hoehe.isPresent()) {
                Hotel hotel = new Hotel(new BlockPos(probe.ursprung().getX(), hoehe.get(), probe.ursprung().getZ()), blick);
                // errichten clears only up to FREI_HOEHE above the floor. In emergency stages
                // pruefen lets terrain through, so any higher ground above the plot is stripped
                // first.
                if (notfall) {
                    bergAbtragen(level, hotel);
                }
                errichten(level, hotel);
                // Blending runs after the hotel stands and receives the same blocked boxes as the
                // search.
                boeschung(level, hotel, sperren);
                Schuetzenfest.LOGGER.info("Hotel für „{}“ bei {} gebaut", dorf.name(), hotel.eingang());
                return Optional.of(hotel);
            }
        }
        return Optional.empty();
    }

    /**
     * Gleicht das Gelände rund um das Grundstück an.
     */
    static void boeschung(ServerLevel level, Hotel hotel, List<int[]> sperren) {
        // The corners span the same area that pruefen and errichten work on: one column beyond
        // each side, the three forecourt rows in front, and one row behind.
        BlockPos ecke1 = hotel.welt(-1, 0, -3);
        BlockPos ecke2 = hotel.welt(Hotel.BREITE, 0, Hotel.TIEFE);
        // welt rotates with the facing, so the corners are sorted into min and max x and z. The
        // result is an axis-aligned box, passed with the height one below the floor.
        Gelaendeausgleich.boeschung(level,
                Math.min(ecke1.getX(), ecke2.getX()), Math.min(ecke1.getZ(), ecke2.getZ()),
                Math.max(ecke1.getX(), ecke2.getX()), Math.max(ecke1.getZ(), ecke2.getZ()),
                hotel.ursprung().getY() - 1, 40, sperren);
    }

    /**
     * Trägt Gelände über dem Freiraum des Grundstücks bis zur Höhe 96 ab.
     */
    private static void bergAbtragen(ServerLevel level, Hotel h) {
        net.minecraft.core.BlockPos.MutableBlockPos m = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int seite = -1; seite <= Hotel.BREITE; seite++) {
            for (int tiefe = -Hotel.VORPLATZ; tiefe <= Hotel.TIEFE; tiefe++) {
                BlockPos p = h.welt(seite, 0, tiefe);
                // y counts blocks above the floor, so the strip runs from FREI_HOEHE + 1 (7 + 9 +
                // 2 + 1 = 19) to 96 blocks above the floor level. Only blocks that
                // Gelaendeausgleich.gelaende accepts are replaced, with flag 2 sending the change
                // to clients.
                for (int y = FREI_HOEHE + 1; y <= 96; y++) {
                    if (Gelaendeausgleich.gelaende(level.getBlockState(m.set(p.getX(), p.getY() + y, p.getZ())))) {
                        level.setBlock(m, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /** Ablehnungsgründe der letzten Suche — für die Meldung. Index: siehe {@link #pruefen}. */
    private static final int[] GRUENDE = new int[6];

    /** Probehotel, dessen Grundriss um {@code mitte} liegt. */
    static Hotel mittig(BlockPos mitte, Direction blick) {
        // This first Hotel only supplies the axes of the facing, and its constructor rejects a
        // vertical facing.
        Hotel h = new Hotel(mitte, blick);
        // The corner is moved back 8 columns across and 5 rows in depth, so welt(8, 0, 5) of the
        // result is mitte again.
        BlockPos ecke = mitte.relative(h.quer(), -(Hotel.BREITE / 2)).relative(h.hinein(), -(Hotel.TIEFE / 2));
        return new Hotel(ecke, blick);
    }

    /** Die Grundstücke prüfbar machen: {@code {xMin, zMin, xMax, zMax}}, mit Abstand. */
    static List<int[]> sperrflaechen(Dorf dorf) {
        // The list always holds the table box. The meadow and the market add theirs when present,
        // and the parade ground only inside a present meadow.
        List<int[]> kaesten = new ArrayList<>();
        dorf.festwiese().ifPresent(w -> {
            kaesten.add(kasten(w.von(), w.bis()));
            w.paradeplatz().ifPresent(p -> kaesten.add(kasten(p.von(), p.bis())));
        });
        dorf.marktplatz().ifPresent(m -> kaesten.add(kasten(m.anlageVon(), m.anlageBis())));
        // Freifläche um den Tisch.
        kaesten.add(kasten(dorf.zentrum().offset(-8, 0, -8), dorf.zentrum().offset(8, 0, 8)));
        return kaesten;
    }

    private static int[] kasten(BlockPos von, BlockPos bis) {
        // Corners may come in either order, so each axis is sorted and then widened by
        // ABSTAND_ANLAGE. von (0,0,10) and bis (5,0,2) give {-3, -1, 8, 13}.
        return new int[]{Math.min(von.getX(), bis.getX()) - ABSTAND_ANLAGE,
                Math.min(von.getZ(), bis.getZ()) - ABSTAND_ANLAGE,
                Math.max(von.getX(), bis.getX()) + ABSTAND_ANLAGE,
                Math.max(von.getZ(), bis.getZ()) + ABSTAND_ANLAGE};
    }

    /** Punkte der automatischen Umzugsroute. */
    private static List<BlockPos> route(ServerLevel level, Dorf dorf) {
        // Without an automatic route the list is empty, and pruefen then skips the route test.
        return DorfRouten.automatisch(level, dorf)
                .map(Route::punkte).orElse(List.of()).stream()
                .map(Wegpunkt::pos).toList();
    }

    /** Kürzester Abstand einer Stelle von der Strecke (Strecke = Strichzug). */
    static double abstandZurRoute(int x, int z, List<BlockPos> route) {
        // Starting at Double.MAX_VALUE means a route of fewer than two points never counts as
        // near.
        double best = Double.MAX_VALUE;
        for (int i = 1; i < route.size(); i++) {
            double ax = route.get(i - 1).getX(), az = route.get(i - 1).getZ();
            double bx = route.get(i).getX() - ax, bz = route.get(i).getZ() - az;
            double l2 = bx * bx + bz * bz;
            // t is the point's projection onto the segment, clamped to [0,1] so the nearest point
            // stays between the ends; a zero-length segment uses t = 0, its only point. For
            // segment (0,0) to (10,0), point (5,3) gives t = 0.5 and distance 3. Point (-4,3)
            // gives t = -0.4, clamped to 0, and distance 5.
            double t = l2 == 0 ? 0 : Math.clamp(((x - ax) * bx + (z - az) * bz) / l2, 0, 1);
            best = Math.min(best, Math.hypot(x - (ax + bx * t), z - (az + bz * t)));
        }
        return best;
    }

    /**
     * Die Bodenhöhe, auf die gebaut wird — oder leer, wenn die Stelle nicht passt.
     *
     * <p>Der Fußboden sitzt auf dem Median der Geländehöhe.
     */
    static Optional<Integer> pruefen(ServerLevel level, Hotel probe, List<int[]> sperren, List<BlockPos> route) {
        // Strict variant: MAX_UNEBEN, no chunk loading, no emergency tolerance.
        return pruefen(level, probe, sperren, route, MAX_UNEBEN, false, false);
    }

    /**
     * Makes two passes over the 19 x 15 plot columns. The first pass rejects on the first column
     * that is unloaded, blocked, near the route or not on natural ground, and otherwise collects
     * ground heights. The second pass checks that every block from below the floor to above the
     * roof can be cleared. Each rejection bumps exactly one GRUENDE slot: 0 unloaded, 1 blocked
     * box, 2 route, 3 ground, 4 unevenness, 5 clearance.
     */
    static Optional<Integer> pruefen(ServerLevel level, Hotel probe, List<int[]> sperren, List<BlockPos> route,
                                     int maxUneben, boolean laden, boolean notfall) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        java.util.List<Integer> hoehen = new java.util.ArrayList<>();
        for (int seite = -1; seite <= Hotel.BREITE; seite++) {
            for (int tiefe = -Hotel.VORPLATZ; tiefe <= Hotel.TIEFE; tiefe++) {
                BlockPos p = probe.welt(seite, 0, tiefe);
                if (!level.isLoaded(p)) {
                    // Nicht geladene Chunks nur laden, wenn die Suchstufe es erlaubt.
                    if (!laden) {
                        GRUENDE[0]++;
                        return Optional.empty();
                    }
                    // getChunk takes chunk coordinates (block x and z shifted right by 4) and
                    // loads the chunk so the column can be read.
                    level.getChunk(p.getX() >> 4, p.getZ() >> 4);
                }
                for (int[] k : sperren) {
                    // Boxes are inclusive on all four edges.
                    if (p.getX() >= k[0] && p.getX() <= k[2] && p.getZ() >= k[1] && p.getZ() <= k[3]) {
                        GRUENDE[1]++;
                        return Optional.empty();
                    }
                }
                // Abstand zur Umzugsroute halten.
                if (!route.isEmpty() && abstandZurRoute(p.getX(), p.getZ(), route) < ABSTAND_ROUTE) {
                    // Slot 2 counts columns closer than ABSTAND_ROUTE (4) to any route segment.
                    GRUENDE[2]++;
                    return Optional.empty();
                }
                int boden = Festgelaende.boden(level, p.getX(), p.getZ());
                // The ground test reads the block one below the height that Festgelaende.boden
                // returns.
                BlockState unten = level.getBlockState(new BlockPos(p.getX(), boden - 1, p.getZ()));
                // Nur auf gewachsenem Boden bauen, nicht auf Wegen.
                if (!Festgelaende.natuerlich(unten) || unten.is(Blocks.DIRT_PATH)) {
                    GRUENDE[3]++;
                    return Optional.empty();
                }
                min = Math.min(min, boden);
                max = Math.max(max, boden);
                hoehen.add(boden);
            }
        }
        // Unevenness is the spread over all 285 heights. With a limit of 3, heights 64..67 pass
        // and 64..68 fail.
        if (max - min > maxUneben) {
            GRUENDE[4]++;
            return Optional.empty();
        }
        // Der Fußboden sitzt auf dem Median der Geländehöhe.
        hoehen.sort(java.util.Comparator.naturalOrder());
        // With 285 heights the index is 142, the 143rd smallest. For example, 100 columns at 64,
        // 100 at 65 and 85 at 66 give a floor at 65.
        int hoehe = hoehen.get(hoehen.size() / 2);
        // Vom Boden bis über das Dach muss alles räumbar sein; im Notfall auch Gelände.
        net.minecraft.core.BlockPos.MutableBlockPos m = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int seite = -1; seite <= Hotel.BREITE; seite++) {
            for (int tiefe = -Hotel.VORPLATZ; tiefe <= Hotel.TIEFE; tiefe++) {
                BlockPos p = probe.welt(seite, 0, tiefe);
                int boden = Festgelaende.boden(level, p.getX(), p.getZ());
                // Each column is checked from one below the lower of its ground and the floor, up
                // to FREI_HOEHE (18) above the floor. That covers the ridge at 16 with two blocks
                // to spare.
                for (int y = Math.min(boden, hoehe) - 1; y <= hoehe + FREI_HOEHE; y++) {
                    BlockState s = level.getBlockState(m.set(p.getX(), y, p.getZ()));
                    // Outside emergency stages only clearable blocks pass; emergency stages also
                    // accept terrain blocks.
                    if (!Festgelaende.raeumbar(s) && !(notfall && Gelaendeausgleich.gelaende(s))) {
                        GRUENDE[5]++;
                        return Optional.empty();
                    }
                }
            }
        }
        return Optional.of(hoehe);
    }

    /**
     * Baut das Hotel an der gegebenen Stelle in die Welt.
     */
    public static void errichten(ServerLevel level, Hotel h) {
        BlockState wand = Vereinsheim.block("white_terracotta", Blocks.BIRCH_PLANKS);
        BlockState balken = Blocks.SPRUCE_LOG.defaultBlockState();
        BlockState boden = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState sockel = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState glas = Blocks.GLASS_PANE.defaultBlockState();
        BlockState licht = Vereinsheim.block("pearlescent_froglight", Blocks.GLOWSTONE);

        // Grundstück räumen und unterbauen.
        List<BlockPos> verbinden = new ArrayList<>();
        // The whole plot, forecourt and outer ring included, is emptied up to FREI_HOEHE above the
        // floor and supported below. It then gets a surface block at floor minus one.
        for (int seite = -1; seite <= Hotel.BREITE; seite++) {
            for (int tiefe = -Hotel.VORPLATZ; tiefe <= Hotel.TIEFE; tiefe++) {
                BlockPos p = h.welt(seite, 0, tiefe);
                for (int y = 0; y <= FREI_HOEHE; y++) {
                    setzen(level, p.above(y), Blocks.AIR.defaultBlockState());
                }
                int unten = Festgelaende.boden(level, p.getX(), p.getZ());
                // unterbau receives the range from one below the floor down to one below the lower
                // of ground and floor.
                Festgelaende.unterbau(level, p.getX(), p.getZ(), p.getY() - 1, Math.min(unten, p.getY()) - 1);
                // Sockel unter dem Haus, Weg zum Eingang, sonst Gras.
                boolean haus = seite >= 0 && seite < Hotel.BREITE && tiefe >= 0 && tiefe < Hotel.TIEFE;
                // The dirt path follows seite 8, the entrance column, through the three forecourt
                // rows.
                boolean weg = seite == Hotel.TREPPE_A && tiefe < 0;
                setzen(level, p.below(), haus ? sockel
                        : weg ? Blocks.DIRT_PATH.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }

        // Geschosse
        for (int seite = 0; seite < Hotel.BREITE; seite++) {
            for (int tiefe = 0; tiefe < Hotel.TIEFE; tiefe++) {
                // Perimeter columns become outer walls with spruce-log corners. Inner walls stand
                // at seite 6 and 10 beside the corridor, and at depth 5 between front and back
                // rooms except where that depth crosses the corridor.
                boolean aussen = seite == 0 || tiefe == 0
                        || seite == Hotel.BREITE - 1 || tiefe == Hotel.TIEFE - 1;
                boolean ecke = (seite == 0 || seite == Hotel.BREITE - 1)
                        && (tiefe == 0 || tiefe == Hotel.TIEFE - 1);
                boolean innenwand = !aussen
                        && (seite == Hotel.FLUR_VON - 1 || seite == Hotel.FLUR_BIS + 1
                        || (tiefe == Hotel.ZIMMER_TRENNUNG && !Hotel.imFlur(seite, tiefe)));

                for (int stock = 0; stock < Hotel.GESCHOSSE; stock++) {
                    int y0 = stock * Hotel.GESCHOSS;
                    if (!aussen) {
                        // Interior floors sit one below each storey. y = -1 replaces the
                        // stone-brick base inside; y = 3 is the ground floor's ceiling layer,
                        // which gets the same planks.
                        setzen(level, h.welt(seite, y0 - 1, tiefe), boden);
                    }
                    // Walls fill dy 0..2 and dy 3 is the ceiling. The two storeys therefore end at
                    // y 7, the WANDHOEHE where the roof starts.
                    for (int dy = 0; dy < Hotel.GESCHOSS - 1; dy++) {
                        BlockState s = null;
                        if (aussen) {
                            s = ecke ? balken : (fenster(seite, tiefe, dy) ? glas : wand);
                        } else if (innenwand) {
                            s = Blocks.SPRUCE_PLANKS.defaultBlockState();
                        }
                        if (s != null) {
                            setzen(level, h.welt(seite, y0 + dy, tiefe), s);
                            // The identity test works because fenster chose glas itself. These
                            // positions are reshaped at the very end.
                            if (s == glas) {
                                verbinden.add(h.welt(seite, y0 + dy, tiefe));
                            }
                        }
                    }
                    // Decke, außen als Balken.
                    BlockState decke = aussen ? balken : Blocks.SPRUCE_PLANKS.defaultBlockState();
                    setzen(level, h.welt(seite, y0 + Hotel.GESCHOSS - 1, tiefe), decke);
                }
            }
        }

        // Licht in der Decke jedes Geschosses.
        for (int stock = 0; stock < Hotel.GESCHOSSE; stock++) {
            // decke is 3 for the ground floor and 7 for the upper floor.
            int decke = stock * Hotel.GESCHOSS + Hotel.GESCHOSS - 1;
            for (int seite : new int[]{2, Hotel.BREITE - 3}) {
                // Lights replace ceiling planks at seite 2 and 14 at depths 3 and 7. Two more sit
                // over the corridor at (7, 2) and (9, 9).
                setzen(level, h.welt(seite, decke, 3), licht);
                setzen(level, h.welt(seite, decke, 7), licht);
            }
            setzen(level, h.welt(Hotel.TREPPE_A - 1, decke, 2), licht);
            setzen(level, h.welt(Hotel.TREPPE_A + 1, decke, Hotel.TIEFE - 2), licht);
        }

        // Treppe im Flur ins Obergeschoss, darüber die Deckenöffnung.
        for (int k = 0; k < Hotel.GESCHOSS; k++) {
            // Four steps climb from depth 5 at y 0 to depth 8 at y 3, facing into the house. The
            // top step sits in the ceiling layer, level with the upper floor.
            setzen(level, h.welt(Hotel.TREPPE_A, k, Hotel.TREPPE_VON + k),
                    Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, h.hinein()));
        }
        for (int k = 0; k < Hotel.GESCHOSS - 1; k++) {
            // Clears the ceiling at y 3 over depths 5..7, giving headroom above the three lower
            // steps.
            setzen(level, h.welt(Hotel.TREPPE_A, Hotel.GESCHOSS - 1, Hotel.TREPPE_VON + k),
                    Blocks.AIR.defaultBlockState());
        }

        // Türen: Eingang, und je Zimmer zum Flur.
        tuer(level, h.welt(Hotel.TREPPE_A, 0, 0), h.blick());
        for (int stock = 0; stock < Hotel.GESCHOSSE; stock++) {
            int y = stock * Hotel.GESCHOSS;
            for (int seite : new int[]{Hotel.FLUR_VON - 1, Hotel.FLUR_BIS + 1}) {
                // Room doors sit in the walls at seite 6 and 10, at depths 3 and 7, four per
                // storey, all facing across.
                tuer(level, h.welt(seite, y, Hotel.TUER_VORN), h.quer());
                tuer(level, h.welt(seite, y, Hotel.TIEFE - 1 - Hotel.TUER_VORN), h.quer());
            }
        }

        // Betten, jeweils mit Nachttisch
        BlockState bett = Vereinsheim.block("green_bed", null);
        // An air state counts as no bed: green is tried first, then red. With neither, no beds are
        // placed or reserved, but nightstands still are.
        if (bett.isAir()) {
            bett = Vereinsheim.block("red_bed", null);
        }
        // Hotel.betten yields 24 beds in columns 1, 3, 5, 11, 13 and 15 on both storeys. Each
        // column has a front bed (head at depth 1, foot at 2) and a back bed (head at 9, foot at
        // 8).
        for (Hotel.Bett platz : Hotel.betten()) {
            BlockPos kopf = h.welt(platz.a(), platz.y(), platz.b());
            BlockPos fuss = h.welt(platz.a(), platz.y(), platz.fussB());
            // A bed's facing points from foot to head, so front beds face blick and back beds face
            // into the house.
            Direction richtung = platz.b() < platz.fussB() ? h.blick() : h.hinein();
            if (!bett.isAir()) {
                BlockState s = bett.setValue(HorizontalDirectionalBlock.FACING, richtung);
                level.setBlock(fuss, s.setValue(BedBlock.PART, BedPart.FOOT), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                level.setBlock(kopf, s.setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                // Marks the HOME point of interest at the bed head as taken, searching within
                // radius 1.
                reservieren(level, kopf);
            }
            // Nachttisch neben dem Bett, zur Flurseite hin.
            int ta = platz.a() + (platz.a() < Hotel.FLUR_VON ? 1 : -1);
            // Nur im Zimmer und nicht in einer anderen Bettspalte.
            if (Hotel.imZimmer(ta, platz.b()) && !Hotel.bettSpalte(ta)) {
                // The nightstand column is one step toward the corridor. 1→2, 3→4, 15→14 and 13→12
                // pass; 5→6 and 11→10 land on inner walls, and imZimmer rejects them.
                setzen(level, h.welt(ta, platz.y(), platz.b()),
                        Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            }
        }

        // Satteldach aus Ziegeltreppen, in der Mitte der First.
        for (int seite = -1; seite <= Hotel.BREITE; seite++) {
            // dach gives 0 at the eaves (seite -1 and 17) and rises one per column to 9 at seite
            // 8. The roof thus runs from y 7 to the ridge at y 16, and depths -1..11 overhang one
            // block front and back.
            int y = Hotel.WANDHOEHE + Hotel.dach(seite);
            for (int tiefe = -1; tiefe <= Hotel.TIEFE; tiefe++) {
                if (seite == Hotel.TREPPE_A) {
                    // First.
                    setzen(level, h.welt(seite, y, tiefe), Blocks.BRICKS.defaultBlockState());
                } else {
                    // Stairs face their high side, so each half faces the ridge: quer below seite
                    // 8, the opposite direction beyond it.
                    Direction aufwaerts = seite < Hotel.TREPPE_A ? h.quer() : h.quer().getOpposite();
                    setzen(level, h.welt(seite, y, tiefe),
                            Blocks.BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, aufwaerts));
                }
            }
            // Giebeldreiecke vorn und hinten.
            if (seite >= 0 && seite < Hotel.BREITE) {
                // The gable fill runs from y 8 to just under the roof block: y 8..15 at seite 8,
                // and nothing at seite 0, where the roof sits at y 8.
                for (int gy = Hotel.WANDHOEHE + 1; gy < y; gy++) {
                    setzen(level, h.welt(seite, gy, 0), wand);
                    setzen(level, h.welt(seite, gy, Hotel.TIEFE - 1), wand);
                }
            }
        }

        // Vordach über dem Eingang.
        for (int seite = Hotel.FLUR_VON; seite <= Hotel.FLUR_BIS; seite++) {
            // Bottom slabs at y 2 cover the three corridor columns directly in front of the
            // entrance.
            setzen(level, h.welt(seite, 2, -1),
                    Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        }

        // Der Vorplatz: ein Pfosten und eine Laterne je Seite.
        BlockState laterne = Vereinsheim.block("lantern", Blocks.GLOWSTONE);
        for (int seite : new int[]{Hotel.FLUR_VON - 1, Hotel.FLUR_BIS + 1}) {
            // Posts with lanterns flank the entrance at seite 6 and 10 in the first forecourt row.
            setzen(level, h.welt(seite, 0, -1), Blocks.SPRUCE_FENCE.defaultBlockState());
            setzen(level, h.welt(seite, 1, -1), laterne);
        }

        // Schild über dem Eingang, zur Straße gewandt.
        schild(level, h.welt(Hotel.TREPPE_A, Hotel.GESCHOSS - 1, -1), h.blick());

        // Azaleenlaub als Blumen vor der Front.
        BlockState blumen = Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int seite : new int[]{2, Hotel.BREITE - 3}) {
            // PERSISTENT keeps the leaves from decaying.
            setzen(level, h.welt(seite, 0, -1), blumen);
        }

        // Glasscheiben mit ihren Nachbarn verbinden.
        for (BlockPos p : verbinden) {
            // Panes were set in their default shape. Once all neighbours stand, each is recomputed
            // from them and written with flag 2, so it joins adjacent panes and walls.
            level.setBlock(p, Block.updateFromNeighbourShapes(level.getBlockState(p), level, p), 2);
        }

    }

    /** Ob an dieser Stelle der Außenwand ein Fenster sitzt. */
    static boolean fenster(int seite, int tiefe, int dy) {
        // Windows sit only in the middle row of each storey, y 1 and y 5.
        if (dy != 1) {
            return false;
        }
        boolean front = tiefe == 0 || tiefe == Hotel.TIEFE - 1;
        if (front) {
            // The front and back walls get windows at seite 2 and 14; the back wall also gets one
            // at seite 8, where the front has the entrance.
            return seite == 2 || seite == Hotel.BREITE - 3 || (tiefe == Hotel.TIEFE - 1 && seite == Hotel.TREPPE_A);
        }
        // Seitenwände: je zwei Fenster vorn und hinten.
        return tiefe == 2 || tiefe == 3
                || tiefe == 8 || tiefe == 7;
    }

    /**
     * Sets the lower half at unten and the upper half above it, with client and known-shape flags;
     * other door properties keep their defaults.
     */
    private static void tuer(ServerLevel level, BlockPos unten, Direction richtung) {
        BlockState tuer = Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, richtung);
        level.setBlock(unten, tuer.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        level.setBlock(unten.above(), tuer.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    private static void schild(ServerLevel level, BlockPos pos, Direction blick) {
        // Flag 3 notifies neighbours and clients. The sign faces blick and hangs on the wall block
        // behind it, the front beam at y 3.
        level.setBlock(pos, Blocks.SPRUCE_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, blick), 3);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity schild) {
            // Four lines with the two translated texts in the middle. The same list serves as
            // plain and filtered text, in black and not glowing.
            List<Component> zeilen = List.of(Component.empty(),
                    Component.translatable(SCHILD_1), Component.translatable(SCHILD_2), Component.empty());
            SignText text = new SignText(zeilen, zeilen, DyeColor.BLACK, false);
            schild.setText(text, SignTextSlot.FRONT);
            // Waxing keeps players from editing the text.
            schild.setWaxed(true);
        }
    }

    private static void reservieren(ServerLevel level, BlockPos kopf) {
        // Takes the HOME point of interest whose position equals the bed head.
        level.getPoiManager().take(t -> t.is(PoiTypes.HOME), (t, p) -> p.equals(kopf), kopf, 1);
    }

    private static void setzen(ServerLevel level, BlockPos p, BlockState s) {
        // BlockStates are shared instances per block and property combination, so the identity
        // test skips writes that would change nothing. Writes use only the client flag.
        if (level.getBlockState(p) != s) {
            level.setBlock(p, s, Block.UPDATE_CLIENTS);
        }
    }
}
