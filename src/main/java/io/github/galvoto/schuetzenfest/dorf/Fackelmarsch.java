package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.FackelstaenderBlock;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.Zapfenstreich;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.MarkerArt;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;
import io.github.galvoto.schuetzenfest.umzug.Wegsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Der <b>Fackelmarsch</b> in der Phase {@link FestPhase#ZAPFENSTREICH}.
 *
 * <p>Beginnt die Phase und gibt es ein Ausrichterdorf, marschiert der Umzug
 * die geplante Route <b>rueckwaerts</b> ({@link #rueckwaerts}) mit Fackeln.
 * Am Ziel stellen sich die Bewohner an der Mitte auf ({@link #aufstellen}),
 * ein {@link FackelstaenderBlock Fackelstaender} wird gesetzt
 * ({@link #fackelstaenderSetzen}) und der {@link Zapfenstreich} setzt ein.
 * Ist die Musik vorbei, werden alle freigegeben und der Festabschnitt endet.
 */
public final class Fackelmarsch {

    private Fackelmarsch() {}

    /** Ticks zwischen Phasenbeginn und Losmarsch. */
    static final int VERZOEGERUNG = 2;

    /** Tiefe der Mitte hinter dem Marktplatz. */
    static final int MITTE_TIEFE = 16;

    /** Tag der im Zapfenstreich stehenden Bewohner. */
    public static final String TAG = "schuetzenfest_zapfenstreich";

    /** Ansage beim Losmarsch. */
    public static final String ANSAGE_MARSCH =
            "dorf.schuetzenfest.fackelmarsch.ansage";

    /** Ansage bei der Aufstellung in der Runde. */
    public static final String ANSAGE_AUFSTELLUNG =
            "dorf.schuetzenfest.fackelmarsch.aufstellung";

    /** Der Fackelmarsch in seinen Stufen. */
    enum Stand { NICHTS, GEPLANT, MARSCH, ANKUNFT, STEHT }

    /**
     * State is static and held only in memory; it is not saved with the world.
     */
    private static Stand stand = Stand.NICHTS;
    private static int startBei;
    private static boolean musikGestartet;

    /** Die stehenden Bewohner und die Ziele, an denen sie gehalten werden. */
    private static final Map<UUID, Villager> STEHEN = new LinkedHashMap<>();
    private static final Map<UUID, Formation.Ziel> ZIELE = new LinkedHashMap<>();

    /** Nur mit einem Ausrichterdorf uebernimmt der Fackelmarsch. */
    public static boolean uebernimmt(MinecraftServer server) {
        return Schuetzendorf.lesen(server).ausrichterDorf().isPresent();
    }

    /** Steht der Villager gerade im Fackelmarsch? Fuer den Unsterblichkeits-Guard. */
    public static boolean steht(Villager v) {
        return STEHEN.containsKey(v.getUUID());
    }

    /** Der aktuelle Stand. */
    static Stand stand() {
        return stand;
    }

    /** Die Stelle der Aufstellung und die Richtung, zu der sie offen steht. */
    record Mitte(Vec3 wo, Direction offen) {}

    /**
     * Die Mitte, in die der Verband marschiert: zuerst der Zapfenstreich-Ort
     * aus dem {@link Umzugsplan#zapfenstreich() Umzugsplan}, sonst ein Punkt
     * hinter dem Marktplatz, sonst das Dorfzentrum.
     */
    static Mitte mitteIn(MinecraftServer server, Dorf dorf) {
        ServerLevel level = server.overworld();
        // The plan is always present; only its zapfenstreich place decides whether the fallback is
        // used.
        Optional<Umzugsplan> plan =
                Optional.of(Umzugsplaene.plan(server, dorf.zentrum()));
        Optional<Mitte> eigene = plan.flatMap(Umzugsplan::zapfenstreich)
                .map(ort -> new Mitte(new Vec3(ort.x() + 0.5,
                        level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                ort.x(), ort.z()),
                        ort.z() + 0.5), Direction.fromYRot(ort.blick())));
        if (eigene.isPresent()) return eigene.get();

        // Ohne eigenen Ort: hinter dem Marktplatz, mit dem Blick zurueck auf ihn;
        // ohne Marktplatz das Dorfzentrum mit Blick nach Sueden.
        return dorf.marktplatz().map(markt -> {
                    BlockPos p = markt.weltpunkt(17, MITTE_TIEFE);
                    return new Mitte(Vec3.atBottomCenterOf(p),
                            markt.blick().getOpposite());
                })
                .orElseGet(() -> {
                    BlockPos z = dorf.zentrum();
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            z.getX(), z.getZ());
                    return new Mitte(new Vec3(z.getX() + 0.5, y, z.getZ() + 0.5),
                            Direction.SOUTH);
                });
    }

    /**
     * Dreht einen Weg um: Start wird Ziel, das Ziel wird Start — die Marker
     * werden neu vergeben.
     */
    public static Route rueckwaerts(Route route) {
        // The copy keeps the caller's list untouched. For example, A, B, C becomes C (START), B
        // (WEG), A (ZIEL). A single point gets only START, and an empty route stays empty.
        List<Wegpunkt> punkte = new ArrayList<>(route.punkte()).reversed();
        List<Wegpunkt> neu = new ArrayList<>();
        for (int i = 0; i < punkte.size(); i++) {
            MarkerArt art = i == 0 ? MarkerArt.START
                    : i == punkte.size() - 1 ? MarkerArt.ZIEL : MarkerArt.WEG;
            neu.add(new Wegpunkt(punkte.get(i).pos(), art));
        }
        return new Route(neu);
    }

    private static void zustandGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        // Ending is handled before beginning, so one state change can end an old run and plan a
        // new one. The procession is aborted only while this class drives it (MARSCH).
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.ZAPFENSTREICH) || !nachher.aktiv()) {
            if (stand == Stand.MARSCH && Umzug.laeuft()) Umzug.abbrechen(server);
            beenden();
        }
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.ZAPFENSTREICH) && uebernimmt(server)) {
            // beenden() first clears villagers left standing from an earlier run before a new one
            // is planned.
            beenden();
            stand = Stand.GEPLANT;
            startBei = server.getTickCount() + VERZOEGERUNG;
        }
    }

    private static void tick(MinecraftServer server) {
        switch (stand) {
            // Starts VERZOEGERUNG ticks (2) after the phase begins.
            case GEPLANT -> { if (server.getTickCount() >= startBei) losmarschieren(server); }
            case ANKUNFT -> aufstellen(server);
            case STEHT -> stehen(server);
            default -> { }
        }
    }

    /**
     * Startet den Marsch auf der umgekehrten Route, noch ohne Musik: die
     * setzt erst in {@link #aufstellen} ein.
     */
    private static void losmarschieren(MinecraftServer server) {
        ServerLevel level = server.overworld();
        Optional<Route> route = Umzug.routePlanen(level).route();
        if (route.isEmpty()) {
            // Without a route there is no march. The next tick goes straight to aufstellen.
            stand = Stand.ANKUNFT; // Keine Route — direkt zur Aufstellung.
            return;
        }
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_MARSCH).withStyle(ChatFormatting.GOLD), false);
        stand = Stand.MARSCH;

        // Der Umzug wird mit Fackeln gestartet.
        DorfUmzug.fackeln = true;
        // The flag is read while the march is started and reset in finally, so a failing start
        // cannot leave torches switched on for a later procession.
        try {
            Umzug.starten(level, Wegsuche.verfeinern(new WeltGelaende(level), rueckwaerts(route.get())));
        } finally {
            DorfUmzug.fackeln = false;
        }
    }

    /**
     * Alle Marschierer stehen an der Mitte — ab in die Reihen.
     *
     * <p>Erst hier setzt der {@link Zapfenstreich} ein, an der Mitte der
     * Aufstellung.
     */
    static void aufstellen(MinecraftServer server) {
        // Clears entries from any earlier line-up before new ones are added.
        freigeben();
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).ausrichterDorf();
        if (dorf.isEmpty()) {
            stand = Stand.NICHTS;
            // The stage goes back to NICHTS without musikGestartet, so this class never completes
            // the section in this case.
            Zapfenstreich.starten(server); // Ohne Ausrichterdorf: Zapfenstreich ohne Aufstellung.
            return;
        }
        ServerLevel level = server.overworld();
        Mitte mitte = mitteIn(server, dorf.get());

        // Bis zu drei Praesidenten bilden den Vorstand, alle anderen werden verteilt.
        List<Villager> vorstand = new ArrayList<>();
        List<Villager> uebrige = new ArrayList<>();
        for (Villager v : Festteilnehmer.bewohner(level, dorf.get(),
                160, mitte.wo())) {
            // The first three presidents in the order returned become the board; any further
            // presidents are placed like everyone else.
            if (Praesident.ist(v) && vorstand.size() < 3) vorstand.add(v);
            else uebrige.add(v);
        }

        Map<Villager, Zugordnung.Zugteil> teile = new LinkedHashMap<>();
        vorstand.forEach(v -> teile.put(v, Zugordnung.Zugteil.VORSTAND));
        List<Zugordnung.Zugteil> verteilung = Gliederungen.zugteile(uebrige);
        Map<Zugordnung.Zugteil, Integer> zaehler = new EnumMap<>(Zugordnung.Zugteil.class);
        Set<Villager> dirigenten = new HashSet<>();

        // The same finally rule as when marching: torch equipment applies only to stacks created
        // inside this block.
        DorfUmzug.fackeln = true; // Ausruestung mit Fackeln.
        try {
            for (int i = 0; i < uebrige.size(); i++) {
                Villager v = uebrige.get(i);
                // Relies on zugteile returning one part per villager in uebrige, in the same
                // order.
                Zugordnung.Zugteil teil = verteilung.get(i);
                // merge returns the new count, so the index is zero-based within each part: the
                // first villager of a part gets 0, the second 1.
                int index = zaehler.merge(teil, 1, Integer::sum) - 1;
                Zugverteilung.Ausruestung ausruestung = Zugverteilung.zapfenstreich(teil, index);
                v.setItemSlot(EquipmentSlot.MAINHAND, DorfUmzug.ausruestungsStack(v, ausruestung));
                if (ausruestung.stab() == Zugverteilung.Stab.DIRIGENT) dirigenten.add(v);
                teile.put(v, teil);
            }
        } finally {
            DorfUmzug.fackeln = false;
        }

        ZapfenstreichAufstellung.aufstellen(teile, dirigenten).forEach((v, stelle) -> {
            v.addTag(TAG);
            // AI is off while standing; the position is held each tick by DorfUmzug.bewegen in
            // stehen.
            v.setNoAi(true);
            v.getNavigation().stop();
            v.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            STEHEN.put(v.getUUID(), v);
            ZIELE.put(v.getUUID(),
                    ZapfenstreichAufstellung.ziel(mitte.wo(), mitte.offen(), stelle));
        });
        fackelstaenderSetzen(level, mitte.wo());
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_AUFSTELLUNG).withStyle(ChatFormatting.GOLD), false);

        // Die Musik setzt an der Mitte der Aufstellung ein.
        Zapfenstreich.starten(server, Optional.of(mitte.wo()));
        musikGestartet = true;
        stand = Stand.STEHT;
    }

    /**
     * Setzt einen {@link FackelstaenderBlock#VORUEBERGEHEND voruebergehenden}
     * Fackelstaender an der Mitte — nur auf
     * {@link BlockState#canBeReplaced() ersetzbarem Boden} mit Luft darueber.
     * Ohne passenden Platz wird nichts gesetzt.
     */
    static Optional<BlockPos> fackelstaenderSetzen(ServerLevel level, Vec3 wo) {
        BlockPos p = BlockPos.containing(wo.x,
                level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.floor(wo.x), Mth.floor(wo.z)), wo.z);
        // The heightmap gives the first position above the surface. It must be loaded and
        // replaceable, with air above, or nothing is placed.
        if (level.isLoaded(p) && level.getBlockState(p).canBeReplaced()
                && level.getBlockState(p.above()).isAir()) {
            BlockState staender = FestabendBloecke.FACKELSTAENDER.defaultBlockState()
                    .setValue(FackelstaenderBlock.VORUEBERGEHEND, true);
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(p, staender, 3);
            return Optional.of(p);
        }
        return Optional.empty();
    }

    /** Haelt die Stehenden an ihrem Ziel; Tote und Entfernte fallen heraus. */
    private static void stehen(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Villager>> it = STEHEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Villager> eintrag = it.next();
            Villager v = eintrag.getValue();
            // Dead or removed villagers are dropped from both maps, so STEHEN and ZIELE keep the
            // same keys.
            if (v.isRemoved() || !v.isAlive()) {
                it.remove();
                ZIELE.remove(eintrag.getKey());
                continue;
            }
            Formation.Ziel ziel = ZIELE.get(eintrag.getKey());
            if (ziel != null) DorfUmzug.bewegen(v, ziel);
        }

        // Ist die Musik vorbei: freigeben und den Festabschnitt abschliessen.
        if (musikGestartet && !Zapfenstreich.zapfenstreichSpielt()) {
            freigeben();
            stand = Stand.NICHTS;
            musikGestartet = false;
            // Completes the section only if the phase is still running, so a phase that has
            // already moved on is not advanced twice.
            if (Festablauf.lesen(server).laeuft(FestPhase.ZAPFENSTREICH)) {
                Festuhr.abschnittFertig(server);
            }
        }
    }

    private static void freigeben(Villager v) {
        STEHEN.remove(v.getUUID());
        ZIELE.remove(v.getUUID());
        v.removeTag(TAG);
        // Only festival equipment is taken back; any other item in the main hand stays.
        if (DorfUmzug.istAusruestung(v.getMainHandItem())) {
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        v.setNoAi(false);
    }

    static void freigeben() {
        // A copy is needed because freigeben(v) removes entries from STEHEN during the loop.
        // Removed villagers are only dropped from the map; their tag and AI are left unchanged.
        for (Villager v : List.copyOf(STEHEN.values())) {
            if (v.isRemoved()) { STEHEN.remove(v.getUUID()); continue; }
            freigeben(v);
        }
        ZIELE.clear();
    }

    static void beenden() {
        freigeben();
        stand = Stand.NICHTS;
        musikGestartet = false;
    }

    /** Registriert alle Verdrahtungen. */
    public static void register() {
        FestEvents.ZUSTAND_GEAENDERT.register(Fackelmarsch::zustandGeaendert);
        ServerTickEvents.END_SERVER_TICK.register(Fackelmarsch::tick);
        // Only a march driven by this class advances. Events from other processions are ignored in
        // every other stage.
        UmzugEvents.ZIEL.register((level, position) ->
                { if (stand == Stand.MARSCH) stand = Stand.ANKUNFT; });
        UmzugEvents.ABGEBROCHEN.register(server ->
                { if (stand == Stand.MARSCH) stand = Stand.NICHTS; });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> beenden());
        // Beim Laden: Bewohner mit liegengebliebenem Tag, die nicht mehr stehen, freigeben.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // removeTag is true only if the tag was present, so only tagged villagers that are not
            // in STEHEN are released. This covers a restart, because STEHEN lives only in memory.
            if (entity instanceof Villager v && !steht(v) && v.removeTag(TAG)) freigeben(v);
        });
        // Stehende Bewohner nehmen keinen Schaden.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, quelle, menge) ->
                !(entity instanceof Villager v && steht(v)));
    }
}
