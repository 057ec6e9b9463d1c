package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.Routensuche;
import io.github.galvoto.schuetzenfest.strassen.StrassenErkennung;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.strassen.Wegpflege;
import io.github.galvoto.schuetzenfest.umzug.MarkerArt;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;
import io.github.galvoto.schuetzenfest.umzug.Wegsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;
import io.github.galvoto.schuetzenfest.wegebau.Strassenwalze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Merkt sich die erkannten Straßennetze pro Dorf (im Overworld-Attachment).
 * Ein gespeichertes Netz wird neu eingelesen, sobald um die Dorfmitte
 * genügend weitere Chunks geladen sind; ist die Umgebung nicht geladen,
 * bleibt das gespeicherte Netz in Gebrauch.
 */
public final class Strassennetze {

    /** Gelesene Umgebung rund um die Dorfmitte. */
    public static final int RADIUS = 112;
    /** Keimfläche rund um die Dorfmitte. */
    static final int KEIM_RADIUS = 16;
    /** So viele zusätzlich geladene Chunks lösen ein erneutes Einlesen aus. */
    static final int NEU_AB_CHUNKS = 8;
    /** Knotenbudget der Wegsuche für den Feldweg zum Paradeplatz. */
    static final int FELDWEG_KNOTEN = 160_000;

    /**
     * Keeps one road network per village in a persistent list attached to the overworld, keyed by
     * the village centre, and rebuilds it on demand. netz returns the stored network unless the
     * centre and grandstand are loaded and, since the last read, no network exists or enough
     * chunks within RADIUS have loaded. In that case einlesen detects the network from road cells
     * and runs building passes: festival path, march paving, widening, securing and repairs. After
     * each pass that changed the world it detects again, then blocks lava crossings and stores the
     * result with its messages. route turns the network into a parade route from market square to
     * grandstand and caches it in memory per village.
     */
    private static final Codec<Punkt> PUNKT =
            Codec.INT.listOf().xmap(
                    l -> new Punkt(l.get(0), l.get(1), l.get(2)),
                    p -> List.of(p.x(), p.y(), p.z()));

    /**
     * A polyline is flattened into one integer list of consecutive triples, so points
     * (1,2,3),(4,5,6) become [1,2,3,4,5,6].
     */
    private static final Codec<List<Punkt>> LINIE =
            Codec.INT.listOf().xmap(l -> {
                List<Punkt> p = new ArrayList<>();
                // Decoding takes whole triples only; a list of 7 integers yields 2 points and the
                // last integer is dropped.
                for (int i = 0; i + 2 < l.size(); i += 3) {
                    p.add(new Punkt(l.get(i), l.get(i + 1), l.get(i + 2)));
                }
                return p;
            }, p -> {
                List<Integer> l = new ArrayList<>();
                for (Punkt q : p) {
                    l.add(q.x());
                    l.add(q.y());
                    l.add(q.z());
                }
                return l;
            });

    /**
     * A node is stored as its position plus the string identifier of its type, mapped through
     * Art.kennung and Art.ausKennung.
     */
    private static final Codec<Strassennetz.Knoten> KNOTEN =
            RecordCodecBuilder.create(i -> i.group(
                    PUNKT.fieldOf("pos").forGetter(Strassennetz.Knoten::pos),
                    Codec.STRING.xmap(Strassennetz.Art::ausKennung,
                            Strassennetz.Art::kennung)
                            .fieldOf("art").forGetter(Strassennetz.Knoten::art))
                    .apply(i, Strassennetz.Knoten::new));

    /**
     * Width defaults to 0 and the field-path flag to false when absent, so edges written without
     * those fields still decode.
     */
    private static final Codec<Strassennetz.Kante> KANTE =
            RecordCodecBuilder.create(i -> i.group(
                    Codec.INT.fieldOf("von").forGetter(Strassennetz.Kante::von),
                    Codec.INT.fieldOf("nach").forGetter(Strassennetz.Kante::nach),
                    LINIE.fieldOf("punkte").forGetter(Strassennetz.Kante::punkte),
                    Codec.INT.optionalFieldOf("breite", 0)
                            .forGetter(Strassennetz.Kante::breite),
                    Codec.BOOL.optionalFieldOf("feldweg", false)
                            .forGetter(Strassennetz.Kante::feldweg))
                    .apply(i, Strassennetz.Kante::new));

    /** Codec des vollständigen Straßennetzes. */
    public static final Codec<Strassennetz> NETZ =
            RecordCodecBuilder.create(i -> i.group(
                    KNOTEN.listOf().fieldOf("knoten")
                            .forGetter(Strassennetz::knoten),
                    KANTE.listOf().fieldOf("kanten")
                            .forGetter(Strassennetz::kanten))
                    .apply(i, Strassennetz::new));

    /**
     * One stored record per village: the centre acts as lookup key, chunks is the number of loaded
     * chunks counted when the network was read (the baseline netz compares against), and meldungen
     * are the messages of that read.
     */
    record Eintrag(BlockPos zentrum, Strassennetz netz, int chunks,
                   List<Wegsicherung.Meldung> meldungen) {

        /** Meldungen sind optional und fehlen notfalls als leere Liste. */
        static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i
                .group(
                        BlockPos.CODEC.fieldOf("zentrum")
                                .forGetter(Eintrag::zentrum),
                        NETZ.fieldOf("netz").forGetter(Eintrag::netz),
                        Codec.INT.fieldOf("chunks").forGetter(Eintrag::chunks),
                        Wegsicherung.Meldung.CODEC.listOf()
                                .optionalFieldOf("meldungen", List.of())
                                .forGetter(Eintrag::meldungen))
                .apply(i, Eintrag::new));
    }

    /**
     * The initializer yields an empty immutable list, so every update copies into an ArrayList,
     * changes it and attaches a fresh List.copyOf.
     */
    public static final AttachmentType<List<Eintrag>> NETZE =
            AttachmentRegistry.create(Schuetzenfest.id("strassennetze"),
                    builder -> builder.persistent(Eintrag.CODEC.listOf())
                            .initializer(List::of));

    private Strassennetze() {
    }

    /** Lädt die Klasse und registriert damit das Attachment. */
    public static void register() {
    }

    /** Gespeichertes Netz des Dorfes, ohne Aktualitätsprüfung. */
    public static Optional<Strassennetz> gespeichert(ServerLevel level,
            BlockPos zentrum) {
        // eintrag always reads the overworld's attachment, whichever level is passed in.
        return eintrag(level, zentrum).map(Eintrag::netz);
    }

    /** Netz des Dorfes, nur in der Overworld. Ist die Umgebung nicht geladen,
     *  das gespeicherte Netz; sonst wird neu eingelesen, wenn keines vorliegt
     *  oder seit dem letzten Einlesen genügend Chunks hinzugekommen sind. */
    public static Optional<Strassennetz> netz(ServerLevel level,
            Dorf dorf) {
        // Networks exist only for the overworld; other dimensions get empty even if an entry with
        // that centre is stored.
        if (level.dimension() != Level.OVERWORLD) {
            return Optional.empty();
        }
        Optional<Eintrag> alt = eintrag(level, dorf.zentrum());
        // With the centre or the grandstand unloaded, the stored network (or empty when none
        // exists) is returned rather than reading from incomplete terrain.
        if (!bereit(level, dorf)) {
            return alt.map(Eintrag::netz);
        }
        if (alt.isPresent()) {
            int geladen = geladeneChunks(level, dorf.zentrum());
            int gesamt = gesamtChunks(dorf.zentrum());
            // Re-read trigger, with the usual total of 225 chunks. Stored at 40 loaded, it stays
            // put at 47 and re-reads at 48. Once every chunk is loaded, it also re-reads if the
            // last read saw fewer, e.g. 225 loaded against a stored 220.
            boolean mehr = geladen >= alt.get().chunks() + NEU_AB_CHUNKS
                    || (geladen == gesamt && alt.get().chunks() < gesamt);
            if (!mehr) {
                return alt.map(Eintrag::netz);
            }
        }
        // Reached when there is no entry or the trigger fired; einlesen also stores the result.
        return Optional.of(einlesen(level, dorf));
    }

    /** Meldungen des letzten Einlesens – leer ohne eingelesenes Netz. */
    public static List<Wegsicherung.Meldung> meldungen(ServerLevel level,
            BlockPos zentrum) {
        return eintrag(level, zentrum).map(Eintrag::meldungen).orElse(List.of());
    }

    /** Liest das Netz ein: erkennen, Festweg auslegen, Marschwege pflastern,
     *  Straßen verbreitern, Wege sichern und ausbessern; nach jeder Änderung
     *  wird neu erkannt. Zuletzt werden Lavaquerungen gesperrt. Gespeichert
     *  und geliefert wird das so bearbeitete Netz. */
    public static Strassennetz einlesen(ServerLevel level, Dorf dorf) {
        // Start time for the duration logged at the end.
        long t0 = System.nanoTime();
        // Counted once before any building pass; this value becomes the stored baseline for the
        // next re-read decision.
        int geladen = geladeneChunks(level, dorf.zentrum());
        Strassennetz netz = erkennen(level, dorf);
        // The style and the squares are computed once and shared by all passes below.
        Wegbau.Stil stil = Wegsicherung.stil(level, dorf.zentrum());
        List<StrassenErkennung.Platz> plaetze = plaetze(dorf);
        List<Wegsicherung.Meldung> meldungen = new ArrayList<>();
        // The festival path is laid on the first detected network, whose parade edge comes from
        // paradeplatzAnbinden.
        Optional<Wegsicherung.Meldung> festweg = festweg(level, netz, stil, plaetze);
        festweg.ifPresent(meldungen::add);
        // Re-detect only when the festival path actually built something, so later passes see the
        // new path as road.
        if (festweg.map(Wegsicherung.Meldung::gebaut).orElse(false)) {
            netz = erkennen(level, dorf);
        }
        // Nach dem Pflastern wird auch der Marktplatz ausgebessert, sofern geladen.
        if (Marschwege.pflastern(level, felder(level, dorf.zentrum()), netz,
                plaetze, stil).geaendert()) {
            // The market square is repaired only after paving changed something, and only if it is
            // loaded.
            dorf.marktplatz()
                    .filter(m -> Marktpflaster.geladen(level, m))
                    .ifPresent(m -> Marktpflaster.ausbessern(level, m));
            // Each pass gets fresh road cells from felder, because the previous pass may have
            // changed blocks.
            netz = erkennen(level, dorf);
        }
        // Widening works on the network as re-detected after paving.
        if (Strassenverbreiterung.verbreitern(level, felder(level, dorf.zentrum()),
                netz, plaetze, stil).geaendert()) {
            netz = erkennen(level, dorf);
        }
        Wegsicherung.Ergebnis sicherung =
                Wegsicherung.sichern(level, felder(level, dorf.zentrum()), netz, stil);
        // Re-detect when securing built at least one thing; its messages are kept either way.
        if (sicherung.gebaut() > 0) {
            netz = erkennen(level, dorf);
        }
        meldungen.addAll(sicherung.meldungen());
        // Repairs are planned from road cells and squares only, not from the network;
        // Strassenwalze returns how many it carried out.
        List<Wegpflege.Massnahme> pflege =
                Wegausbesserung.planen(level, felder(level, dorf.zentrum()), plaetze);
        if (Strassenwalze.planen(level, dorf.zentrum(), pflege, stil) > 0) {
            netz = erkennen(level, dorf);
        }
        // Zuletzt: durchquerte Lava sperren.
        netz = Wegsicherung.lavaSperren(level, netz, meldungen);
        // Replaces any previous entry for this centre; the stored chunk count is the one from
        // before the passes.
        speichern(level, new Eintrag(dorf.zentrum(), netz, geladen,
                List.copyOf(meldungen)));
        // The logged road length is rounded to whole blocks and the duration converted from
        // nanoseconds to milliseconds.
        Schuetzenfest.LOGGER.info(
                "Straßennetz von „{}“ eingelesen: {} Knoten, {} Kanten, "
                        + "{} Blöcke Straße, {} von {} Chunks, {} ms",
                dorf.name(), netz.knoten().size(), netz.kanten().size(),
                Math.round(netz.strassenlaenge()), geladen,
                gesamtChunks(dorf.zentrum()), (System.nanoTime() - t0) / 1_000_000);
        return netz;
    }

    /** Vergisst das gespeicherte Netz des Dorfes; beim nächsten Abruf wird
     *  es neu eingelesen. */
    public static void vergessen(ServerLevel level, BlockPos zentrum) {
        // Copies the attachment list of the given level, drops entries with this centre and writes
        // back only if one was removed.
        List<Eintrag> neu =
                new ArrayList<>(level.getAttachedOrCreate(NETZE));
        if (neu.removeIf(e -> e.zentrum().equals(zentrum))) {
            level.setAttached(NETZE, List.copyOf(neu));
        }
    }

    /** Umzugsroute des Dorfes vom Marktplatz zur Tribüne des Paradeplatzes.
     *  Neu gerechnet wird nur, wenn Netz oder Platz sich geändert haben. */
    public static Optional<Route> route(ServerLevel level, Dorf dorf) {
        // Without a parade ground there is no destination, so no route.
        Optional<Paradeplatz> platz =
                dorf.festwiese().flatMap(Festwiese::paradeplatz);
        if (platz.isEmpty()) {
            return Optional.empty();
        }
        Optional<Strassennetz> netz = netz(level, dorf);
        if (netz.isEmpty()) {
            return Optional.empty();
        }
        // The network is compared by reference, so any new network object from a re-read forces a
        // fresh route; the parade ground is compared with equals.
        Gerechnet alt = ROUTEN.get(dorf.zentrum());
        if (alt != null && alt.netz() == netz.get()
                && alt.platz().equals(platz.get())) {
            return alt.route();
        }
        Optional<Route> neu = route(netz.get(), platz.get());
        // Empty results are cached too, so a failing search is not repeated until the network or
        // parade ground changes.
        ROUTEN.put(dorf.zentrum(), new Gerechnet(netz.get(), platz.get(), neu));
        return neu;
    }

    /** Letzte Routenrechnung je Dorf. */
    private record Gerechnet(Strassennetz netz, Paradeplatz platz,
                             Optional<Route> route) {
    }

    /**
     * In-memory only and keyed by village centre; it is lost on restart and nothing in this class
     * removes entries.
     */
    private static final Map<BlockPos, Gerechnet> ROUTEN = new HashMap<>();

    /** Route vom Marktplatz- zum Paradeplatzknoten, mit der Tribüne als
     *  letztem Wegpunkt. */
    public static Optional<Route> route(Strassennetz netz, Paradeplatz platz) {
        // Both endpoints are node indices found by their node type; without either node there is
        // no route.
        Optional<Integer> start = netz.ort(Strassennetz.Art.MARKTPLATZ);
        Optional<Integer> ziel = netz.ort(Strassennetz.Art.PARADEPLATZ);
        if (start.isEmpty() || ziel.isEmpty()) {
            return Optional.empty();
        }
        // Each waypoint comes from the path's points, converted to block positions.
        return Routensuche.standardroute(netz, start.get(), ziel.get(), 200.0)
                .map(w -> {
                    List<Punkt> p = w.punkte(netz);
                    List<Wegpunkt> wege = new ArrayList<>();
                    // The first point is marked START and the rest WEG, then the grandstand is
                    // appended as ZIEL; a 4-point path gives START, WEG, WEG, WEG, ZIEL.
                    for (int i = 0; i < p.size(); i++) {
                        Punkt q = p.get(i);
                        wege.add(new Wegpunkt(
                                new BlockPos(q.x(), q.y(), q.z()),
                                i == 0 ? MarkerArt.START : MarkerArt.WEG));
                    }
                    // Die tatsächliche Tribünenposition bleibt das Ziel.
                    wege.add(new Wegpunkt(platz.tribuene(), MarkerArt.ZIEL));
                    return new Route(wege);
                });
    }

    /** Dorfmitte und, falls vorhanden, die Tribüne des Paradeplatzes müssen
     *  geladen sein. */
    static boolean bereit(ServerLevel level, Dorf dorf) {
        // An unloaded centre always means not ready.
        if (!level.isLoaded(dorf.zentrum())) {
            return false;
        }
        // Villages without a parade ground need only the centre loaded.
        return dorf.festwiese()
                .flatMap(Festwiese::paradeplatz)
                .map(p -> level.isLoaded(p.tribuene()))
                .orElse(true);
    }

    /**
     * Road cells in the square of side 2*RADIUS+1 = 225 blocks around the centre.
     */
    private static Map<Long, Integer> felder(ServerLevel level, BlockPos z) {
        return strassenfelder(level, z.getX() - RADIUS, z.getZ() - RADIUS,
                z.getX() + RADIUS, z.getZ() + RADIUS);
    }

    /** Erkennt das Netz aus den Straßenfeldern um die Dorfmitte mit den
     *  vorhandenen Plätzen; fehlt ein Marktplatz, wird der nächste
     *  Straßenknoten dazu. */
    static Strassennetz erkennen(ServerLevel level, Dorf dorf) {
        // The cells and squares are computed fresh on every call, so detection reflects the
        // current blocks.
        BlockPos z = dorf.zentrum();
        Map<Long, Integer> zellen = felder(level, z);
        List<StrassenErkennung.Platz> plaetze = plaetze(dorf);
        // Ohne Marktplatz dienen die Straßenfelder um die Mitte als Keime.
        List<int[]> keime = new ArrayList<>();
        // Seeds are collected only without a market square: every road cell within a 33×33 area
        // around the centre.
        if (dorf.marktplatz().isEmpty()) {
            for (int dx = -KEIM_RADIUS; dx <= KEIM_RADIUS; dx++) {
                for (int dz = -KEIM_RADIUS; dz <= KEIM_RADIUS; dz++) {
                    if (zellen.containsKey(StrassenErkennung.schluessel(
                            z.getX() + dx, z.getZ() + dz))) {
                        keime.add(new int[] {z.getX() + dx, z.getZ() + dz});
                    }
                }
            }
        }
        // Detection uses the squares and, when present, the seeds.
        Strassennetz netz = StrassenErkennung.erkennen(zellen, plaetze, keime);
        // If detection produced no market node, one is attached at the road node nearest the
        // centre, linked by a zero-length line (the same point twice) that is not a field path.
        if (netz.ort(Strassennetz.Art.MARKTPLATZ).isEmpty()) {
            Optional<Integer> an = netz.naechsterStrassenknoten(z.getX(), z.getZ());
            if (an.isPresent()) {
                Punkt p = netz.knoten().get(an.get()).pos();
                netz = netz.mitOrt(Strassennetz.Art.MARKTPLATZ, p,
                        an.get(), List.of(p, p), false);
            }
        }
        // Parade ground connection always runs last, on the network including any added market
        // node.
        return paradeplatzAnbinden(level, netz);
    }

    /** Hat der Paradeplatz keine Kante, wird ein Feldweg zum nächsten
     *  Straßenknoten gesucht und als Kante angefügt; findet die Suche keinen
     *  Weg, wird eine gerade Linie angefügt. */
    static Strassennetz paradeplatzAnbinden(ServerLevel level,
            Strassennetz netz) {
        Optional<Integer> parade = netz.ort(Strassennetz.Art.PARADEPLATZ);
        // Nothing to do without a parade node or when it already has an edge.
        if (parade.isEmpty() || netz.grad(parade.get()) > 0) {
            return netz;
        }
        Punkt ziel = netz.knoten().get(parade.get()).pos();
        Optional<Integer> an = netz.naechsterStrassenknoten(ziel.x(), ziel.z());
        if (an.isEmpty()) {
            return netz;
        }
        Punkt von = netz.knoten().get(an.get()).pos();
        // The search runs from the parade node to the nearest road node within FELDWEG_KNOTEN
        // nodes. A found path is thinned; otherwise the fallback is the two-point straight line.
        List<Punkt> weg = Wegsuche.suchen(
                        new WeltGelaende(level, 8.0),
                        new BlockPos(ziel.x(), ziel.y(), ziel.z()),
                        new BlockPos(von.x(), von.y(), von.z()),
                        FELDWEG_KNOTEN)
                .map(w -> Wegsuche.ausduennen(w).stream()
                        .map(p -> new Punkt(p.getX(), p.getY(), p.getZ()))
                        .toList())
                .orElse(List.of(ziel, von));
        // A new network is built from the same nodes and a copied edge list plus one edge.
        List<Strassennetz.Kante> kanten = new ArrayList<>(netz.kanten());
        List<Punkt> linie = new ArrayList<>(weg);
        // The endpoints are overwritten with the exact node positions, so the line starts at the
        // parade node and ends at the road node.
        linie.set(0, ziel);
        linie.set(linie.size() - 1, von);
        // Width 0 and field-path flag true; festweg looks for exactly this flag.
        kanten.add(new Strassennetz.Kante(parade.get(), an.get(), linie,
                0, true));
        return new Strassennetz(netz.knoten(), kanten);
    }

    /** Legt den Feldweg am Paradeplatz als Festweg aus: gerade, wenn die
     *  Kante nur aus zwei weit entfernten Punkten besteht, sonst entlang
     *  ihrer Punkte. */
    static Optional<Wegsicherung.Meldung> festweg(ServerLevel level, Strassennetz netz, Wegbau.Stil stil,
            List<StrassenErkennung.Platz> plaetze) {
        // No parade node means no field path to lay.
        Optional<Integer> parade = netz.ort(Strassennetz.Art.PARADEPLATZ);
        if (parade.isEmpty()) {
            return Optional.empty();
        }
        // Only the first field-path edge touching the parade node is handled; the method returns
        // inside the loop for it.
        for (Strassennetz.Kante k : netz.kanten()) {
            if (!k.feldweg()
                    || (k.von() != parade.get()
                    && k.nach() != parade.get())) {
                continue;
            }
            // The points are taken relative to the parade node; the first is used as destination,
            // the last as the road-side start.
            List<Punkt> weg = k.ab(parade.get());
            Punkt ziel = weg.getFirst();
            Punkt von = weg.getLast();
            // Nur zwei weit auseinanderliegende Punkte: gerader Weg.
            if (weg.size() == 2 && ziel.abstand(von) > 9) {
                // The straight variant is used for a bare two-point line whose endpoints are more
                // than 9 apart, typically the fallback from paradeplatzAnbinden.
                return Festweg.gerade(level, new BlockPos(von.x(), von.y(), von.z()),
                        new BlockPos(ziel.x(), ziel.y(), ziel.z()), stil,
                        felder(level, von), plaetze);
            }
            // Otherwise the path follows the edge's points, with road cells gathered around the
            // road-side end.
            int n = Festweg.auslegen(level, weg, stil,
                    felder(level, von), plaetze);
            // Only a positive count of laid cells yields a FESTWEG message at the road-side end;
            // zero returns empty, so einlesen skips re-detection.
            if (n > 0) {
                Schuetzenfest.LOGGER.info(
                        "Festweg zur Festwiese ausgelegt: {} Felder Belag", n);
                return Optional.of(new Wegsicherung.Meldung(
                        new BlockPos(von.x(), von.y(), von.z()),
                        Wegbau.Massnahme.FESTWEG, ""));
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Same square as the centre-based overload, but around an arbitrary point.
     */
    private static Map<Long, Integer> felder(ServerLevel level, Punkt p) {
        return strassenfelder(level, p.x() - RADIUS, p.z() - RADIUS,
                p.x() + RADIUS, p.z() + RADIUS);
    }

    /** Marktplatz und Paradeplatz samt gesperrter Anlage- und Wiesenflächen. */
    static List<StrassenErkennung.Platz> plaetze(Dorf dorf) {
        // The order is market square, its installation area, parade ground, then the meadow.
        List<StrassenErkennung.Platz> p = new ArrayList<>();
        dorf.marktplatz().ifPresent(m -> {
            // The front point's x and z come from AntretenAmMarkt; its height is the market's
            // lower corner y.
            BlockPos front = BlockPos.containing(
                    AntretenAmMarkt.frontIn(dorf).mitte());
            p.add(new StrassenErkennung.Platz(Strassennetz.Art.MARKTPLATZ,
                    Math.min(m.von().getX(), m.bis().getX()),
                    Math.min(m.von().getZ(), m.bis().getZ()),
                    Math.max(m.von().getX(), m.bis().getX()),
                    Math.max(m.von().getZ(), m.bis().getZ()),
                    new Punkt(front.getX(), m.von().getY(), front.getZ())));
            // The market installation area is added as a blocked area.
            p.add(gesperrt(m.anlageVon(), m.anlageBis()));
        });
        dorf.festwiese().ifPresent(w -> {
            w.paradeplatz().ifPresent(pp -> {
                // The anchor is 25 blocks from the grandstand in its facing direction, at
                // grandstand height.
                BlockPos rand = pp.tribuene().relative(pp.blick(), 25);
                p.add(new StrassenErkennung.Platz(Strassennetz.Art.PARADEPLATZ,
                        Math.min(pp.von().getX(), pp.bis().getX()),
                        Math.min(pp.von().getZ(), pp.bis().getZ()),
                        Math.max(pp.von().getX(), pp.bis().getX()),
                        Math.max(pp.von().getZ(), pp.bis().getZ()),
                        new Punkt(rand.getX(), pp.tribuene().getY(),
                                rand.getZ())));
            });
            // The whole meadow is blocked even when it has no parade ground.
            p.add(gesperrt(w.von(), w.bis()));
        });
        return p;
    }

    /**
     * Corners are normalized to min/max, so either corner order gives the same rectangle.
     */
    private static StrassenErkennung.Platz gesperrt(BlockPos a, BlockPos b) {
        return StrassenErkennung.Platz.gesperrt(
                Math.min(a.getX(), b.getX()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getZ(), b.getZ()));
    }

    /** Straßenfelder in {@code minX..maxX} × {@code minZ..maxZ} mit ihrer
     *  Fußhöhe, nur in geladenen Chunks. */
    public static Map<Long, Integer> strassenfelder(ServerLevel level,
            int minX, int minZ, int maxX, int maxZ) {
        // Maps each road column's key from StrassenErkennung.schluessel to its foot height, the y
        // just above the surface block.
        Map<Long, Integer> zellen = new HashMap<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Columns in unloaded chunks are skipped, so the map may be partial.
                if (!level.isLoaded(m.set(x, 0, z))) {
                    continue;
                }
                // The heightmap gives the first y above the highest motion-blocking non-leaf
                // block.
                int fuss = level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Ein Straßenbelag unter Schnee zählt mit.
                BlockState oben = level.getBlockState(m.set(x, fuss - 1, z));
                // A snow layer is looked through: road at 63, snow at 64 and heightmap 65 give
                // foot 64 and test the block at 63.
                if (oben.is(Blocks.SNOW)) {
                    fuss--;
                    oben = level.getBlockState(m.set(x, fuss - 1, z));
                }
                // The position handed over is the surface block, so belag can inspect the block
                // beneath it.
                if (belag(level, m.set(x, fuss - 1, z), oben)) {
                    zellen.put(StrassenErkennung.schluessel(x, z), fuss);
                }
            }
        }
        return zellen;
    }

    /** Straßenbelag: Wegblock, untere Hälfte einer Pflastertreppe oder
     *  Planken über Flüssigkeit oder Stämmen. */
    static boolean belag(ServerLevel level, BlockPos pos, BlockState s) {
        // Anything WeltGelaende counts as path is road at once.
        if (WeltGelaende.istWeg(s)) {
            return true;
        }
        // These stairs count only as bottom halves; upper-half stairs are not road.
        if (s.is(Blocks.COBBLESTONE_STAIRS)
                || s.is(Blocks.SMOOTH_SANDSTONE_STAIRS)
                || s.is(WegBloecke.MARSCHPFLASTER_TREPPE)) {
            return s.getValue(StairBlock.HALF) == Half.BOTTOM;
        }
        // Any other non-plank block is not road.
        if (!s.is(BlockTags.PLANKS)) {
            return false;
        }
        // Planks count only as a bridge over fluid or as a walkway on logs.
        BlockState unten = level.getBlockState(pos.below());
        return !unten.getFluidState().isEmpty()
                || unten.is(BlockTags.LOGS);
    }

    /** Geladene Chunks im Radius um die Dorfmitte. */
    static int geladeneChunks(ServerLevel level, BlockPos zentrum) {
        // Chunk indices use >> 4, which floors negative coordinates; a centre at x=0 spans chunks
        // -7..7, 15 per axis.
        int n = 0;
        int c0x = (zentrum.getX() - RADIUS) >> 4;
        int c1x = (zentrum.getX() + RADIUS) >> 4;
        int c0z = (zentrum.getZ() - RADIUS) >> 4;
        int c1z = (zentrum.getZ() + RADIUS) >> 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                // One block per chunk, its corner, decides whether that chunk counts as loaded.
                if (level.isLoaded(m.set(cx << 4, 0, cz << 4))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Chunks im Radius um die Dorfmitte insgesamt. */
    static int gesamtChunks(BlockPos zentrum) {
        // Same chunk range as geladeneChunks; centres at x=0 or x=8 both give 15 × 15 = 225.
        int x = ((zentrum.getX() + RADIUS) >> 4) - ((zentrum.getX() - RADIUS) >> 4) + 1;
        int z = ((zentrum.getZ() + RADIUS) >> 4) - ((zentrum.getZ() - RADIUS) >> 4) + 1;
        return x * z;
    }

    /**
     * Linear scan of the overworld list; the first entry with an equal centre wins.
     */
    private static Optional<Eintrag> eintrag(ServerLevel level,
            BlockPos zentrum) {
        for (Eintrag e : level.getServer().overworld()
                .getAttachedOrCreate(NETZE)) {
            if (e.zentrum().equals(zentrum)) {
                return Optional.of(e);
            }
        }
        return Optional.empty();
    }

    /**
     * Always writes to the overworld and rebuilds the list without the old entry for this centre,
     * appending the new one at the end.
     */
    private static void speichern(ServerLevel level, Eintrag eintrag) {
        ServerLevel welt = level.getServer().overworld();
        List<Eintrag> neu = new ArrayList<>();
        for (Eintrag e : welt.getAttachedOrCreate(NETZE)) {
            if (!e.zentrum().equals(eintrag.zentrum())) {
                neu.add(e);
            }
        }
        neu.add(eintrag);
        welt.setAttached(NETZE, List.copyOf(neu));
    }
}
