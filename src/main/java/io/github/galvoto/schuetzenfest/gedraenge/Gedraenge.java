package io.github.galvoto.schuetzenfest.gedraenge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hält KI-lose Villager und Eisengolems davon ab, sich mit Spielern und
 * untereinander zu überlappen.
 */
public final class Gedraenge {

    private Gedraenge() {}

    /** Reichweite um Spieler, in der Bewohner geprüft werden. */
    static final double REICHWEITE = 24;
    /** Höchstverschiebung pro Bewohner und Tick. */
    static final double MAX_SCHRITT = 0.30;
    /** Überlappungen bis zu diesem Wert gelten nicht als Kontakt. */
    static final double TOLERANZ = 0.02;
    /** Rückstoß für einen Spieler, wenn der Bewohner nicht ausweichen kann. */
    static final double SPIELER_SCHUBS = 0.12;
    /** Wie viele Ticks ein von außen bewegter Bewohner nicht versetzt wird. */
    static final int GEFUEHRT_TICKS = 200;

    /** Wohin diese Klasse die Bewohner im letzten Tick versetzt hat.
     *  Steht einer jetzt woanders, hat ihn etwas anderes bewegt. */
    private static Map<UUID, Vec3> gesetzt = new HashMap<>();

    /** Bis zu welchem Tick ein von außen bewegter Bewohner als geführt gilt
     *  und nicht versetzt wird. */
    private static final Map<UUID, Long> GEFUEHRT = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Gedraenge::tick);
    }

    /**
     * Runs once per server tick, after all worlds have ticked.
     */
    private static void tick(MinecraftServer server) {
        long jetzt = server.getTickCount();
        Map<UUID, Vec3> neu = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            // Worlds without players are skipped, so their residents get no entry in the new map
            // this tick.
            if (level.players().isEmpty()) {
                continue;
            }
            // A linked set keeps the first-seen order and counts a resident near several players
            // only once.
            Set<Mob> kandidaten = new LinkedHashSet<>();
            for (ServerPlayer p : level.players()) {
                if (p.isSpectator()) {
                    continue;
                }
                kandidaten.addAll(level.getEntitiesOfClass(
                        Mob.class, p.getBoundingBox().inflate(REICHWEITE), Gedraenge::ohneKi));
            }
            if (kandidaten.isEmpty()) {
                continue;
            }
            // Bewegung seit dem letzten Tick, die nicht von uns kam:
            // der Bewohner wird gerade anderweitig geführt.
            for (Mob m : kandidaten) {
                // An entry exists only if this class moved the resident in the previous tick.
                // Residents left standing are never checked for outside motion.
                Vec3 vorher = gesetzt.get(m.getUUID());
                // A squared distance of 1.0e-6 means a shift of more than 0.001 blocks counts as
                // outside motion.
                if (vorher != null && vorher.distanceToSqr(m.position()) > 1.0e-6) {
                    GEFUEHRT.put(m.getUUID(), jetzt + GEFUEHRT_TICKS);
                }
            }
            entzerren(level, kandidaten, jetzt, neu);
        }
        // The map is replaced, not merged: only residents moved in this tick are compared in the
        // next one.
        gesetzt = neu;
        // Abgelaufene Einträge gelegentlich aufräumen, damit die Karte nicht wächst.
        if (jetzt % GEFUEHRT_TICKS == 0) {
            // This runs every 200 ticks and drops entries whose end tick has passed.
            GEFUEHRT.values().removeIf(bis -> bis < jetzt);
        }
    }

    /**
     * Lebender KI-loser Villager oder Eisengolem, der weder reitet noch
     * geritten wird, nicht schläft und Physik hat.
     */
    static boolean ohneKi(Entity e) {
        return e instanceof Mob m
                && (m instanceof Villager || m instanceof IronGolem)
                && m.isAlive()
                && m.isNoAi()
                && !m.isPassenger()
                && !m.isVehicle()
                && !m.isSleeping()
                && !m.noPhysics;
    }

    /** Spieler, Villager und Eisengolems, vor denen ein Bewohner ausweicht. */
    private static boolean hindernis(Entity e) {
        if (e instanceof Player p) {
            return p.isAlive() && !p.isSpectator() && !p.isPassenger();
        }
        return (e instanceof Villager || e instanceof IronGolem)
                && e.isAlive() && !e.isPassenger() && !e.noPhysics;
    }

    /** Darf dieser Bewohner zur Seite gestellt werden? Eisengolems nie,
     *  Villager nur, wenn sie gerade nicht geführt werden. */
    private static boolean beweglich(Mob m, long jetzt) {
        if (m instanceof IronGolem) {
            return false;
        }
        Long bis = GEFUEHRT.get(m.getUUID());
        return bis == null || bis < jetzt;
    }

    /**
     * Entzerrt die übergebenen KI-losen Bewohner sofort; gerade geführte
     * bleiben stehen.
     */
    public static void entzerren(ServerLevel level, Iterable<? extends Mob> bewohner) {
        Set<Mob> kandidaten = new LinkedHashSet<>();
        bewohner.forEach(m -> { if (ohneKi(m)) kandidaten.add(m); });
        // With Long.MIN_VALUE as the current tick, any resident that still has an entry in
        // GEFUEHRT stays put. The new positions go into gesetzt, so the next tick sees them as ours.
        entzerren(level, kandidaten, Long.MIN_VALUE, gesetzt);
    }

    private static void entzerren(ServerLevel level, Set<Mob> kandidaten,
                                  long jetzt, Map<UUID, Vec3> neu) {
        List<Runnable> spielerSchubse = new ArrayList<>();
        for (Iterator<Mob> it = kandidaten.iterator(); it.hasNext(); ) {
            Mob m = it.next();
            boolean beweglich = beweglich(m, jetzt);
            double vx = 0.0;
            double vz = 0.0;
            List<Player> bedraenger = new ArrayList<>();
            // The resident itself is excluded, and only entities touching its own box are checked.
            for (Entity e : level.getEntities(m, m.getBoundingBox(), Gedraenge::hindernis)) {
                double dx = m.getX() - e.getX();
                double dz = m.getZ() - e.getZ();
                double abstand = Math.sqrt(dx * dx + dz * dz);
                // This is the horizontal overlap of both widths. Two villagers 0.6 wide standing
                // 0.4 apart overlap by 0.6 - 0.4 = 0.2.
                double ueberlapp = (m.getBbWidth() + e.getBbWidth()) / 2.0F - abstand;
                if (ueberlapp <= TOLERANZ) {
                    continue;
                }
                if (abstand < 1.0e-4) {
                    // Genau übereinander: kein Fluchtwinkel ableitbar –
                    // ein UUID-abgeleiteter, stabiler Winkel löst den Gleichstand deterministisch auf.
                    double winkel = (m.getUUID().hashCode() - e.getUUID().hashCode()) * 0.001;
                    dx = Math.cos(winkel);
                    dz = Math.sin(winkel);
                    abstand = 1.0;
                }
                dx /= abstand;
                dz /= abstand;
                if (e instanceof Player p) {
                    bedraenger.add(p);
                }
                // Begegnen sich zwei bewegliche Bewohner, weicht jeder nur
                // die Hälfte aus.
                double anteil = e instanceof Mob andere
                        && kandidaten.contains(andere) && beweglich(andere, jetzt) ? 0.5 : 1.0;
                vx += dx * ueberlapp * anteil;
                vz += dz * ueberlapp * anteil;
            }
            double laenge = Math.sqrt(vx * vx + vz * vz);
            if (laenge <= TOLERANZ) {
                continue;
            }
            // The step is scaled down to 0.30 while keeping its direction, so a 0.6 push becomes
            // 0.3.
            if (laenge > MAX_SCHRITT) {
                vx *= MAX_SCHRITT / laenge;
                vz *= MAX_SCHRITT / laenge;
            }
            // The full step is tried first, then the x part alone, then the z part. Golems never
            // try, so their players are always pushed back.
            boolean ausgewichen = beweglich && (versetzen(level, m, vx, vz)
                    || versetzen(level, m, vx, 0)
                    || versetzen(level, m, 0, vz));
            if (ausgewichen) {
                neu.put(m.getUUID(), m.position());
            } else {
                // Kein Ausweichen möglich: die bedrängenden Spieler werden
                // zurückgeschoben.
                for (Player p : bedraenger) {
                    // Pushes run after every resident has been handled. A player pressing several
                    // stuck residents is pushed once per resident.
                    spielerSchubse.add(() -> zurueckschieben(p, m));
                }
            }
        }
        spielerSchubse.forEach(Runnable::run);
    }

    /** Versetzt den Bewohner seitlich, wenn die Zielstelle frei ist und er
     *  dort nicht den Boden unter den Füßen verliert. */
    private static boolean versetzen(ServerLevel level, Mob m, double vx, double vz) {
        // A zero axis from the fallback calls fails here, so the next option is tried.
        if (Math.abs(vx) + Math.abs(vz) < 1.0e-4) {
            return false;
        }
        AABB ziel = m.getBoundingBox().move(vx, 0.0, vz);
        if (!level.noCollision(m, ziel)) {
            return false;
        }
        // Stand er auf Boden, darf er nicht über eine Kante geschoben werden.
        boolean hatteBoden = !level.noCollision(m, m.getBoundingBox().move(0, -0.25, 0));
        if (hatteBoden && level.noCollision(m, ziel.move(0, -0.25, 0))) {
            return false;
        }
        m.setPos(m.getX() + vx, m.getY(), m.getZ() + vz);
        return true;
    }

    /** Schiebt den Spieler vom Bewohner weg und schickt ihm die neue
     *  Bewegung per Paket. */
    private static void zurueckschieben(Player p, Mob m) {
        if (!(p instanceof ServerPlayer sp)) {
            return;
        }
        double dx = sp.getX() - m.getX();
        double dz = sp.getZ() - m.getZ();
        double abstand = Math.sqrt(dx * dx + dz * dz);
        if (abstand < 1.0e-4) {
            // Genau übereinander: entgegen der Blickrichtung des Spielers schieben.
            double gier = Math.toRadians(sp.getYRot());
            // Yaw faces along (-sin, cos), so this vector points behind the player.
            dx = Math.sin(gier);
            dz = -Math.cos(gier);
            abstand = 1.0;
        }
        sp.push(dx / abstand * SPIELER_SCHUBS, 0.0, dz / abstand * SPIELER_SCHUBS);
        // Player motion is run by the client, so the new velocity has to be sent.
        sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
    }
}
