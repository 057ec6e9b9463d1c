/*
 * Keeps one village parade carriage. Before the parade it waits at the route start to be
 * decorated; at the parade start it joins the procession as the royal couple and takes riders; at
 * the goal, on cancellation or at server stop it is removed. The static fields kutsche and bereit
 * hold that carriage and whether it is still waiting, and every path that drops it resets both.
 * The end-of-tick handler runs the waiting phase and steers the moving carriage to its formation
 * slot. Any other carriage loaded into a world is removed one tick later.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenServer;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.kirmes.Schausteller;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.KutscheEntity;
import io.github.galvoto.schuetzenfest.umzug.KutschenGeometrie;
import io.github.galvoto.schuetzenfest.umzug.Kutschenschmuck;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEntities;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;
import io.github.galvoto.schuetzenfest.vereinsfahne.Fahnenfarben;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

public final class DorfKutsche {
    /** Wie oft versucht wird, die Kutsche bereitzustellen (in Ticks). */
    static final int BEREIT_PRUEFEN = 100;
    /** Wie oft Dorfbewohner der bereitstehenden Kutsche ein Schmuckstück anbringen (in Ticks). */
    static final int DORFSCHMUCK_TAKT = 200;
    /** Wie nah ein Dorfbewohner der Kutsche sein muss, damit sie geschmückt wird. */
    static final int SCHMUECK_RADIUS = 24;

    private DorfKutsche() {
    }

    /** Ob die Kutsche vor dem Umzug bereitsteht. */
    private static boolean bereit;

    /** Wie weit Spieler vom Start entfernt sein dürfen, um in die Kutsche zu steigen. */
    public static final int ABHOL_RADIUS = 64;
    /** Wie weit Dorfbewohner vom Start entfernt sein dürfen, um mitzufahren. */
    public static final int MITFAHR_RADIUS = 48;
    /** Nachricht, wenn ein Spieler in die Kutsche steigt. */
    public static final String ABGEHOLT = "meldung.schuetzenfest.kutsche.eingestiegen";

    /** Die aktuelle Dorfkutsche, bereitstehend oder im Zug. */
    private static KutscheEntity kutsche;

    /** Geladene fremde Kutschen, die im nächsten Tick abzubauen sind. */
    private static final List<KutscheEntity> ABHOLEN = new ArrayList<>();

    /** Die aktuelle Kutsche, sofern sie noch lebt. */
    public static Optional<KutscheEntity> kutsche() {
        // Filtering on isAlive means a dead or discarded carriage reads as empty even before tick
        // clears the field.
        return Optional.ofNullable(kutsche).filter(Entity::isAlive);
    }

    /** Beim Start des Umzugs reiht sich die Kutsche als Königspaar ein. */
    private static void gestartet(ServerLevel level, Route route) {
        // The waiting carriage is reused only if it is still alive and in the level the parade
        // starts in. Otherwise abholen removes whatever is left and a fresh one is created.
        KutscheEntity k = bereit && kutsche != null && kutsche.isAlive() && kutsche.level() == level ? kutsche : null;
        // Remembers reuse, because a reused carriage is already in the world and must not be added
        // again.
        boolean schonDa = k != null;
        if (k != null) {
            // The fields are cleared now, and kutsche is set again only once placement succeeds.
            // bereit stays false, so from now on tick moves the carriage.
            kutsche = null;
            bereit = false;
        } else {
            abholen();
            k = UmzugEntities.KUTSCHE.create(level, EntitySpawnReason.EVENT);
        }
        // create can return null; in that case the parade runs without a carriage.
        if (k == null) {
            return;
        }
        // Decoration that players put on is kept. Otherwise auffuellen is applied with the club
        // colours, main colour then second.
        if (!k.vonSpielernGeschmueckt()) {
            int[] f = vereinsfarben();
            k.setzeSchmuck(k.schmuck().auffuellen(f[0], f[1]));
        }
        // Registering with the parade first lets platzFuer return this carriage's slot. If it has
        // none yet, the route start with yaw 0 is used.
        Umzug.anmelden(k.getUUID(), Zugordnung.Zugteil.KOENIGSPAAR, KutschenGeometrie.FAHRZEUG);
        Formation.Ziel ziel = Umzug.platzFuer(k.getUUID())
                .orElse(new Formation.Ziel(route.positionBei(0.0), 0.0f));
        Vec3 p = ziel.position();
        k.snapTo(p.x, p.y, p.z, ziel.yaw(), 0.0f);
        k.setYBodyRot(ziel.yaw());
        // If adding the new entity fails, the parade registration is undone and the fields stay
        // cleared.
        if (!schonDa && !level.addFreshEntity(k)) {
            Umzug.abmelden(k.getUUID());
            return;
        }
        kutsche = k;
        // Riders are gathered around the route start, not around the carriage's slot.
        besetzen(level, k, route.positionBei(0.0));
    }

    /** Setzt Spieler nahe dem Start und danach Dorfbewohner auf die freien Plätze. */
    static void besetzen(ServerLevel level, KutscheEntity k, Vec3 start) {
        // Players go first, so they get their seats before villagers fill the rest. A negative
        // seat from platzFuer skips the player, and only players within 64 blocks of the start who
        // are neither spectating nor sleeping board.
        for (ServerPlayer p : level.players()) {
            int platz = KutscheEntity.platzFuer(p);
            if (platz >= 0 && !p.isSpectator() && !p.isSleeping()
                    && p.position().distanceTo(start) <= ABHOL_RADIUS && k.einsteigen(p, platz)) {
                p.sendSystemMessage(
                        Component.translatable(ABGEHOLT).withStyle(ChatFormatting.GOLD));
            }
        }
        // Villagers within 48 blocks of the start who have no other role are taken in the order
        // sammeln returns them.
        List<Villager> mitfahrer = DorfUmzug.sammeln(level, BlockPos.containing(start), start).stream()
                .filter(v -> v.position().distanceTo(start) <= MITFAHR_RADIUS)
                // Wer marschiert, Präsident ist, Dienst hat, Schausteller oder Festgast ist, fährt nicht mit.
                .filter(v -> !DorfUmzug.marschiert(v) && !Praesident.ist(v) && !Dienst.imDienst(v)
                        && !Schausteller.ist(v) && !Festbesuch.istGast(v))
                .toList();
        int i = 0;
        // Seats 0 to 4 are tried in turn, and i moves on only when a villager actually boards, so
        // one who is refused tries the next seat. Example: with seats 0 and 1 taken by players and
        // two villagers, seats 2 and 3 get them and the loop ends at seat 4.
        for (int platz : new int[] {0, 1, 2, 3, 4}) {
            if (i >= mitfahrer.size()) {
                return;
            }
            if (k.frei(platz) && k.einsteigen(mitfahrer.get(i), platz)) {
                i++;
            }
        }
    }

    /** Die Vereinsfarben als DyeColor-Ids: (Hauptfarbe, Zweitfarbe). */
    static int[] vereinsfarben() {
        Vereinsfarben v = VereinsfarbenServer.aktuell();
        String[] paar = Fahnenfarben.paar(v.hauptfarbe(), v.zweitfarbe());
        // byName falls back to green or white when the name from Fahnenfarben is not a dye name.
        // getId turns the colour into its numeric id.
        return new int[] {
                DyeColor.byName(paar[0], DyeColor.GREEN).getId(),
                DyeColor.byName(paar[1], DyeColor.WHITE).getId()
        };
    }

    /**
     * Empty once the carriage has joined the parade, because bereit is then false even though
     * kutsche() is present.
     */
    public static Optional<KutscheEntity> bereitstehend() {
        return bereit ? kutsche() : Optional.empty();
    }

    /** Stellt die Kutsche am Anfang der Route bereit, damit sie vor dem Umzug geschmückt werden kann. */
    public static Optional<KutscheEntity> bereitstellen(ServerLevel level, Route route) {
        // While a live carriage exists, no second one is spawned; during the parade this returns
        // empty.
        if (kutsche != null && kutsche.isAlive()) {
            return bereitstehend();
        }
        Vec3 start = route.positionBei(0.0);
        // Nothing is spawned into an unloaded chunk. bereitTick retries every BEREIT_PRUEFEN
        // ticks.
        if (!level.isLoaded(BlockPos.containing(start))) {
            return Optional.empty();
        }
        KutscheEntity k = UmzugEntities.KUTSCHE.create(level, EntitySpawnReason.EVENT);
        if (k == null) {
            return Optional.empty();
        }
        Vec3 r = route.richtungBei(0.0);
        // Turns the route direction into a yaw. A direction of (0, 0, 1) gives atan2(0, 1) = 0
        // degrees, and (1, 0, 0) gives atan2(-1, 0) = -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-r.x, r.z));
        k.snapTo(start.x, start.y, start.z, yaw, 0.0f);
        k.setYBodyRot(yaw);
        // Set before addFreshEntity so that the ENTITY_LOAD listener in register, which queues
        // every carriage other than the current one, does not queue this one. Both fields are
        // reset if adding fails.
        kutsche = k;
        bereit = true;
        if (!level.addFreshEntity(k)) {
            kutsche = null;
            bereit = false;
            return Optional.empty();
        }
        return Optional.of(k);
    }

    private static void bereitTick(MinecraftServer server) {
        if (Umzug.laeuft()) {
            // Während des Umzugs wird nichts bereitgestellt.
            return;
        }
        // soll follows Kutschenschmuck's verdict on the current festival state. When it turns
        // false while a carriage waits, the carriage is removed.
        boolean soll = Kutschenschmuck.bereitZumSchmuecken(Festablauf.lesen(server));
        if (bereit && !soll) {
            bereit = false;
            abholen();
            return;
        }
        if (!soll) {
            return;
        }
        // A spawn is tried only while no carriage is known, and only on every 100th tick. It is
        // placed in the overworld along the planned route, and no route means no attempt.
        if (kutsche == null && server.getTickCount() % BEREIT_PRUEFEN == 0) {
            ServerLevel level = server.overworld();
            Umzug.routePlanen(level).route().ifPresent(route -> bereitstellen(level, route));
        }
        KutscheEntity k = kutsche;
        // Every 200th tick, as long as players have not decorated it, one more piece in the club
        // colours is added if a villager is within 24 blocks of the carriage's box. An empty
        // result from naechstesDorfstueck leaves the decoration unchanged.
        if (bereit && k != null && !k.vonSpielernGeschmueckt() && server.getTickCount() % DORFSCHMUCK_TAKT == 0
                && k.level() instanceof ServerLevel level) {
            // Nur Dorfbewohner in der Nähe schmücken die Kutsche.
            if (level.getEntitiesOfClass(Villager.class, k.getBoundingBox().inflate(SCHMUECK_RADIUS)).isEmpty()) {
                return;
            }
            int[] f = vereinsfarben();
            k.schmuck().naechstesDorfstueck(f[0], f[1]).ifPresent(k::setzeSchmuck);
        }
    }

    /**
     * Runs at the end of every server tick.
     */
    private static void tick(MinecraftServer server) {
        bereitTick(server);
        if (!ABHOLEN.isEmpty()) {
            // Queued carriages are removed unless they were discarded already or have since become
            // the current carriage, as happens when gestartet adds a new one and only then assigns
            // it.
            for (KutscheEntity k : List.copyOf(ABHOLEN)) {
                if (!k.isRemoved() && k != kutsche) {
                    wegfahren(k);
                }
            }
            ABHOLEN.clear();
        }
        KutscheEntity k = kutsche;
        if (k == null) {
            return;
        }
        // A carriage that died or was removed elsewhere is dropped from the parade and forgotten,
        // so the next waiting phase can spawn a fresh one.
        if (k.isRemoved() || !k.isAlive()) {
            Umzug.abmelden(k.getUUID());
            kutsche = null;
            bereit = false;
            return;
        }
        if (bereit) {
            // Die bereitstehende Kutsche bleibt stehen.
            return;
        }
        // During the parade the carriage is moved toward its slot each tick. Without a slot, this
        // tick does not move it.
        Umzug.platzFuer(k.getUUID()).ifPresent(ziel -> DorfUmzug.bewegen(k, ziel));
    }

    /** Meldet die aktuelle Kutsche ab und räumt sie weg. */
    static void abholen() {
        // Both fields are cleared before removal, so the carriage is no longer current when it is
        // discarded.
        KutscheEntity k = kutsche;
        kutsche = null;
        bereit = false;
        if (k != null) {
            Umzug.abmelden(k.getUUID());
            if (!k.isRemoved()) {
                wegfahren(k);
            }
        }
    }

    private static void wegfahren(KutscheEntity k) {
        // Mitfahrer erst absetzen, dann die Kutsche entfernen.
        k.ejectPassengers();
        k.discard();
    }

    public static void register() {
        UmzugEvents.START.register(DorfKutsche::gestartet);
        // Reaching the goal and cancellation both remove the carriage. At server stop the removal
        // queue is emptied as well.
        UmzugEvents.ZIEL.register((level, position) -> abholen());
        UmzugEvents.ABGEBROCHEN.register(server -> abholen());
        ServerTickEvents.END_SERVER_TICK.register(DorfKutsche::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            abholen();
            ABHOLEN.clear();
        });
        // Carriages loaded from saved chunks or spawned by other code are queued, not discarded
        // here. tick removes them at the end of the next server tick.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof KutscheEntity k && k != kutsche) {
                ABHOLEN.add(k);
            }
        });
    }
}
