package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Dörfer im Weltgen finden und zu Schützendörfern umbauen.
 */
public final class DorfGenerator {
    /** Die Dorfplätze, an denen schon ein Umbau versucht wurde. */
    public static final AttachmentType<List<BlockPos>> BEKANNT = AttachmentRegistry
        .create(Schuetzenfest.id("generierte_schuetzendoerfer"), builder -> builder
            .persistent(BlockPos.CODEC.listOf())
            .initializer(List::of));

    /** Wie viele Dorfplätze höchstens gemerkt werden. */
    public static final int MAX_BEKANNT = 8192;

    /** Wie viele Dörfer höchstens auf ihren Umbau warten. */
    public static final int MAX_WARTESCHLANGE = 256;

    /** Wie weit um einen Platz die Chunks geladen sein müssen. */
    public static final int LADE_RADIUS = 128;

    /** Wie oft ein Dorf auf das Laden seiner Umgebung warten darf. */
    static final int MAX_VERSUCHE = 120;

    /** Wie weit um ein wartendes Dorf vor dem Umbau geladen sein muss. */
    public static final int SUCH_RADIUS = 192;

    /** Radius des Tickets, das die Umgebung eines wartenden Dorfs lädt. */
    static final int TICKET_RADIUS = 13;

    /** Hält die Umgebung eines wartenden Dorfs geladen. */
    static final TicketType UMBAU_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE, Schuetzenfest.id("dorfumbau"), new TicketType(100, 2));

    /** Ab wie vielen Millisekunden ein Umbau als zu langsam gemeldet wird. */
    static final long UMBAU_WARNUNG_MS = 200;

    /** Zusätzlicher Rand um den Platz bei der Glockensuche. */
    static final int GLOCKEN_RAND = 8;

    /**
     * Insertion order makes the oldest queued place go first. The value counts how many passes it
     * has waited for its surroundings.
     */
    private static final Map<BlockPos, Integer> WARTESCHLANGE = new LinkedHashMap<>();
    /**
     * The market piece is only at hand while the start chunk loads, so it is kept here under the
     * same key until the conversion.
     */
    private static final Map<BlockPos, Marktplatz> MARKTPLAETZE = new LinkedHashMap<>();
    private static int takt;

    public static final String KEINE_FESTWIESE = "dorf.schuetzenfest.keine_festwiese";

    private DorfGenerator() {
    }

    /**
     * Ein geladener Chunk kann den Start eines Dorfs tragen; dessen Platz
     * kommt dann in die Warteschlange.
     */
    private static void chunkGeladen(ServerLevel level, LevelChunk chunk, boolean generiert) {
        // Once 256 places are waiting, villages in this chunk are skipped for now; they can be
        // queued on a later load.
        if (level.dimension() != Level.OVERWORLD || WARTESCHLANGE.size() >= MAX_WARTESCHLANGE) {
            return;
        }

        var starts = chunk.getAllStarts();
        if (starts.isEmpty()) {
            return;
        }

        var strukturen = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);

        for (var e : starts.entrySet()) {
            var start = e.getValue();

            if (start == null || !start.isValid() || start.getPieces().isEmpty()) {
                continue;
            }

            if (!strukturen.wrapAsHolder(e.getKey()).is(StructureTags.VILLAGE)) {
                continue;
            }

            // Die Mitte des ersten Stücks gilt als Platz des Dorfs.
            var stueck = start.getPieces().getFirst();
            var platz = stueck.getBoundingBox().getCenter().immutable();
            // putIfAbsent returns null only for a new place, so reloading a chunk does not reset
            // the wait count.
            if (WARTESCHLANGE.putIfAbsent(platz, 0) == null) {
                // Den Marktplatz gleich merken: nur hier gibt es
                // sein Stück.
                marktplatz(stueck).ifPresent(m -> MARKTPLAETZE.put(platz, m));
            }
        }
    }

    /**
     * Wo der Marktplatz eines Dorfs liegt und wie er gedreht ist – sofern
     * das Stück ein Marktplatz dieses Mods ist.
     */
    static java.util.Optional<Marktplatz> marktplatz(StructurePiece stueck) {
        if (stueck instanceof PoolElementStructurePiece p
            && p.getElement().toString().contains("schuetzenfest:dorf/marktplatz_")) {
            return java.util.Optional.of(Marktplatz.ausStueck(p.getPosition(), p.getRotation()));
        }

        return java.util.Optional.empty();
    }

    private static void tick(MinecraftServer server) {
        // The short-circuit leaves takt unchanged while the queue is empty. Work happens on every
        // 20th tick that has something queued.
        if (WARTESCHLANGE.isEmpty() || ++takt % 20 != 0) {
            return;
        }

        var level = server.overworld();
        var it = WARTESCHLANGE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            var platz = e.getKey();
            if (istBekannt(level, platz)) {
                it.remove();
                MARKTPLAETZE.remove(platz);
                continue;
            }

            if (!umgebungGeladen(level, platz, SUCH_RADIUS)) {
                // The count starts at 0, so a place is dropped on its 121st failed check, about
                // 2400 ticks of waiting. Dropped places are not recorded, so a later chunk load
                // can queue them again.
                if (e.getValue() >= MAX_VERSUCHE) {
                    it.remove();
                    MARKTPLAETZE.remove(platz);
                    Schuetzenfest.LOGGER.warn(
                        "Umgebung des Dorfs bei {} nicht rechtzeitig geladen; später erneut",
                        platz
                    );
                    continue;
                } else {
                    e.setValue(e.getValue() + 1);
                    // Ohne Ticket entlädt das Spiel die Chunks wieder, bevor
                    // die Umgebung ganz geladen ist.
                    level.getChunkSource().addTicketWithRadius(
                        UMBAU_TICKET,
                        new ChunkPos(platz.getX() >> 4, platz.getZ() >> 4),
                        TICKET_RADIUS
                    );
                }
                // Only the first place that is not yet known is handled per pass. If its
                // surroundings are not loaded, the places behind it also wait.
                return;
            }

            it.remove();
            // Recorded before converting, so a conversion that fails or throws is not retried.
            merken(level, platz);
            var markt = java.util.Optional.ofNullable(MARKTPLAETZE.remove(platz));
            // Der Umbau läuft in einem Tick; dauert er zu lange, wird gewarnt.
            var start = System.nanoTime();
            try {
                umwandeln(level, platz, markt)
                    .filter(d -> d.festwiese().isEmpty())
                    .ifPresent(d -> keinePlatzMelden(level, d));
            } catch (RuntimeException ex) {
                // Ein halbes Dorf ist besser als ein abgebrochener Tick.
                Schuetzenfest.LOGGER.error("Dorf bei {} konnte nicht zum Schützendorf werden", platz, ex);
            }
            // Nanoseconds to whole milliseconds: 250_000_000 ns gives 250 ms, which is at least
            // 200 and is logged.
            var ms = (System.nanoTime() - start) / 1_000_000;
            if (ms >= UMBAU_WARNUNG_MS) {
                Schuetzenfest.LOGGER.warn("Umbau des Dorfs bei {} dauerte {} ms", platz, ms);
            }
            return;
        }
    }

    /**
     * Sagt den Spielern in der Nähe, dass kein Platz für ein Festgelände
     * da war.
     */
    private static void keinePlatzMelden(ServerLevel level, Dorf dorf) {
        var text = Component.translatable("dorf.schuetzenfest.keine_festwiese", dorf.name()).withStyle(ChatFormatting.YELLOW);

        for (var spieler : level.players()) {
            if (spieler.blockPosition().closerThan(dorf.zentrum(), 128.0)) {
                spieler.sendSystemMessage(text);
            }
        }
    }

    /**
     * Ob dieser Platz schon umgebaut wurde oder sein Dorf schon besteht.
     */
    static boolean istBekannt(ServerLevel level, BlockPos platz) {
        // Schon einmal an der Reihe gewesen.
        if (level.getAttachedOrCreate(BEKANNT).contains(platz)) {
            return true;
        }

        // Oder das Dorf steht bereits im Register.
        return Schuetzendorf.lesen(level.getServer()).dorfUm(platz).isPresent();
    }

    private static void merken(ServerLevel level, BlockPos platz) {
        var alt = level.getAttachedOrCreate(BEKANNT);
        var neu = new ArrayList<>(alt);

        // The oldest entry is dropped first once 8192 are stored. A dropped place still counts as
        // known while its village is in the register.
        if (neu.size() >= MAX_BEKANNT) {
            neu.removeFirst();
        }

        neu.add(platz.immutable());
        // The stored list is immutable, so a new copy is attached rather than changing it in
        // place.
        level.setAttached(BEKANNT, List.copyOf(neu));
    }

    /**
     * Ob ringsum um einen Platz alle Chunks geladen sind.
     */
    static boolean umgebungGeladen(ServerLevel level, BlockPos platz) {
        return umgebungGeladen(level, platz, LADE_RADIUS);
    }

    static boolean umgebungGeladen(ServerLevel level, BlockPos platz, int radius) {
        // Samples every 16 blocks, so each chunk column across the square is hit once. Radius 192
        // gives 25 × 25 = 625 checks.
        for (int dx = -radius; dx <= radius; dx += 16) {
            for (int dz = -radius; dz <= radius; dz += 16) {
                if (!level.isLoaded(platz.offset(dx, 0, dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Wandelt das Dorf bei einem Platz um, ohne bekannten Marktplatz.
     */
    public static java.util.Optional<Dorf> umwandeln(ServerLevel level, BlockPos platz) {
        return umwandeln(level, platz, java.util.Optional.empty());
    }

    /**
     * Wandelt ein Dorf um: Tisch, Verein, Marktplatz, Festwiese, Sitz
     * und Hotel. Der Erdbau läuft dabei mit Bagger.
     */
    public static java.util.Optional<Dorf> umwandeln(ServerLevel level, BlockPos platz,
                                                      java.util.Optional<Marktplatz> markt) {
        return Erdbau.mitBagger(level, () -> umwandelnJetzt(level, platz, markt));
    }

    private static java.util.Optional<Dorf> umwandelnJetzt(ServerLevel level, BlockPos platz,
                                                            java.util.Optional<Marktplatz> markt) {
        markt = markt.map(m -> Gelaendeausgleich.anheben(level, m));
        var glocke = glockeSuchen(level, platz).orElse(null);
        var mitte = glocke != null
            ? glocke
            : level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, platz);
        var tisch = tischplatz(level, mitte);
        if (tisch.isEmpty()) {
            Schuetzenfest.LOGGER.info("Kein Platz für einen Vereinstisch im Dorf bei {}", platz);
            return java.util.Optional.empty();
        }

        var t = tisch.get();
        level.setBlock(t, DorfInhalte.VEREINSTISCH.defaultBlockState(), Block.UPDATE_ALL);
        // The table block is placed first and set back to air if founding fails.
        var ergebnis = Schuetzendorf.gruenden(level, t, null, null);
        if (!ergebnis.art().erfolgreich() || ergebnis.dorf() == null) {
            level.setBlock(t, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            Schuetzenfest.LOGGER.info("Dorf bei {} nicht umgewandelt: {}", platz, ergebnis.art());
            return java.util.Optional.empty();
        }

        // Den Marktplatz erst nach dem Gründen ebnen, im Register führen
        // und mit Fahnenmasten schmücken.
        markt.ifPresent(m -> {
            Gelaendeausgleich.marktplatz(level, m);
            Schuetzendorf.marktplatzSetzen(level.getServer(), t, m);
            Marktschmuck.fahnenmasten(level, m);
        });
        var wiese = Festgelaende.bauen(level, t);
        wiese.ifPresent(w -> Schuetzendorf.festwieseSetzen(level.getServer(), t, w));

        // Ohne Vereinssitz kommt der Präsident neben den Tisch.
        var sitz = Schuetzendorf.lesen(level.getServer()).dorfBei(t)
            .flatMap(d -> Vereinssitz.einrichten(level, d));
        if (sitz.isEmpty()) {
            // Falls back to the block above the table if no free spot is found around it.
            praesidentEinsetzen(level, tischplatz(level, t).orElse(t.above()));
        }

        if (wiese.isEmpty()) {
            Schuetzenfest.LOGGER.info(
                "Keine Festwiese für „{}“ bei {} gefunden",
                ergebnis.dorf().name(),
                t
            );
        }

        hotelBauen(level, t);
        // Zuletzt das Pflaster des Marktplatzes ausbessern.
        markt.ifPresent(m -> Marktpflaster.ausbessern(level, m));

        Schuetzenfest.LOGGER.info(
            "Dorf bei {} ist jetzt das Schützendorf „{}“",
            t,
            ergebnis.dorf().name()
        );
        // Read from the register again so the result includes the market, meadow and hotel set
        // above.
        return Schuetzendorf.lesen(level.getServer()).dorfBei(t);
    }

    /**
     * Baut das Hotel eines Dorfs und trägt das Ergebnis ins Register ein.
     */
    static java.util.Optional<Hotel> hotelBauen(ServerLevel level, BlockPos tisch) {
        var dorf = Schuetzendorf.lesen(level.getServer()).dorfBei(tisch);
        if (dorf.isEmpty()) {
            return java.util.Optional.empty();
        }

        java.util.Optional<Hotel> hotel = java.util.Optional.empty();
        try {
            hotel = Hotelbau.bauen(level, dorf.get());
        } catch (RuntimeException ex) {
            // Das Dorf selbst steht bereits.
            Schuetzenfest.LOGGER.error("Hotel für „{}“ konnte nicht gebaut werden", dorf.get().name(), ex);
        }

        // Called even when the build came back empty or threw.
        Schuetzendorf.hotelSetzen(level.getServer(), tisch, hotel);
        return hotel;
    }

    /**
     * Baut im Takt das Hotel für ein geladenes Dorf nach, bei dem noch
     * kein Hotelbau versucht wurde – höchstens eins je Durchgang.
     */
    private static void hotelsNachruesten(MinecraftServer server) {
        if (server.getTickCount() % HOTEL_TAKT != 0) {
            return;
        }

        var level = server.overworld();
        for (var d : Schuetzendorf.lesen(server).doerfer()) {
            if (!d.hotelVersucht() && level.isLoaded(d.zentrum()) && umgebungGeladen(level, d.zentrum())) {
                hotelBauen(level, d.zentrum());
                return;
            }
        }
    }

    /**
     * Die Dörfer, deren Marktplatz seit dem Serverstart schon ausgebessert
     * wurde.
     */
    private static final Set<BlockPos> MARKT_AUSGEBESSERT = new HashSet<>();

    /** Takt in Ticks für das Nachrüsten von Hotels und Marktplätzen. */
    static final int HOTEL_TAKT = 200;

    /**
     * Bessert je Serverlauf einmal den Marktplatz jedes Dorfs aus, sobald
     * er geladen ist – höchstens einen je Durchgang.
     */
    private static void marktplaetzeAusbessern(MinecraftServer server) {
        // Offset by half a cycle, so market repair and hotel retrofitting never run on the same
        // tick.
        if (server.getTickCount() % HOTEL_TAKT != HOTEL_TAKT / 2) {
            return;
        }

        var level = server.overworld();
        for (var d : Schuetzendorf.lesen(server).doerfer()) {
            if (d.marktplatz().isEmpty() || MARKT_AUSGEBESSERT.contains(d.zentrum())) {
                continue;
            }

            var m = d.marktplatz().get();
            if (!Marktpflaster.geladen(level, m)) {
                continue;
            }

            // Marked before the attempt, so a repair that throws is not retried every cycle. The
            // set lives only in memory, so repair runs once per server run.
            MARKT_AUSGEBESSERT.add(d.zentrum().immutable());
            try {
                Marktpflaster.ausbessern(level, m);
            } catch (RuntimeException ex) {
                Schuetzenfest.LOGGER.error("Marktplatz von „{}“ konnte nicht ausgebessert werden", d.name(), ex);
            }
            return;
        }
    }

    /**
     * Sucht die Glocke, die dem Platz am nächsten liegt.
     */
    private static java.util.Optional<BlockPos> glockeSuchen(ServerLevel level, BlockPos platz) {
        // The box reaches 8 + 16 = 24 blocks beyond the place on each side: 49 × 49 columns. Each
        // column is scanned 13 blocks down from two above its surface.
        var kasten = new BoundingBox(platz).inflatedBy(GLOCKEN_RAND + 16);
        var p = new BlockPos.MutableBlockPos();
        BlockPos beste = null;
        double besterAbstand = Double.MAX_VALUE;
        for (int x = kasten.minX(); x <= kasten.maxX(); x++) {
            for (int z = kasten.minZ(); z <= kasten.maxZ(); z++) {
                var oben = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 2;
                for (int y = oben; y >= oben - 12; y--) {
                    p.set(x, y, z);
                    if (!level.getBlockState(p).is(Blocks.BELL)) {
                        continue;
                    }

                    var d = p.distSqr(platz);
                    // Strict comparison keeps the first bell found when distances are equal.
                    if (d < besterAbstand) {
                        besterAbstand = d;
                        beste = p.immutable();
                    }
                    // Je Säule zählt nur die oberste Glocke.
                    break;
                }
            }
        }
        return java.util.Optional.ofNullable(beste);
    }

    /**
     * Eine Stelle unweit der Mitte, auf die ein Tisch passt: Boden
     * mit voller Fläche, freier Kopfraum, nicht unter Wasser.
     */
    public static java.util.Optional<BlockPos> tischplatz(ServerLevel level, BlockPos mitte) {
        // Gemessen wird der Boden ohne die Blätter.
        for (int r = 2; r <= 5; r++) {
            // Visits only the square ring at distance r. Rings 2 to 5 give 16 + 24 + 32 + 40 = 112
            // spots; the centre and ring 1 are never tried.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }

                    var x = mitte.getX() + dx;
                    var z = mitte.getZ() + dz;
                    // The heightmap gives the first block above the ground, so pos is where the
                    // table goes and pos.below() is its floor.
                    var y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    var pos = new BlockPos(x, y, z);

                    // Höchstens drei Blöcke über oder unter der Mitte.
                    if (Math.abs(y - mitte.getY()) > 3) {
                        continue;
                    }

                    var hier = level.getBlockState(pos);
                    var unten = level.getBlockState(pos.below());
                    if (hier.canBeReplaced() && hier.getFluidState().isEmpty()
                        && unten.getFluidState().isEmpty()
                        && unten.isFaceSturdy(level, pos.below(), Direction.UP)
                        && level.getBlockState(pos.above()).isAir()) {
                        return java.util.Optional.of(pos);
                    }
                }
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Setzt einen Dorfbewohner als Schützenpräsidenten an die Stelle.
     */
    static void praesidentEinsetzen(ServerLevel level, BlockPos stelle) {
        var v = EntityTypes.VILLAGER.spawn(level, stelle, EntitySpawnReason.STRUCTURE);
        if (v == null) {
            return;
        }

        var beruf = BuiltInRegistries.VILLAGER_PROFESSION
            .getOrThrow(Praesident.BERUF);
        v.setVillagerData(v.getVillagerData().withProfession(beruf));
        // Experience above zero lets the villager keep its profession without a workstation.
        v.setVillagerXp(1);
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(DorfGenerator::chunkGeladen);
        ServerTickEvents.END_SERVER_TICK.register(DorfGenerator::tick);
        ServerTickEvents.END_SERVER_TICK.register(DorfGenerator::hotelsNachruesten);
        ServerTickEvents.END_SERVER_TICK.register(DorfGenerator::marktplaetzeAusbessern);
        ServerTickEvents.END_SERVER_TICK.register(Vereinssitz::nachruesten);
        // Only the in-memory state is cleared; the known places persist on the level.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            WARTESCHLANGE.clear();
            MARKTPLAETZE.clear();
            MARKT_AUSGEBESSERT.clear();
        });
    }
}
