package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Sicherheitsdienst des Festplatzes: er geht dazwischen, wenn ein Schützling
 * angegriffen wird, und setzt Störer vor die Tür.
 */
public final class Security {

    /** Alle so viele Ticks wird das Hausverbot durchgesetzt. */
    static final int TAKT = 40;

    /** So viele Ticks wird derselbe Störer nicht erneut angegangen. */
    static final int SPERRE = 40;

    /** Übersetzungsschlüssel der Meldung beim Rauswurf. */
    public static final String MELDUNG_RAUSWURF = "meldung.schuetzenfest.security.rauswurf";

    /** Übersetzungsschlüssel der Meldung bei Hausverbot. */
    public static final String MELDUNG_HAUSVERBOT = "meldung.schuetzenfest.security.hausverbot";

    /**
     * Wird bei jedem Rauswurf ausgelöst, der kein reines Durchsetzen eines Hausverbots ist.
     */
    public static final Event<Vorfall> VORFALL = EventFactory.createArrayBacked(
        Vorfall.class,
        hoerer -> (server, stoerer, grund) -> {
            // Listeners run in registration order, and every one of them sees every incident.
            for (Vorfall h : hoerer) h.vorfall(server, stoerer, grund);
        });

    /** Hörer für einen Vorfall mit einem Störer. */
    @FunctionalInterface
    public interface Vorfall {

        void vorfall(net.minecraft.server.level.ServerLevel server,
                     net.minecraft.world.entity.LivingEntity stoerer, Grund grund);
    }

    /**
     * Warum ein Störer rausfliegt.
     *
     * <p>Landet im Hausverbot und in der Meldung an den Spieler.</p>
     */
    public enum Grund {

        /**
         * HAUSVERBOT means an existing ban is being enforced: rauswerfen then issues no new ban
         * and fires no VORFALL.
         */
        SCHLAEGEREI, ZECHPRELLEREI, HAUSVERBOT, SONSTIGES;

        public String schluessel() {
            // Locale.ROOT keeps the key independent of the server's locale. For example,
            // SCHLAEGEREI becomes "meldung.schuetzenfest.security.grund.schlaegerei".
            return "meldung.schuetzenfest.security.grund." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** So weit wird nach dem nächsten Sicherheitsdienst gesucht. */
    public static final double REICHWEITE = 24.0;

    /**
     * Höchstens so viel Schaden teilt der Security Spielern und Dorfbewohnern aus –
     * und nie mehr, als ihnen ein halbes Herz übrig lässt.
     */
    static final float HIEB = 6.0F;

    /** Schaden gegen alle anderen Störer. */
    static final float HIEB_MONSTER = 15.0F;

    /** Ticks zwischen Hieb und Rauswurf. */
    static final int VERZOEGERUNG = 10;

    /** So weit vor die Vorderkante der Festwiese schafft er sie. */
    static final int WURFWEITE = 8;

    private record Angriff(LivingEntity opfer, LivingEntity stoerer) { }

    private record Rauswurf(LivingEntity stoerer, IronGolem golem, Grund grund, long wann) { }

    /** Angriffe, die noch auf ihren Hieb warten. */
    private static final List<Angriff> GEMELDET = new ArrayList<>();

    /** Rauswürfe, die noch auf ihre Vollstreckung warten, mit dem Tick, ab wann sie gelten. */
    private static final List<Rauswurf> ANSTEHEND = new ArrayList<>();

    /** Wann wurde wer zuletzt angegangen? */
    private static final Map<UUID, Long> LETZTER = new HashMap<>();

    private Security() {
    }

    /** Ist diese Entität einer der Wachleute – Türsteher oder Ordner? */
    public static boolean ist(Entity entity) {
        return Tuersteher.ist(entity) || Ordner.ist(entity);
    }

    /**
     * Ist diese Entität ein Schützling? Spieler (außer Zuschauern), Dorfbewohner
     * und die Wachleute selbst.
     */
    public static boolean schuetzling(Entity entity) {
        // && binds tighter than ||, so the spectator exclusion applies only to players. Guards
        // count as protected, so attacks on them are reported too.
        return entity instanceof Player spieler && !spieler.isSpectator()
            || entity instanceof Villager
            || ist(entity);
    }

    /**
     * Wird diese Entität nur verwarnt und rausgeworfen statt niedergeschlagen?
     * Gilt für Spieler und Dorfbewohner.
     */
    static boolean schonen(LivingEntity entity) {
        return entity instanceof Player || entity instanceof Villager;
    }

    /** Der nächste Sicherheitsdienst in der Umgebung, oder {@code null}, wenn es keinen gibt. */
    public static IronGolem naechste(ServerLevel server, Vec3 pos) {
        // The search area is a cube, not a sphere. Its half-width is 24, so a guard in a corner
        // can be up to about 41.6 blocks away. The closest guard is chosen by squared distance.
        return server.getEntitiesOfClass(IronGolem.class,
                new AABB(pos, pos).inflate(REICHWEITE),
                g -> g.isAlive() && ist(g))
            .stream()
            .min(Comparator.comparingDouble(g -> g.distanceToSqr(pos)))
            .orElse(null);
    }

    // Eingreifen – Schläge austeilen und die Störer vor die Tür setzen.
    // ----------------------------------------------------------------------------

    /**
     * Ein Schützling wird angegriffen – den Angreifer für den nächsten Tick vormerken.
     */
    static void gemeldet(LivingEntity opfer, DamageSource quelle) {
        // Only the server side reacts, and only when a protected entity is hit.
        if (!(opfer.level() instanceof ServerLevel) || !schuetzling(opfer)) return;
        // Self-harm, guards and spectators are never recorded as troublemakers. Because of the
        // guard exclusion, the golem's own blow in hauen is never reported again.
        if (quelle.getEntity() instanceof LivingEntity stoerer && stoerer != opfer
                && !ist(stoerer) && !(stoerer instanceof Player spieler && spieler.isSpectator())) {
            // Only the attack is noted here; the intervention follows in tick.
            GEMELDET.add(new Angriff(opfer, stoerer));
        }
    }

    /**
     * Bestellt den Sicherheitsdienst gegen einen Störer.
     *
     * <p>Der nächste Sicherheitsdienst haut den Störer an Ort und Stelle; Spieler und
     * Dorfbewohner fliegen kurz danach raus.</p>
     *
     * @return {@code true}, wenn ein Sicherheitsdienst zur Stelle ist und losgeht
     */
    public static boolean eingreifen(ServerLevel server, LivingEntity stoerer, Grund grund) {
        long jetzt = server.getGameTime();
        Long zuletzt = LETZTER.get(stoerer.getUUID());
        // The expression reads as (cooldown running) || dead. Example: last approached at tick
        // 100, then ticks 101 to 139 are refused and tick 140 is allowed again.
        if (zuletzt != null && jetzt - zuletzt < SPERRE || !stoerer.isAlive()) return false;

        IronGolem golem = naechste(server, stoerer.position());
        if (golem == null) return false;
        // The cooldown only starts once a guard has actually been found. Without a golem, every
        // later attempt searches again.
        LETZTER.put(stoerer.getUUID(), jetzt);

        // Erst die Prügel, dann der Rauswurf.
        hauen(server, golem, stoerer);
        if (schonen(stoerer)) {
            // Only spared entities get an ejection. It is due 10 ticks later, for example at 510
            // when the blow lands at 500.
            ANSTEHEND.add(new Rauswurf(stoerer, golem, grund, jetzt + VERZOEGERUNG));
        }
        return true;
    }

    /**
     * Der Golem springt neben den Störer, dreht sich zu ihm und schlägt zu.
     */
    private static void hauen(ServerLevel server, IronGolem golem, LivingEntity stoerer) {
        // This is the horizontal offset from the troublemaker to the golem. The height difference
        // is ignored.
        Vec3 weg = golem.position().subtract(stoerer.position()).multiply(1, 0, 1);
        // Stehen beide genau übereinander, nimmt er irgendeine Richtung.
        Vec3 richtung = weg.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : weg.normalize();
        // The golem lands 1.6 blocks from the troublemaker, on the side it came from.
        Vec3 platz = stoerer.position().add(richtung.scale(1.6));

        // The yaw faces along -richtung, toward the troublemaker. Example: with the golem to the
        // east, richtung = (1,0,0), so atan2(0,-1) = 180 and 180 - 90 = 90, which faces west.
        float blick = (float) Math.toDegrees(Math.atan2(-richtung.z, -richtung.x)) - 90;
        golem.snapTo(platz.x, stoerer.getY(), platz.z, blick, 0f);
        golem.setYHeadRot(blick);
        golem.setYBodyRot(blick);
        server.broadcastEntityEvent(golem, (byte) 4); // der Schwung, wie beim Hieb des Golems
        server.playSound(null, golem.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.NEUTRAL, 1f, 1f);

        float schaden;
        if (schonen(stoerer)) {
            // Höchstens HIEB, und ein halbes Herz bleibt immer übrig.
            schaden = Math.min(HIEB, Math.max(0.0F, stoerer.getHealth() - 1));
        } else {
            schaden = HIEB_MONSTER;
        }

        // Auf "schwer" wird der Schaden gegen Spieler hochskaliert – das hier gleicht es aus.
        if (stoerer instanceof Player && server.getDifficulty() == Difficulty.HARD) {
            // Example: 6 becomes 4, and the difficulty scaling brings it back to 6, so the
            // half-heart floor still holds.
            schaden /= 1.5F;
        }
        if (schaden > 0) {
            stoerer.hurtServer(server, server.damageSources().mobAttack(golem), schaden);
        }
    }

    /**
     * Schafft einen Störer raus, ausgehend vom nächsten Sicherheitsdienst.
     */
    public static void rauswerfen(ServerLevel server, LivingEntity wer, Grund grund) {
        // naechste may return null; draussen then measures from the troublemaker itself.
        rauswerfen(server, wer, grund, naechste(server, wer.position()));
    }

    /**
     * Setzt einen Störer vor die Tür.
     *
     * <p>Außer beim Durchsetzen eines bestehenden Hausverbots bekommt er ein Hausverbot,
     * und der Vorfall geht an {@link #VORFALL}. Spieler erhalten eine Meldung.</p>
     */
    static void rauswerfen(ServerLevel server, LivingEntity wer, Grund grund, IronGolem golem) {
        // Nothing happens if the troublemaker died during the delay or left this world.
        if (!wer.isAlive() || wer.level() != server) return;

        Vec3 ziel = draussen(server, wer, golem);
        wer.stopRiding(); // der Wurf gilt dem Reiter, nicht seinem Reittier
        if (wer instanceof Player spieler && spieler.isSleeping()) spieler.stopSleeping();
        // The fall distance is cleared so the teleport does not cause fall damage.
        wer.teleportTo(ziel.x, ziel.y, ziel.z);
        wer.setDeltaMovement(Vec3.ZERO);
        wer.resetFallDistance();

        if (grund != Grund.HAUSVERBOT) {
            // A ban is only issued for a genuine new incident. Enforcing an existing ban does not
            // renew it.
            Hausverbot.erteilen(wer, grund);
            VORFALL.invoker().vorfall(server, wer, grund);
        }

        if (wer instanceof ServerPlayer spieler) {
            spieler.sendSystemMessage(Component.translatable(grund == Grund.HAUSVERBOT
                ? MELDUNG_HAUSVERBOT
                : MELDUNG_RAUSWURF,
                Component.translatable(grund.schluessel())).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Wohin er sie schafft: von der Festwiese vor ihre Vorderkante, sonst vom Golem weg
     * auf den nächsten festen Boden. Findet sich nichts, bleibt der Störer, wo er ist.
     */
    static Vec3 draussen(ServerLevel server, LivingEntity wer, IronGolem golem) {
        Festwiese wiese = wiese(server.getServer());
        // War er (oder der Golem) auf der Wiese? Dann vor die Vorderkante.
        if (wiese != null && (wiese.enthaelt(wer.blockPosition())
                || golem != null && wiese.enthaelt(golem.blockPosition()))) {
            // The target is the front edge, moved 8 blocks away from the field, opposite to its
            // facing direction.
            BlockPos ziel = wiese.vorderkante().relative(wiese.richtung().getOpposite(), WURFWEITE);
            Vec3 zurStelle = boden(server, ziel);
            return zurStelle != null ? zurStelle : wer.position();
        }

        // Sonst vom Golem weg, so weit wie möglich.
        Vec3 von = golem != null ? golem.position() : wer.position();
        Vec3 weg = wer.position().subtract(von).multiply(1, 0, 1);
        Vec3 richtung = weg.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : weg.normalize();
        // The spot is measured from the golem, not from the troublemaker. The first column with
        // ground wins, trying from 12 blocks down to 3.
        for (int weite = 12; weite >= 3; weite--) {
            Vec3 zurStelle = boden(server, BlockPos.containing(von.add(richtung.scale(weite))));
            if (zurStelle != null) return zurStelle;
        }
        return wer.position();
    }

    /**
     * Der Standplatz auf dem Boden über dieser Stelle – oder {@code null}, wenn sie nicht
     * geladen ist oder dort kein Boden liegt.
     */
    private static Vec3 boden(ServerLevel server, BlockPos wo) {
        if (!server.isLoaded(wo)) return null;
        // This is the height just above the topmost blocking block, ignoring leaves.
        int boden = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wo.getX(), wo.getZ());
        // A column with no blocks at all reports the world's minimum height. It is treated as
        // having no ground.
        if (boden <= server.getMinY()) return null;
        // The troublemaker is placed in the centre of the block.
        return new Vec3(wo.getX() + 0.5, boden, wo.getZ() + 0.5);
    }

    /** Die Festwiese des laufenden Fests, oder {@code null}, wenn kein Fest läuft. */
    static Festwiese wiese(MinecraftServer server) {
        if (!Festablauf.lesen(server).aktiv()) return null;
        return Schuetzendorf.lesen(server).ausrichterDorf()
            .flatMap(Dorf::festwiese)
            .orElse(null);
    }

    /**
     * Ist er im Revier des Sicherheitsdienstes?
     *
     * <p>Das ist die Festwiese selbst und die Nähe jedes Sicherheitsdienstes.</p>
     */
    static boolean imRevier(ServerLevel server, LivingEntity wer) {
        Festwiese wiese = wiese(server.getServer());
        if (wiese != null && wiese.enthaelt(wer.blockPosition())) return true;

        // HIEB serves here as a radius: any guard within 6 blocks of the bounding box counts.
        return !server.getEntitiesOfClass(IronGolem.class,
                wer.getBoundingBox().inflate(HIEB),
                Security::ist)
            .isEmpty();
    }

    /**
     * Wirft in der Oberwelt alle raus, die trotz Hausverbot im Revier sind.
     */
    static void hausverbotDurchsetzen(MinecraftServer server) {
        // Bans are enforced only in the overworld.
        ServerLevel hauptwelt = server.overworld();

        // Erst die Spieler.
        for (ServerPlayer wer : hauptwelt.players()) {
            if (!wer.isSpectator() && Hausverbot.hat(wer) && imRevier(hauptwelt, wer)) {
                rauswerfen(hauptwelt, wer, Grund.HAUSVERBOT);
            }
        }

        // Dann die Dorfbewohner auf der Festwiese.
        Festwiese wiese = wiese(server);
        if (wiese != null) {
            // Die ganze Höhe der Welt über der Wiese.
            AABB wiesenRaum = new AABB(
                wiese.von().getX(), hauptwelt.getMinY(), wiese.von().getZ(),
                wiese.bis().getX() + 1, hauptwelt.getMaxY() + 1, wiese.bis().getZ() + 1);
            for (Villager bewohner : hauptwelt.getEntitiesOfClass(Villager.class, wiesenRaum,
                    Hausverbot::hat)) {
                rauswerfen(hauptwelt, bewohner, Grund.HAUSVERBOT);
            }
        }

        // Zuletzt die Dorfbewohner in der Nähe eines Sicherheitsdienstes.
        for (IronGolem golem : hauptwelt.getEntities(EntityTypes.IRON_GOLEM, Security::ist)) {
            // Each guard throws out banned villagers within 6 blocks, measured from its own
            // position.
            var verbotene = hauptwelt.getEntitiesOfClass(Villager.class,
                golem.getBoundingBox().inflate(HIEB), Hausverbot::hat);
            for (Villager bewohner : verbotene) {
                rauswerfen(hauptwelt, bewohner, Grund.HAUSVERBOT, golem);
            }
        }
    }

    // Die Schicht – den Takt über: wer hat sich gemeldet, wer muss raus?
    // ----------------------------------------------------------------------------

    static void tick(MinecraftServer server) {
        // Erst zuschlagen, dann die fälligen Rauswürfe.
        if (!GEMELDET.isEmpty()) {
            // Working on a copy means attacks reported during the loop go into the emptied list
            // and are handled on the next tick. Several attacks by the same troublemaker in one
            // tick lead to only one blow, because of SPERRE.
            List<Angriff> liste = List.copyOf(GEMELDET);
            GEMELDET.clear();
            for (Angriff a : liste) {
                if (a.stoerer().level() instanceof ServerLevel wo) {
                    eingreifen(wo, a.stoerer(), Grund.SCHLAEGEREI);
                }
            }
        }

        if (!ANSTEHEND.isEmpty()) {
            long jetzt = server.overworld().getGameTime();
            // A due entry is always removed, even if the troublemaker is no longer in a server
            // world.
            ANSTEHEND.removeIf(r -> {
                if (r.wann() > jetzt) return false;
                Level welt = r.stoerer().level();
                if (welt instanceof ServerLevel dorf) {
                    rauswerfen(dorf, r.stoerer(), r.grund(), r.golem());
                }
                return true;
            });
        }

        // This branch runs every 40 ticks, at tick counts 17, 57, 97 and so on.
        if (server.getTickCount() % TAKT == 17) {
            hausverbotDurchsetzen(server);

            // Abgelaufene Sperren vergessen.
            long jetzt = server.overworld().getGameTime();
            // Example: at 140, an entry from 100 stays because 40 is not greater than 40. It no
            // longer blocks, though, and disappears at the next sweep.
            LETZTER.values().removeIf(t -> jetzt - t > SPERRE);
        }
    }

    static void register() {
        // Lädt Hausverbot vorab.
        Objects.requireNonNull(Hausverbot.BIS);

        // Angriffe nur vormerken; der Schaden selbst geht durch.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((opfer, quelle, menge) -> {
            gemeldet(opfer, quelle);
            // true never cancels the damage.
            return true;
        });

        ServerTickEvents.END_SERVER_TICK.register(Security::tick);

        // Beim Stoppen des Servers alles vergessen.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The lists are static and hold entities; without clearing, they would carry over into
            // the next server start in the same process.
            GEMELDET.clear();
            ANSTEHEND.clear();
            LETZTER.clear();
        });
    }
}
