package io.github.galvoto.schuetzenfest.festabend;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festbesuch.FashionWilli;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Die Liveband auf der Festzeltbühne: Musiker-Villager an den Bühnenblöcken, Lieder am
 * DJ-Pult und Auftritte von Fashion Willi. Die Regeln dazu stehen in {@link BandRegeln}.
 */
public final class Liveband {

    /** Wer auf welchem Posten der jetzigen Band steht. */
    public record Musiker(Bandrolle rolle, BlockPos pult) {
        /**
         * These field names are stored in saves; renaming them breaks existing data.
         */
        public static final Codec<Musiker> CODEC = RecordCodecBuilder.create(i -> i.group(
                Bandrolle.CODEC.fieldOf("rolle").forGetter(Musiker::rolle),
                BlockPos.CODEC.fieldOf("pult").forGetter(Musiker::pult)
        ).apply(i, Musiker::new));
        public static final StreamCodec<ByteBuf, Musiker> STREAM_CODEC = StreamCodec.composite(
                Bandrolle.STREAM_CODEC, Musiker::rolle,
                BlockPos.STREAM_CODEC, Musiker::pult, Musiker::new);
    }

    /**
     * Persisted with the villager and synced to all clients.
     */
    public static final AttachmentType<Musiker> MUSIKER = AttachmentRegistry.create(
            Schuetzenfest.id("bandmusiker"), builder -> builder
                    .persistent(Musiker.CODEC)
                    .syncWith(Musiker.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /** Tag des letzten Auftritts von Fashion Willi (Festnummer * 10 + Tag). */
    public static final AttachmentType<Long> WILLI_TAG = AttachmentRegistry.create(
            Schuetzenfest.id("willi_auftrittstag"), builder -> builder.persistent(Codec.LONG));

    // Die Übersetzungsschlüssel der Meldungen.
    public static final String ANSAGE = "meldung.schuetzenfest.band.ansage";
    public static final String WILLI_KOMMT = "meldung.schuetzenfest.band.willi_kommt";
    public static final String WILLI_GEHT = "meldung.schuetzenfest.band.willi_geht";
    public static final String MIKRO_KEINE_MUSIK = "meldung.schuetzenfest.band.mikro_keine_musik";
    public static final String MIKRO_KEIN_WILLI = "meldung.schuetzenfest.band.mikro_kein_willi";
    public static final String MIKRO_SCHON = "meldung.schuetzenfest.band.mikro_schon";
    public static final String ZEILE = "meldung.schuetzenfest.band.zeile.";
    public static final String LIED = "meldung.schuetzenfest.band.lied";
    public static final String GEBUCHT = "meldung.schuetzenfest.band.gebucht";
    public static final String KEIN_PULT = "meldung.schuetzenfest.band.kein_pult";
    public static final String GESPERRT = "meldung.schuetzenfest.band.gesperrt";
    public static final String FEIERABEND_MELDUNG = "meldung.schuetzenfest.band.feierabend";

    /** Lautstärke des Liedes. */
    static final float LAUTSTAERKE = 4.0f;
    /** Hörweite des Liedes in Blöcken. */
    static final double HOERWEITE = 64.0;
    /** Suchradius um das Pult nach Bühnenblöcken. */
    static final int BUEHNE_RADIUS = 10;
    /** Höchstabstand zwischen Mikrofon und Pult. */
    static final int MIKRO_PULT_ABSTAND = 16;
    /** Reichweite, in der ein Fashion Willi per Mikrofon gerufen wird. */
    static final int WILLI_REICHWEITE = 96;

    /** Eine Bandposition: der Fußpunkt des Villagers und seine Blickrichtung. */
    record Platz(BlockPos stand, Direction blick) {
    }

    /** Alles, was eine Band braucht: die Gesichter, ihre Posten, ihr Lied. */
    static final class Band {
        final Map<Bandrolle, UUID> musiker = new EnumMap<>(Bandrolle.class);
        Map<Bandrolle, Platz> plaetze = new EnumMap<>(Bandrolle.class);
        long gesucht = -1;
        int lied = -1;
        /**
         * Set while an own title plays; otherwise the title is LIEDER.get(lied).
         */
        EigenerTitel eigener;
        long dauer;
        /**
         * On the Musikuhr scale, not game time.
         */
        long liedEnde;
        long seed;
        /** Die Anlage des Pultes und wann sie zuletzt gelesen wurde. */
        Feiern.Anlage anlage;
        long anlageGeprueft;
        /** Wer das Lied gerade hört. */
        final Tonspurhoerer hoerer = new Tonspurhoerer();
    }

    /** Ein Auftritt von Fashion Willi an einem Pult, bis {@code ende}. */
    record Auftritt(BlockPos pult, Platz platz, long ende) {
    }

    private static final Map<BlockPos, Band> BANDS = new HashMap<>();
    private static final Map<UUID, Auftritt> AUFTRITTE = new HashMap<>();
    /** Bis wann ein Pult per Schlagzeug gebucht ist. */
    private static final Map<BlockPos, Long> BUCHUNGEN = new HashMap<>();
    /** Bis wann ein Pult nach dem Feierabend keine Band holt. */
    private static final Map<BlockPos, Long> FEIERABEND = new HashMap<>();
    /** Wie lange ein Pult nach dem Feierabend ohne Band bleibt (ein Minecraft-Tag). */
    static final int FEIERABEND_TICKS = 24_000;

    private Liveband() {
    }

    /** Ist dieser Villager ein Bandmitglied? */
    public static boolean musiker(Villager v) {
        return v.hasAttached(MUSIKER);
    }

    /** Spielt an diesem Pult gerade eine Band? */
    public static boolean spielt(ServerLevel level, BlockPos pult) {
        // Bands are only run in the overworld. The same position in another dimension must not
        // count as playing.
        if (level != level.getServer().overworld()) return false;
        Band band = BANDS.get(pult);
        return band != null && !band.musiker.isEmpty();
    }

    /** Das Lied, das gerade läuft; leer, wo niemand musiziert. */
    public static Optional<BandRegeln.Lied> lied(BlockPos pult) {
        Band band = BANDS.get(pult);
        // An own title has no entry in LIEDER; lied then only holds a placeholder index, so
        // nothing is returned.
        return band == null || band.musiker.isEmpty() || band.lied < 0 || band.eigener != null
                ? Optional.empty() : Optional.of(BandRegeln.LIEDER.get(band.lied));
    }

    /** Die Titelnummer des laufenden Liedes, oder {@code -1}. */
    static int titel(BlockPos pult) {
        Band band = BANDS.get(pult);
        if (band == null || band.musiker.isEmpty() || band.lied < 0) return -1;
        if (band.eigener != null) {
            int i = Feiern.eigeneTitel().indexOf(band.eigener);
            // Über den Festliedern, damit sich die Nummer nie mit ihnen überlappt.
            return i < 0 ? -1 : BandRegeln.LIEDER.size() + i;
        }
        return band.lied;
    }

    /** Alle Pulte, an denen gerade gespielt wird. */
    static List<BlockPos> pulte() {
        return BANDS.entrySet().stream()
                .filter(e -> !e.getValue().musiker.isEmpty())
                .map(Map.Entry::getKey).toList();
    }

    /** Steht dieser Villager gerade für einen Auftritt auf der Bühne? */
    public static boolean aufDerBuehne(Villager v) {
        return AUFTRITTE.containsKey(v.getUUID());
    }

    static void register() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // A player who leaves is dropped from the listeners of every band.
            for (Band band : BANDS.values()) band.hoerer.vergessen(handler.player.getUUID());
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ServerLevel level = server.overworld();
            long jetzt = level.getGameTime();
            // Einmal je Sekunde die Bands pflegen.
            if (jetzt % 20 == 7) {
                pflegen(server, level, jetzt);
            } else {
                // Dazwischen jeden Tick prüfen, ob ein Lied laut Musikuhr zu Ende ist.
                long uhr = Musikuhr.jetzt();
                // Loops over a snapshot, so entries added or removed while musik runs do not
                // disturb the iteration.
                for (Map.Entry<BlockPos, Band> e : List.copyOf(BANDS.entrySet())) {
                    Band band = e.getValue();
                    // musikStoppen parks liedEnde at Long.MIN_VALUE / 2, so the strict comparison
                    // skips stopped bands here; only pflegen restarts them. Halving keeps liedEnde
                    // - dauer from wrapping around.
                    if (!band.musiker.isEmpty() && band.lied >= 0 && band.liedEnde > Long.MIN_VALUE / 2 && uhr >= band.liedEnde) {
                        musik(level, e.getKey(), band);
                    }
                }
            }
            // Bewegungen jeden zweiten Tick.
            if (jetzt % 2 == 0) bewegen(level, jetzt);
        });
    }

    private static void pflegen(MinecraftServer server, ServerLevel level, long jetzt) {
        Festzustand z = Festablauf.lesen(server);
        // Während des Zapfenstreichs ist Musik gesperrt.
        boolean gesperrt = Zapfenstreich.musikGesperrt();
        boolean abend = z.status() == Festzustand.Status.LAEUFT
                && z.phase() == FestPhase.FESTZELT_ABEND;
        FEIERABEND.values().removeIf(bis -> jetzt >= bis);
        // Abgelaufene Buchungen und Buchungen an abgebauten Pulten verfallen.
        BUCHUNGEN.entrySet().removeIf(e -> jetzt >= e.getValue()
                || level.isLoaded(e.getKey())
                        && !(level.getBlockState(e.getKey()).getBlock() instanceof DjPultBlock));
        Set<BlockPos> alle = new HashSet<>(Zeltfeier.feierndePulte(level));
        alle.addAll(BUCHUNGEN.keySet());
        List<BlockPos> pulte = new ArrayList<>(alle);
        Set<BlockPos> spielen = new HashSet<>();
        for (BlockPos pult : pulte) {
            // Nur geladene DJ-Pulte.
            if (!level.isLoaded(pult)
                    || !(level.getBlockState(pult).getBlock() instanceof DjPultBlock)) continue;
            BlockState pultState = level.getBlockState(pult);
            boolean bandTag = !gesperrt && !FEIERABEND.containsKey(pult)
                    && BandRegeln.bandSpielt(z.aktiv(), z.tag(), abend,
                            pultState.getValue(DjPultBlock.AN), BUCHUNGEN.containsKey(pult));
            Band band = BANDS.computeIfAbsent(pult, p -> new Band());
            // The stage is rescanned at most every 600 ticks (30 s). gesucht < 0 means it was
            // never scanned.
            if (band.gesucht < 0 || jetzt - band.gesucht >= 600) {
                band.plaetze = plaetze(level, pult);
                band.gesucht = jetzt;
            }
            // aufstellen must come before musik, because musik stops at once when the band has no
            // musicians.
            if (bandTag) {
                spielen.add(pult);
                aufstellen(level, pult, band, jetzt);
                musik(level, pult, band);
            }
            // Runs for every loaded pult, playing or not, so Willi can also appear without a band.
            williVonSelbst(level, z, pult, band, jetzt);
            Feiern.bandLicht(level, pult, bandTag && !band.musiker.isEmpty());
        }
        // Bands an Pulten, die nicht mehr spielen, abbauen.
        BANDS.entrySet().removeIf(e -> {
            if (spielen.contains(e.getKey())) return false;
            e.getValue().musiker.values().forEach(id -> entfernen(level, id));
            e.getValue().musiker.clear();
            musikStoppen(level, e.getValue());
            if (level.isLoaded(e.getKey())) Feiern.bandLicht(level, e.getKey(), false);
            // Bands at pults still listed but not playing are kept, empty, so their stage scan
            // stays cached. Only pults that left the list lose their entry.
            return !pulte.contains(e.getKey());
        });
        // Verwaiste Liveband-Villager räumen.
        if (jetzt % 100 == 7) {
            for (Villager v : level.getEntities(EntityTypes.VILLAGER, Liveband::musiker)) {
                // MUSIKER is persistent but BANDS lives only in memory. After a restart, musicians
                // loaded from the save have no band entry and are discarded here. The same happens
                // to any villager whose role slot now holds a different UUID.
                Band band = BANDS.get(v.getAttached(MUSIKER).pult());
                if (band == null || !band.musiker.containsValue(v.getUUID())) {
                    v.discard();
                }
            }
        }
        // Willi tritt ab, wenn seine Zeit um ist, das Pult nicht mehr feiert oder die Musik
        // gesperrt ist.
        AUFTRITTE.entrySet().removeIf(e -> {
            Entity w = level.getEntity(e.getKey());
            boolean vorbei = jetzt >= e.getValue().ende()
                    || !pulte.contains(e.getValue().pult())
                    || Zapfenstreich.musikGesperrt();
            // A missing or dead Willi is dropped without abtreten. Otherwise he stays until
            // vorbei, then gets his AI back and leaves.
            if (!(w instanceof Villager v) || !v.isAlive()) return true;
            if (!vorbei) return false;
            abtreten(level, v, e.getValue());
            return true;
        });
    }

    /**
     * Stellt die Band auf oder ergänzt sie: wer noch steht, bleibt stehen, fehlende Musiker
     * werden gespawnt, Rollen ohne Platz werden entfernt.
     */
    private static void aufstellen(ServerLevel level, BlockPos pult, Band band, long jetzt) {
        boolean neu = band.musiker.isEmpty();
        // A fixed order; WILLI is never spawned as a musician.
        for (Bandrolle rolle : List.of(Bandrolle.SCHLAGZEUG, Bandrolle.KEYBOARD,
                Bandrolle.GITARRE, Bandrolle.GESANG)) {
            Platz platz = band.plaetze.get(rolle);
            UUID id = band.musiker.get(rolle);
            Entity da = id == null ? null : level.getEntity(id);
            // A role whose stage block is gone loses its musician.
            if (platz == null) {
                if (da != null) da.discard();
                band.musiker.remove(rolle);
                continue;
            }
            // A villager that is still there stays; only its hand is cleared.
            if (da instanceof Villager v && v.isAlive()) {
                // Musiker spielen mit leeren Händen.
                if (!v.getMainHandItem().isEmpty()) v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                continue;
            }
            Villager v = EntityTypes.VILLAGER.spawn(level, platz.stand(), EntitySpawnReason.EVENT);
            // A failed spawn leaves the role empty; the next call retries it.
            if (v == null) continue;
            // The attachment stores an immutable copy so it cannot change afterwards.
            v.setAttached(MUSIKER, new Musiker(rolle, pult.immutable()));
            // Without AI the villager stays put; bewegen sets its position and rotation every
            // second tick.
            v.setNoAi(true);
            v.setBaby(false);
            v.setCustomName(Component.translatable(rolle.namensSchluessel())
                    .withStyle(ChatFormatting.GOLD));
            v.setCustomNameVisible(true);
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            stellen(v, platz, 0, 0, 0);
            band.musiker.put(rolle, v.getUUID());
        }
        // Bandlicht an jedem besetzten Platz setzen.
        for (Bandrolle rolle : band.musiker.keySet()) {
            Platz platz = band.plaetze.get(rolle);
            if (platz != null) BandlichtBlock.setzen(level, platz.stand(), platz.blick());
        }
        // Announce only when a band forms from nothing, not when one member is refilled.
        if (neu && !band.musiker.isEmpty()) {
            an(level, pult, Component.translatable(ANSAGE).withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Hält die Musik dieses Pultes am Laufen: wählt und meldet das nächste Lied und sendet
     * es an die Spieler in Hörweite.
     */
    private static void musik(ServerLevel level, BlockPos pult, Band band) {
        if (band.musiker.isEmpty() || Feiern.sonderstueckLaeuft(level, pult)) {
            musikStoppen(level, band);
            return;
        }
        long jetzt = Musikuhr.jetzt();
        if (band.lied < 0 || jetzt >= band.liedEnde) {
            int titel = Songwuensche.naechstesLied(level, pult, band.lied);
            band.eigener = Feiern.eigenerTitel(titel).orElse(null);
            if (band.eigener == null) {
                // Numbers past the festival songs that are not own titles fall back to song 0.
                band.lied = titel < BandRegeln.LIEDER.size() ? titel : 0;
            } else if (band.lied < 0) {
                // Auch bei einem eigenen Titel braucht lied einen gültigen Wert.
                band.lied = BandRegeln.LIEDER.size() - 1;
            }
            BandRegeln.Lied lied = band.eigener == null ? BandRegeln.LIEDER.get(band.lied) : null;
            Component name = band.eigener == null
                    ? Component.translatable(lied.sprachSchluessel())
                    : Component.literal(band.eigener.name());
            // Own titles are given in seconds; 180 s gives 3600 ticks.
            band.dauer = band.eigener == null ? lied.ticks() : band.eigener.sekunden() * 20L;
            band.liedEnde = jetzt + band.dauer;
            // A new seed per title, handed to every listener with the title.
            band.seed = level.getRandom().nextLong();
            // Beim Titelwechsel die Anlage neu lesen.
            band.anlage = Feiern.anlage(level, pult);
            band.anlageGeprueft = level.getGameTime();
            // Den neuen Titel ansagen.
            an(level, pult, Component.translatable(LIED,
                    name.copy().withStyle(ChatFormatting.YELLOW)).withStyle(ChatFormatting.GOLD));
        }
        // A zero-length title (for example eigener.sekunden() == 0) ends at once. Nothing is sent,
        // and the next tick check picks the following title.
        if (jetzt >= band.liedEnde) return;
        Feiern.bandUebernimmt(level, pult);
        BandRegeln.Lied lied = band.eigener == null ? BandRegeln.LIEDER.get(band.lied) : null;
        SoundEvent klang = band.eigener == null ? null : Feiern.klang(band.eigener);
        if (band.anlage == null) band.anlage = Feiern.anlage(level, pult);
        Feiern.subsPruefen(level, band.anlage.subs(), band.hoerer, lied);
        // The key differs per dimension and per pult.
        String schluessel = "band:" + level.dimension().identifier() + ":" + pult.asLong();
        Feiern.Anlage neu = Feiern.nachfuehren(level, pult, schluessel, band.anlage, band.anlageGeprueft, band.hoerer);
        // This is a reference comparison. nachfuehren hands back the same instance when nothing
        // changed, so only a new object resets anlageGeprueft.
        if (neu != band.anlage) {
            // Die Anlage hat sich geändert: übernehmen.
            band.anlage = neu;
            band.anlageGeprueft = level.getGameTime();
        }
        Vec3 quelle = new Vec3(pult.getX() + 0.5, pult.getY() + 1.5, pult.getZ() + 0.5);
        for (ServerPlayer p : level.players()) {
            // Hearing radius 64 blocks, compared squared.
            if (p.position().distanceToSqr(quelle) <= HOERWEITE * HOERWEITE
                    && band.hoerer.frei(p.getUUID(), jetzt)) {
                // Start of the title on the Musikuhr scale, derived from end minus duration.
                Feiern.liedSenden(p, lied, klang, band.anlage, schluessel,
                        band.liedEnde - band.dauer, band.dauer, band.seed, band.hoerer);
            }
        }
    }

    /**
     * Bricht die Liveband-Musik für alle Hörer ab und markiert, dass kein Lied läuft
     * (siehe {@link Tonspurhoerer#abbrechen}).
     */
    private static void musikStoppen(ServerLevel level, Band band) {
        band.hoerer.abbrechen(level.getServer(), Musikuhr.jetzt());
        // This marker is earlier than any Musikuhr value, so the next musik call always picks a
        // new title. The tick check in register treats exactly this value as "stopped".
        band.liedEnde = Long.MIN_VALUE / 2;
    }

    /** Schlagzeug geklickt: Feierabend – oder doch noch ein Lied anbuchen. */
    public static void schlagzeugGeklickt(ServerLevel level, BlockPos schlagzeug,
                                            ServerPlayer spieler) {
        // Nur in der Oberwelt und nicht während des Zapfenstreichs.
        if (level != level.getServer().overworld() || Zapfenstreich.musikGesperrt()) {
            spieler.sendOverlayMessage(Component.translatable(GESPERRT));
            return;
        }
        // Das nächste Pult im Umkreis gilt.
        BlockPos pult = null;
        for (BlockPos p : BlockPos.betweenClosed(schlagzeug.offset(-10, -2, -10),
                schlagzeug.offset(10, 2, 10))) {
            if (level.getBlockState(p).getBlock() instanceof DjPultBlock
                    && (pult == null || p.distSqr(schlagzeug) < pult.distSqr(schlagzeug))) {
                // Copied for the same reason. On equal distance the first position found stays.
                pult = p.immutable();
            }
        }
        if (pult == null) {
            spieler.sendOverlayMessage(Component.translatable(KEIN_PULT));
            return;
        }
        long jetzt = level.getGameTime();
        Band band = BANDS.get(pult);
        if (band != null && !band.musiker.isEmpty()) {
            // Die Band macht Feierabend.
            BUCHUNGEN.remove(pult);
            // Feierabend blocks this pult for FEIERABEND_TICKS game ticks and also drops any
            // booking.
            FEIERABEND.put(pult, jetzt + FEIERABEND_TICKS);
            spieler.sendOverlayMessage(Component.translatable(FEIERABEND_MELDUNG));
        } else {
            // Booking lifts an earlier Feierabend, otherwise bandTag would stay false.
            FEIERABEND.remove(pult);
            // A booking lasts 12000 ticks (half a Minecraft day). With max, clicking again never
            // shortens a running booking.
            BUCHUNGEN.merge(pult, jetzt + 12000L, Math::max);
            spieler.sendOverlayMessage(Component.translatable(GEBUCHT));
        }
    }

    private static void entfernen(ServerLevel level, UUID id) {
        Entity e = level.getEntity(id);
        if (e != null) e.discard();
    }

    // --- Aufstellung an den Bühnenblöcken -----------------------------------

    /** Wo jede Rolle steht, abgelesen an den Bühnenblöcken um dieses Pult. */
    static Map<Bandrolle, Platz> plaetze(ServerLevel level, BlockPos pult) {
        BlockState pultState = level.getBlockState(pult);
        // Without FACING, north is assumed.
        Direction pultBlick = pultState.hasProperty(HorizontalDirectionalBlock.FACING)
                ? pultState.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        // Die Seitenrichtung, an der die Mikrofone geordnet werden.
        Direction rechts = pultBlick.getClockWise();
        Map<Bandrolle, Platz> plaetze = new EnumMap<>(Bandrolle.class);
        Map<Bandrolle, Double> abstand = new EnumMap<>(Bandrolle.class);
        // Die Mikrofonständer samt seitlichem Versatz zum Pult.
        List<BandRegeln.Mikro<Platz>> mikros = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(pult.offset(-BUEHNE_RADIUS, -2, -BUEHNE_RADIUS),
                pult.offset(BUEHNE_RADIUS, 2, BUEHNE_RADIUS))) {
            BlockState s = level.getBlockState(p);
            Block b = s.getBlock();
            Bandrolle rolle = b == BuehnenBloecke.SCHLAGZEUG ? Bandrolle.SCHLAGZEUG
                    : b == BuehnenBloecke.KEYBOARD ? Bandrolle.KEYBOARD
                    : b == BuehnenBloecke.MIKROFONSTAENDER ? Bandrolle.GESANG : null;
            if (rolle == null) continue;
            // Der Block blickt zum Saal, der Musiker steht dahinter.
            Direction blick = s.getValue(HorizontalDirectionalBlock.FACING);
            // betweenClosed reuses one mutable position, so the stand must be copied before it is
            // stored.
            BlockPos stand = p.relative(blick.getOpposite()).immutable();
            // Ein blockierter Standplatz wird nicht besetzt.
            if (!level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()) continue;
            Platz platz = new Platz(stand, blick);
            if (rolle == Bandrolle.GESANG) {
                // Seitlicher Versatz zum Pult, mit Vorzeichen.
                double versatz = (p.getX() - pult.getX()) * rechts.getStepX()
                        + (p.getZ() - pult.getZ()) * rechts.getStepZ();
                mikros.add(new BandRegeln.Mikro<>(platz, versatz));
                continue;
            }
            // Per role, the block nearest the pult wins; on ties the first one found stays.
            double d = p.distSqr(pult);
            if (!abstand.containsKey(rolle) || d < abstand.get(rolle)) {
                abstand.put(rolle, d);
                plaetze.put(rolle, platz);
            }
        }
        // Die Mikrofone verteilt BandRegeln auf die Gesangsplätze.
        plaetze.putAll(BandRegeln.mikrofone(mikros));
        return plaetze;
    }

    // --- Bewegung -----------------------------------------------------------

    private static void bewegen(ServerLevel level, long jetzt) {
        // One beat is 10 ticks; halb covers the first five. Since bewegen runs on even ticks, that
        // is ticks 0, 2 and 4 of each beat.
        long schlag = Math.floorDiv(jetzt, 10);
        boolean halb = Math.floorMod(jetzt, 10L) < 5L;
        for (Map.Entry<BlockPos, Band> e : BANDS.entrySet()) {
            Band band = e.getValue();
            for (Map.Entry<Bandrolle, UUID> m : band.musiker.entrySet()) {
                Platz platz = band.plaetze.get(m.getKey());
                if (platz == null
                        || !(level.getEntity(m.getValue()) instanceof Villager v)) {
                    continue;
                }
                switch (m.getKey()) {
                    // Der Drehwinkel läuft im vollen Takt, das Niederschlagen im halben.
                    case SCHLAGZEUG -> stellen(v, platz, (schlag % 2 == 0 ? -8f : 8f),
                            halb ? 25f : -5f, 0);
                    // schlag / 2 switches every two beats: beats 0 and 1 give -20, beats 2 and 3
                    // give +20.
                    case GITARRE -> stellen(v, platz, (schlag / 2 % 2 == 0 ? -20f : 20f),
                            halb ? 30f : 0f, 0);
                    case KEYBOARD -> stellen(v, platz, (schlag / 2 % 2 == 0 ? -15f : 15f), 15f, 0);
                    // Gesang: im Takt wiegen, jeden vierten Schlag kurz hüpfen.
                    default -> stellen(v, platz, (schlag % 2 == 0 ? -20f : 20f), -5f,
                            schlag % 4 == 0 && halb ? 0.25 : 0);
                }
            }
            singen(level, e.getKey(), band, jetzt);
        }
        for (Map.Entry<UUID, Auftritt> a : AUFTRITTE.entrySet()) {
            if (!(level.getEntity(a.getKey()) instanceof Villager v)) continue;
            // Fashion Willi: springen, drehen, seitlich schunkeln.
            BandRegeln.Schritt s = BandRegeln.tanz(jetzt);
            Platz p = a.getValue().platz();
            Direction seite = p.blick().getClockWise();
            double hoch = s.huepfen() && halb ? 0.35 : 0;
            v.snapTo(p.stand().getX() + 0.5 + seite.getStepX() * s.seite(),
                    p.stand().getY() + hoch,
                    p.stand().getZ() + 0.5 + seite.getStepZ() * s.seite(),
                    p.blick().toYRot() + s.drehung(), -10);
            v.setYHeadRot(v.getYRot());
            v.setYBodyRot(v.getYRot());
            // Ohne spielende Band singt Willi selbst.
            if (BANDS.containsKey(a.getValue().pult())
                    && !BANDS.get(a.getValue().pult()).musiker.isEmpty()) continue;
            // bewegen only runs on even ticks, so this interval must stay even or the line is
            // never sung. Willi sings himself only when no band plays at his pult; otherwise
            // singen uses his name.
            if (jetzt % 140 != 0) continue;
            zeile(level, a.getValue().pult(), Component.literal("Fashion Willi")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), BandRegeln.zeile(jetzt, true));
        }
    }

    private static void stellen(Villager v, Platz p, float drehung, float neigung, double hoch) {
        float yaw = p.blick().toYRot() + drehung;
        v.snapTo(p.stand().getX() + 0.5, p.stand().getY() + hoch,
                p.stand().getZ() + 0.5, yaw, neigung);
        v.setYHeadRot(yaw);
        // The body keeps facing the hall; only the head turns.
        v.setYBodyRot(p.blick().toYRot());
    }

    /** Alle 140 Ticks singt die Band eine Zeile. */
    private static void singen(ServerLevel level, BlockPos pult, Band band, long jetzt) {
        // Called from bewegen on even ticks only, so 140 must stay even.
        if (jetzt % 140 != 0
                || band.musiker.isEmpty()) {
            return;
        }
        // Steht Willi an diesem Pult auf der Bühne, singt er die Zeile.
        boolean willi = AUFTRITTE.values().stream().anyMatch(a -> a.pult().equals(pult));
        Component wer = willi
                ? Component.literal("Fashion Willi").withStyle(ChatFormatting.LIGHT_PURPLE)
                : Component.translatable(Bandrolle.GESANG.namensSchluessel())
                        .withStyle(ChatFormatting.GOLD);
        zeile(level, pult, wer, BandRegeln.zeile(jetzt, willi));
    }

    /** Eine gesungene Zeile, in der Action Bar der Spieler in der Nähe. */
    private static void zeile(ServerLevel level, BlockPos pult, Component wer, int nummer) {
        Component text = Component.empty()
                .append(wer)
                .append(Component.literal(": ♪ ")
                        .append(Component.translatable(ZEILE + nummer))
                        .append(" ♪").withStyle(ChatFormatting.WHITE));
        double r = 48.0;
        for (ServerPlayer s : level.players()) {
            if (s.distanceToSqr(pult.getX() + 0.5, pult.getY(), pult.getZ() + 0.5) > r * r) continue;
            // true sends the line to the action bar instead of chat.
            s.sendSystemMessage(text, true);
        }
    }

    private static void an(ServerLevel level, BlockPos pult, Component text) {
        double r = 48.0;
        for (ServerPlayer s : level.players()) {
            if (s.distanceToSqr(pult.getX() + 0.5, pult.getY(), pult.getZ() + 0.5) <= r * r) {
                s.sendSystemMessage(text);
            }
        }
    }

    // --- Fashion Willi springt ein ------------------------------------------

    /**
     * Der Platz für Fashion Willi: sein eigener Bandplatz, sonst neben dem Gesang, sonst
     * zwei Blöcke vor dem Pult.
     */
    private static Platz williPlatz(ServerLevel level, BlockPos pult, Band band) {
        Platz p = band.plaetze.get(Bandrolle.WILLI);
        if (p != null) return p;
        BlockState s = level.getBlockState(pult);
        Direction blick = s.hasProperty(HorizontalDirectionalBlock.FACING)
                ? s.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        Platz gesang = band.plaetze.get(Bandrolle.GESANG);
        // One block to the pult's right of the singer, looking the same way.
        if (gesang != null) return new Platz(gesang.stand().relative(blick.getClockWise()), gesang.blick());
        // Notfalls zwei Blöcke vor dem Pult.
        return new Platz(pult.relative(blick, 2), blick);
    }

    /**
     * Tritt Fashion Willi von selbst auf? Mit kleiner Wahrscheinlichkeit, jeder Willi
     * höchstens einmal je Festtag.
     */
    private static void williVonSelbst(ServerLevel level, Festzustand z, BlockPos pult,
                                         Band band, long jetzt) {
        if (!z.aktiv() || Zapfenstreich.musikGesperrt()
                || ThreadLocalRandom.current().nextInt(20) != 0) return;
        // Day key: festival 3, day 2 gives 32. It stays unique only while tag is below 10.
        long heute = z.festNummer() * 10L + z.tag();
        for (Villager w : FashionWilli.alle(level)) {
            // Heute schon aufgetreten? Dann nicht noch einmal.
            if (aufDerBuehne(w) || Long.valueOf(heute).equals(w.getAttached(WILLI_TAG))) continue;
            // Nur Willis in der Nähe des Pultes.
            if (w.distanceToSqr(pult.getX() + 0.5, pult.getY(), pult.getZ() + 0.5) > 48.0 * 48.0) continue;
            // The day is marked before the appearance, so each Willi appears at most once per
            // festival day.
            w.setAttached(WILLI_TAG, heute);
            auftreten(level, w, pult, band, jetzt);
            return;
        }
    }

    /** Fashion Willi springt aufs Podium, vom Spieler per Mikrofon gerufen oder von sich aus. */
    private static void auftreten(ServerLevel level, Villager w, BlockPos pult, Band band, long jetzt) {
        Platz platz = williPlatz(level, pult, band);
        w.stopRiding();
        // Ohne KI, solange er auf der Bühne steht.
        w.setNoAi(true);
        AUFTRITTE.put(w.getUUID(), new Auftritt(pult.immutable(), platz,
                jetzt + 2400L));
        w.snapTo(platz.stand().getX() + 0.5, platz.stand().getY(),
                platz.stand().getZ() + 0.5, platz.blick().toYRot(), 0);
        level.playSound(null, platz.stand(), SoundEvents.VILLAGER_CELEBRATE,
                SoundSource.NEUTRAL, 1, 1.2f);
        an(level, pult, Component.translatable(WILLI_KOMMT).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /** Willi verlässt die Bühne und bekommt seine KI zurück. */
    private static void abtreten(ServerLevel level, Villager w, Auftritt a) {
        w.setNoAi(false);
        BlockPos runter = ausgang(level, a.platz());
        w.snapTo(runter.getX() + 0.5, runter.getY(), runter.getZ() + 0.5,
                a.platz().blick().toYRot(), 0);
        an(level, a.pult(), Component.translatable(WILLI_GEHT).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Ein freier Stehplatz drei Blöcke vor dem Posten, einen Block höher bis drei tiefer;
     * findet sich keiner, der Posten selbst.
     */
    static BlockPos ausgang(ServerLevel level, Platz platz) {
        BlockPos vor = platz.stand().relative(platz.blick(), 3);
        // Tries from one block above down to three below; the first spot with two free blocks and
        // a solid floor wins.
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos p = vor.above(dy);
            if (frei(level, p) && frei(level, p.above()) && !frei(level, p.below())) return p;
        }
        return platz.stand();
    }

    private static boolean frei(ServerLevel level, BlockPos p) {
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }

    /** Mikro geklickt: holt den nächsten Fashion Willi in Reichweite auf die Bühne. */
    static void mikrofonGeklickt(ServerLevel level, BlockPos mikro, ServerPlayer spieler) {
        // Nur in der Oberwelt.
        if (level != level.getServer().overworld()) {
            spieler.sendOverlayMessage(Component.translatable(MIKRO_KEINE_MUSIK));
            return;
        }
        // Das nächste Pult im Umkreis des Mikrofons.
        Optional<BlockPos> pult = Feiern.pulte(level).stream()
                .filter(p -> p.distSqr(mikro) <= MIKRO_PULT_ABSTAND * MIKRO_PULT_ABSTAND)
                .min((a, b) -> Double.compare(a.distSqr(mikro), b.distSqr(mikro)));
        if (pult.isEmpty()) {
            spieler.sendOverlayMessage(Component.translatable(MIKRO_KEINE_MUSIK));
            return;
        }
        Villager willi = null;
        for (Villager w : FashionWilli.alle(level)) {
            // Steht schon ein Willi auf der Bühne, kommt kein zweiter.
            if (aufDerBuehne(w)) {
                spieler.sendOverlayMessage(Component.translatable(MIKRO_SCHON));
                return;
            }
            if (w.distanceToSqr(mikro.getX(), mikro.getY(), mikro.getZ()) > WILLI_REICHWEITE * WILLI_REICHWEITE) continue;
            // Among the Willis within 96 blocks of the microphone, the one nearest the player is
            // chosen.
            if (willi == null || w.distanceToSqr(spieler) < willi.distanceToSqr(spieler)) {
                willi = w;
            }
        }
        if (willi == null) {
            spieler.sendOverlayMessage(Component.translatable(MIKRO_KEIN_WILLI));
            return;
        }
        // The band may be created here without musicians, just so williPlatz has a stage scan.
        Band band = BANDS.computeIfAbsent(pult.get(), p -> new Band());
        if (band.gesucht < 0) {
            band.plaetze = plaetze(level, pult.get());
            band.gesucht = level.getGameTime();
        }
        auftreten(level, willi, pult.get(), band, level.getGameTime());
    }
}
