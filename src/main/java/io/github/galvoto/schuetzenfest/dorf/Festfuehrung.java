package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.anzeige.Festfuehrer;
import io.github.galvoto.schuetzenfest.anzeige.FestfuehrerAnzeige;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festplan;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.Level;

/**
 * Die Server-Seite der Festführung.
 *
 * <p>Alle {@link #TAKT} Ticks wird für jeden Spieler in Reichweite des ausrichtenden Dorfes eine
 * {@link FestfuehrerAnzeige} berechnet und gesendet, sobald sie sich ändert.</p>
 *
 * <p>Ohne Mod beim Spieler bekommt die Übertragung keinen Empfänger. Dann erscheint dieselbe
 * Zeile in einer Bossleiste.</p>
 *
 * <p>Außerdem bekommt jeder Spieler in Reichweite einmal je Fest das Programmheft, solange das
 * Fest läuft.</p>
 */
public final class Festfuehrung {

    /** Wie oft die Anzeige frisch gesetzt wird. Ticks. */
    public static final int TAKT = 10;

    /** Letzte gesendete Anzeige je Spieler – wird nur dann neu geschickt, wenn sie sich ändert. */
    private static final Map<UUID, Optional<FestfuehrerAnzeige>> GESENDET = new HashMap<>();
    /**Bossleisten für Spieler ohne den Mod (keine Übertragung möglich). */
    private static final Map<UUID, ServerBossEvent> LEISTEN = new HashMap<>();
    /** Wem im laufenden Fest schon ein Heft gegeben wurde – bei Festwechsel geleert. */
    private static final Set<UUID> HEFT_BEKOMMEN = new HashSet<>();
    /**
     * -1 makes the first tick adopt the current fest number and clear the set, unless festNummer
     * is itself -1.
     */
    private static int heftFest = -1;

    private Festfuehrung() {}

    /**
     * Registriert den Sendekanal und die Takte.
     * <p>Beim Abmelden eines Spielers werden seine gesendete Anzeige und seine Bossleiste vergessen.</p>
     */
    public static void register() {
        // The payload type must be registered before any send; canSend below only reports true for
        // clients that announced this channel.
        PayloadTypeRegistry.clientboundPlay()
                .register(FestfuehrerAnzeige.Payload.TYPE, FestfuehrerAnzeige.Payload.CODEC);

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on every TAKT-th server tick only, e.g. ticks 0, 10, 20.
            if (server.getTickCount() % TAKT == 0) tick(server);
        });
        // Both maps are keyed by UUID and would otherwise keep entries for players who left.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            GESENDET.remove(handler.player.getUUID());
            // removeAllPlayers detaches the bar before its last reference is dropped.
            ServerBossEvent leiste = LEISTEN.remove(handler.player.getUUID());
            if (leiste != null) leiste.removeAllPlayers();
        });
    }

    private static void tick(MinecraftServer server) {
        Festzustand z = Festablauf.lesen(server);
        Optional<Dorf> dorf = z.aktiv()
                ? Schuetzendorf.ausrichter(server).flatMap(zz -> Schuetzendorf.lesen(server).dorfBei(zz))
                : Optional.empty();

        // A changed fest number starts a new round, so each player can get one more Heft.
        if (z.festNummer() != heftFest) {   // ein neues Fest – jedem ein neues Heft
            heftFest = z.festNummer();
            HEFT_BEKOMMEN.clear();
        }

        // Gathering point and count depend only on the village, so they are computed once per
        // tick, not per player.
        Optional<net.minecraft.world.phys.Vec3> ziel = dorf
                .flatMap(d -> sammelpunkt(server, d, Festfuehrer.sammelpunkt(z.phase())));
        Optional<FestfuehrerAnzeige.Zaehlung> zaehlung = dorf.isPresent()
                ? Spielerplaetze.zaehlung(server) : Optional.empty();

        for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
            // A player's own place wins over the general point via platz.or(ziel), and flags the
            // display as an own place.
            Optional<net.minecraft.world.phys.Vec3> platz = eigenerPlatz(z.phase(), spieler);
            Optional<FestfuehrerAnzeige> neu = dorf
                    .filter(d -> inReichweite(spieler, d))
                    .map(d -> {
                        // Only the president also receives the head count.
                        boolean praesident = Praesidentenamt.darfSteuern(server, spieler, d.zentrum());
                        return anzeige(server, z, d, praesident, platz.or(() -> ziel), platz.isPresent(),
                                praesident ? zaehlung : Optional.empty());
                    });
            // HEFT_BEKOMMEN.add is checked last; with short-circuiting it marks a player only when
            // the Heft is actually given. It returns false for a repeat, so there is one Heft per
            // player per fest.
            if (neu.isPresent() && z.status() == Festzustand.Status.LAEUFT && HEFT_BEKOMMEN.add(spieler.getUUID())) {
                Programmheft.geben(spieler);
            }
            // Outside range, or with no active fest, the decoration display fills in; it may still
            // be empty.
            if (neu.isEmpty()) neu = Schmuecken.anzeige(server, spieler);
            senden(spieler, neu);
        }
    }

    /** Ein Dorf ist nur in der Oberwelt und in seiner Nähe sichtbar. */
    static boolean inReichweite(ServerPlayer spieler, Dorf dorf) {
        return spieler.level().dimension() == Level.OVERWORLD
                && dorf.umfasst(spieler.blockPosition(), 512);
    }

    /**
     * Eigener Auftrag des Spielers – hat Vorrang vor dem allgemeinen Sammelpunkt.
     * Antretender dem Markt, Ziehender der Formation, wer anderes tut, keinen.
     */
    static Optional<net.minecraft.world.phys.Vec3> eigenerPlatz(FestPhase phase, ServerPlayer spieler) {
        return switch (phase) {
            case ANTRETEN_MARKT -> AntretenAmMarkt.platzVon(spieler.getUUID())
                    .map(io.github.galvoto.schuetzenfest.umzug.Formation.Ziel::position);
            case UMZUG -> io.github.galvoto.schuetzenfest.umzug.Umzug.istAngemeldet(spieler.getUUID())
                    ? io.github.galvoto.schuetzenfest.umzug.Umzug.platzFuer(spieler.getUUID())
                            .map(io.github.galvoto.schuetzenfest.umzug.Formation.Ziel::position)
                    : Optional.empty();
            default -> Optional.empty();
        };
    }

    /** Die Anzeige ohne eigenen Platz und ohne Zählung. */
    public static FestfuehrerAnzeige anzeige(
            MinecraftServer server, Festzustand z, Dorf dorf, boolean praesident,
            Optional<net.minecraft.world.phys.Vec3> ziel) {
        return anzeige(server, z, dorf, praesident, ziel, false, Optional.empty());
    }

    public static FestfuehrerAnzeige anzeige(
            MinecraftServer server, Festzustand z, Dorf dorf, boolean praesident,
            Optional<net.minecraft.world.phys.Vec3> ziel, boolean eigenerPlatz,
            Optional<FestfuehrerAnzeige.Zaehlung> zaehlung) {
        // PAUSIERT takes precedence over WARTET, which takes precedence over LAEUFT.
        FestfuehrerAnzeige.Lage lage = z.status() == Festzustand.Status.PAUSIERT
                ? FestfuehrerAnzeige.Lage.PAUSIERT
                : Festuhr.fertig(server)
                        ? FestfuehrerAnzeige.Lage.WARTET
                        : FestfuehrerAnzeige.Lage.LAEUFT;
        Optional<FestPhase> naechste = Festuhr.naechster(z).map(Festplan.Schritt::phase);
        // Ein Ziel gibt es nur, solange das Fest läuft.
        Optional<FestfuehrerAnzeige.Ziel> punkt = lage == FestfuehrerAnzeige.Lage.LAEUFT
                ? ziel.map(v -> new FestfuehrerAnzeige.Ziel(v.x, v.z)) : Optional.empty();
        // The own-place flag is set only when a point is actually shown, so never outside LAEUFT.
        return new FestfuehrerAnzeige(lage, z.phase(), naechste, praesident,
                punkt, DorfFarben.von(dorf).hauptfarbe(), eigenerPlatz && punkt.isPresent(), zaehlung);
    }

    /** Schickt nur, was sich geändert hat – über die Leitung, oder über die Bossleiste. */
    private static void senden(ServerPlayer spieler, Optional<FestfuehrerAnzeige> neu) {
        UUID id = spieler.getUUID();
        if (ServerPlayNetworking.canSend(spieler, FestfuehrerAnzeige.Payload.TYPE)) {
            // GESENDET.get gives null for a player not sent to yet; no Optional equals null, so
            // the first value always goes out, even an empty one.
            if (!neu.equals(GESENDET.get(id))) {
                GESENDET.put(id, neu);
                ServerPlayNetworking.send(spieler, new FestfuehrerAnzeige.Payload(neu));
            }
            return;
        }
        // Kein Mod beim Spieler: dieselbe Zeile über die Bossleiste.
        ServerBossEvent leiste = LEISTEN.get(id);
        // An empty display removes the bar instead of showing a blank one.
        if (neu.isEmpty()) {
            if (leiste != null) {
                leiste.removeAllPlayers();
                LEISTEN.remove(id);
            }
            return;
        }
        FestfuehrerAnzeige a = neu.get();
        // The line depends on the player's position and yaw, so the bar is renamed every TAKT even
        // when the display is unchanged.
        Component zeile = a.zeile(spieler.getX(), spieler.getZ(), spieler.getYRot());
        if (leiste == null) {
            leiste = new ServerBossEvent(UUID.randomUUID(), zeile,
                    BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
            leiste.addPlayer(spieler);
            LEISTEN.put(id, leiste);
        }
        leiste.setName(zeile);
        // The bar stays full; it only carries the text.
        leiste.setProgress(1.0F);
    }

    /**
     * Wohin die Phase die Spieler führt.
     * <p>Fehlt der Ort, bleibt der Tisch des Dorfes.</p>
     */
    public static Optional<net.minecraft.world.phys.Vec3> sammelpunkt(
            MinecraftServer server, Dorf dorf, Festfuehrer.Sammelpunkt art) {
        net.minecraft.world.phys.Vec3 tisch =
                net.minecraft.world.phys.Vec3.atBottomCenterOf(dorf.tisch());
        // Without a festival tent stand, the front edge of the festival meadow is used; without a
        // meadow, zelt stays empty.
        Optional<net.minecraft.world.phys.Vec3> zelt = stand(server, dorf, Festwiesenplan.Stand.FESTZELT)
                .or(() -> dorf.festwiese().map(w -> net.minecraft.world.phys.Vec3.atBottomCenterOf(w.vorderkante())));
        Optional<net.minecraft.world.phys.Vec3> ort = switch (art) {
            case BUERGERHALLE -> Optional.of(tisch);
            case FESTZELT -> zelt;
            case SCHIESSSTAND -> stand(server, dorf, Festwiesenplan.Stand.SCHIESSSTAND).or(() -> zelt);
            case PARADEPLATZ -> DorfParade
                    .paradeplatz(server).map(Paradeplatz::tribuenePunkt)
                    .or(() -> zelt);
            case MARKT -> Optional.of(AntretenAmMarkt.frontIn(server, dorf).mitte());
            case ZUGSPITZE -> io.github.galvoto.schuetzenfest.umzug.Umzug.zugspitze()
                    .or(() -> Optional.of(AntretenAmMarkt.frontIn(server, dorf).mitte()));
            case ZAPFENSTREICH -> Umzugsplaene
                    .zapfenstreichOrt(server).or(() -> zelt);
        };
        // Every empty case falls back to the table, so the result is never empty.
        return ort.or(() -> Optional.of(tisch));
    }

    /** Die Mitte eines Standes auf der Festwiese des Dorfes, oder nichts, wenn er fehlt. */
    static Optional<net.minecraft.world.phys.Vec3> stand(
            MinecraftServer server, Dorf dorf, Festwiesenplan.Stand stand) {
        return Festaufbau.baustelle(server, dorf.zentrum()).flatMap(b ->
                b.layout().platz(stand).map(s -> {
                    io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan.Rechteck r = s.flaeche();
                    net.minecraft.core.BlockPos p = io.github.galvoto.schuetzenfest.festaufbau.Festaufbau.welt(b,
                            (r.xVon() + r.xBis()) / 2, 0, (r.zVon() + r.zBis()) / 2);
                    return net.minecraft.world.phys.Vec3.atBottomCenterOf(p);
                }));
    }
}
