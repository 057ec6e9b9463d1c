package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.gliederung.Gliederung;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.mitfeiern.Mitfeiern;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Die Dorfschützen: Haben sich keine Spieler zum Vogel gemeldet, schiessen in den Schiessphasen
 * reihum die Dörfler.
 *
 * <p>Für jede Runde wird reihum ein Dörfler ausgesucht, der zum Schützenplatz hinter der
 * Gewehrauflage läuft. Ob er trifft, entscheidet der Zufall; Sportschützen treffen besser.
 */
public final class Dorfschuetzen {

    /** Umkreis in Blöcken um Vogel und Schützenplatz, in dem Dörfler als Schützen gesucht werden. */
    public static final double UMKREIS = 32;
    /** Ticks bis zum nächsten Schuss, solange eine Runde läuft. */
    public static final int TAKT = 40;
    /** Wartezeit in Ticks, bis der Vogel wieder dran ist. */
    public static final int WARTEZEIT = 600;
    /** Trefferquote je Schuss für gewöhnliche Dörfler. */
    public static final float TREFFERQUOTE = 0.5f;

    /** Trefferquote je Schuss für Sportschützen. */
    public static final float TREFFERQUOTE_SPORT = 0.7f;

    /** Umkreis um den Festplatz des Gastgebers, in dem Vögel von Dörflern beschossen werden. */
    static final int FESTPLATZ_UMKREIS = 64;

    /** Meldungsschlüssel für die Ansage, wenn die Dorfschützen an einem Vogel anfangen. */
    public static final String ANSAGE_START =
            "meldung.schuetzenfest.dorfschuetzen.start";

    /** Anlauf-Deckel in Ticks, danach wird der Schütze auf den Schützenplatz versetzt. */
    public static final int ANLAUF_HOECHSTENS = 400;

    /** Die geladenen Holzvögel. */
    private static final Set<HolzvogelEntity> VOEGEL = new HashSet<>();

    /** Je Vogel die Spielzeit, ab der er wieder dran ist. */
    private static final Map<UUID, Long> NAECHSTER = new HashMap<>();

    /** Reihum, pro Vogel der laufende Zähler, der den nächsten Schützen bestimmt. */
    private static final Map<UUID, Integer> REIHUM = new HashMap<>();

    /** Je Vogel der Dörfler, dem das Gewehr gegeben wurde. */
    private static final Map<UUID, Villager> MIT_GEWEHR = new HashMap<>();

    /** Ticks bis zum nächsten Nachsehen, solange der Schütze noch anläuft. */
    static final int NACHSEHEN = 10;

    /** Waagrechter Abstand in Blöcken, ab dem der Schütze als am Platz gilt. */
    static final double AM_PLATZ = 1.2;
    static final float GEHTEMPO = 0.6f;

    /** Wie weit die Suche nach einer Gewehrauflage vom Kasten weg reicht, in Blöcken. */
    static final int SUCHWEITE = 48;

    /** Wie viele Blöcke unter dem Kasten noch nach einer Auflage gesucht wird. */
    static final int SUCHTIEFE = 30;

    /** Seit wann der Schütze eines Vogels zum Schützenplatz anläuft. */
    private static final Map<UUID, Long> ANLAUF_SEIT = new HashMap<>();

    /** Für jeden Vogel die Auflage, an der die Schützen stehen. */
    private static final Map<UUID, BlockPos> AUFLAGE = new HashMap<>();

    /** Testhaken: verkürzt den Anlauf. Negativ ist aus. */
    private static int testAnlauf = -1;

    /** Testhaken: Wartezeit in Ticks. Negativ ist aus. */
    private static int testWartezeit = -1;

    /** Testhaken: feste Trefferquote. Negativ ist aus. */
    private static float testTrefferquote = -1f;

    private Dorfschuetzen() {}

    public static void init() {
        // Geladene Holzvögel merken, entladene wieder vergessen.
        ServerEntityEvents.ENTITY_LOAD.register((entitaet, welt) -> {
            if (entitaet instanceof HolzvogelEntity vogel) VOEGEL.add(vogel);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entitaet, welt) -> {
            if (entitaet instanceof HolzvogelEntity vogel) {
                VOEGEL.remove(vogel);
                // REIHUM is left in place on unload, so no announcement follows when the same bird
                // loads again.
                NAECHSTER.remove(vogel.getUUID());
                ANLAUF_SEIT.remove(vogel.getUUID());
                AUFLAGE.remove(vogel.getUUID());
                gewehrWeg(vogel.getUUID());
            }
        });
        // Nach jedem Treffer ist der Vogel erst nach der Wartezeit wieder dran.
        VogelEvents.GETROFFEN.register((spieler, vogel, treffer) -> warten(vogel));
        VogelEvents.TEIL_ABGEFALLEN.register(Dorfschuetzen::teilAbgefallen);
        // Beim Stoppen des Servers alles vergessen.
        ServerLifecycleEvents.SERVER_STOPPING.register(
                server -> {
                    zuruecksetzen();
                    // Loaded birds stay known across fest state changes; only a server stop
                    // forgets them.
                    VOEGEL.clear();
                });
        // Any change of the fest state, including a phase change, drops waits, turns, rests and
        // guns.
        FestEvents.ZUSTAND_GEAENDERT.register((server, vorher, nachher) -> zuruecksetzen());
        ServerTickEvents.END_SERVER_TICK.register(Dorfschuetzen::tick);
    }

    /** Testhaken: setzt die Wartezeit in Ticks. Negativ ist aus. */
    public static void setzeTestWartezeit(int ticks) {
        testWartezeit = ticks;
    }

    public static void setzeTestTrefferquote(float quote) {
        testTrefferquote = quote;
    }

    public static void setzeTestAnlauf(int ticks) {
        testAnlauf = ticks;
    }

    /**
     * A test wait time of 0 is valid and removes the wait entirely.
     */
    private static int wartezeit() {
        return testWartezeit >= 0 ? testWartezeit : WARTEZEIT;
    }

    /** Alle Merker löschen und verteilte Gewehre wieder abnehmen. */
    private static void zuruecksetzen() {
        NAECHSTER.clear();
        REIHUM.clear();
        ANLAUF_SEIT.clear();
        AUFLAGE.clear();
        // This iterates over a copy because gewehrWeg removes entries from MIT_GEWEHR.
        for (UUID vogel : List.copyOf(MIT_GEWEHR.keySet()))
            gewehrWeg(vogel);
    }

    /** Nach einem Treffer ist der Vogel erst nach der Wartezeit wieder dran. */
    private static void warten(HolzvogelEntity vogel) {
        if (vogel.level() instanceof ServerLevel welt) NAECHSTER.put(vogel.getUUID(), welt.getGameTime() + wartezeit());
    }

    /**
     * Die laufende Schießphase, sonst keine: Dörfler schießen nur, wenn das Fest gerade schießt.
     */
    private static Optional<FestPhase> schiessPhase(MinecraftServer server) {
        Festzustand z = Festablauf.lesen(server);
        if (z.status() != Festzustand.Status.LAEUFT) return Optional.empty();
        FestPhase phase = z.phase();
        return phase == FestPhase.PREISSCHIESSEN || phase == FestPhase.KOENIGSSCHIESSEN
                ? Optional.of(phase) : Optional.empty();
    }

    private static void tick(MinecraftServer server) {
        // The cheapest checks come first, so ticks without birds or outside a shooting phase end
        // before any fest lookups.
        if (VOEGEL.isEmpty()) return;
        Optional<FestPhase> phase = schiessPhase(server);
        if (phase.isEmpty()) return;
        // Ohne Gastgeberdorf schiessen keine Dörfler.
        Optional<Dorf> gastgeber = Festbesuch.gastgeber(server);
        if (gastgeber.isEmpty()) return;
        for (HolzvogelEntity vogel : List.copyOf(VOEGEL)) { // Kopie, die Menge kann sich während der Runden ändern
            // Nur Vögel mit Kasten in der Oberwelt auf dem Festplatz des Gastgebers.
            if (vogel.isAlive() && vogel.kasten().isPresent()
                    && vogel.level() == server.overworld()
                    && gastgeber.get().umfasst(vogel.blockPosition(), FESTPLATZ_UMKREIS)
                    && vogel.level() instanceof ServerLevel welt)
                vogelTick(welt, vogel, phase.get());
        }
    }

    /** Prüft für einen Vogel, ob der nächste Schuss fällig ist, und löst ihn aus. */
    static void vogelTick(ServerLevel welt, HolzvogelEntity vogel, FestPhase phase) {
        long jetzt = welt.getGameTime();
        UUID id = vogel.getUUID();
        Long naechster = NAECHSTER.get(id);
        // A bird seen for the first time, or again after a reset, never shoots at once.
        if (naechster == null) { // frischer Vogel: erst die Wartezeit abwarten
            NAECHSTER.put(id, jetzt + wartezeit());
            return;
        }
        if (jetzt < naechster) return;
        // Haben sich Spieler gemeldet, haben sie Vorrang.
        if (Schiessliste.spielerGemeldet(welt, vogel.kasten().get())) {
            // While players are registered, the villagers' turn is pushed back by a full wait each
            // time.
            NAECHSTER.put(id, jetzt + wartezeit());
            return;
        }
        if (!anlaufen(welt, vogel, phase)) {
            // While the shooter is still walking, the bird is checked again every NACHSEHEN ticks.
            NAECHSTER.put(id, jetzt + NACHSEHEN); // bald wieder nachsehen, ob er angekommen ist
            return;
        }
        // After a fired shot the next one follows TAKT ticks later. When nothing is left to shoot,
        // or nobody can shoot, the bird waits the full wait time.
        NAECHSTER.put(id, jetzt + (runde(welt, vogel, phase) ? TAKT : wartezeit()));
    }

    /**
     * Lässt den aktuellen Schützen zum Schützenplatz laufen. Liefert true, wenn er angekommen ist
     * oder es nichts anzulaufen gibt, sonst false.
     */
    public static boolean anlaufen(ServerLevel welt, HolzvogelEntity vogel, FestPhase phase) {
        UUID id = vogel.getUUID();
        Optional<Vec3> platz = schuetzenplatz(welt, vogel);
        List<Villager> schuetzen = schuetzen(welt, vogel);
        // Returning true hands over to runde, which then returns false, so the bird falls back to
        // the full wait time.
        if (platz.isEmpty() || schuetzen.isEmpty() || !nochWasZuHolen(vogel, phase)) {
            // Nichts anzulaufen: gleich weiter zur Runde.
            ANLAUF_SEIT.remove(id);
            return true;
        }
        // Reads the turn counter without advancing it, so the villager who walks up is the one
        // that runde picks next: runde takes the counter value before its increment. With counter
        // 3 and two shooters, both pick index 1. If villagers join or leave between the calls, the
        // indices can point at different villagers.
        Villager schuetze = schuetzen.get(Math.floorMod(REIHUM.getOrDefault(id, 0), schuetzen.size()));
        Vec3 p = platz.get();
        // The gun goes to the shooter before arrival, and any previous holder for this bird loses
        // it.
        gewehrGeben(id, schuetze); // das Gewehr schon beim Anlaufen geben
        if (amPlatz(schuetze, p)) {
            anhalten(schuetze);
            ANLAUF_SEIT.remove(id);
            return true;
        }
        long jetzt = welt.getGameTime();
        // The clock starts at the first check where the shooter is not yet in place, and it is
        // cleared whenever the approach ends.
        long seit = ANLAUF_SEIT.computeIfAbsent(id, k -> jetzt);
        // After the cap (400 ticks unless the test hook is 0 or more), the approach counts as done
        // even when the spot is blocked and no teleport happens. The round then fires from
        // wherever the villager stands.
        if (jetzt - seit >= (testAnlauf >= 0 ? testAnlauf : ANLAUF_HOECHSTENS)) {
            // Zu lange unterwegs: nur versetzen, wenn am Platz Raum für ihn ist.
            if (welt.noCollision(schuetze, schuetze.getBoundingBox().move(p.x - schuetze.getX(),
                    p.y - schuetze.getY(), p.z - schuetze.getZ()))) {
                schuetze.teleportTo(p.x, p.y, p.z);
            }
            anhalten(schuetze);
            ANLAUF_SEIT.remove(id);
            return true;
        }
        // Villagers without AI get no walk target, so they only reach the round through the time
        // cap.
        if (!schuetze.isNoAi())
            schuetze.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(BlockPos.containing(p), GEHTEMPO, 0));
        return false;
    }

    static boolean amPlatz(Villager v, Vec3 platz) {
        double dx = v.getX() - platz.x;
        double dz = v.getZ() - platz.z;
        // Horizontal distance is compared squared, against 1.2² = 1.44. Height may differ by less
        // than 1.5 blocks.
        return dx * dx + dz * dz <= AM_PLATZ * AM_PLATZ
                && Math.abs(v.getY() - platz.y) < 1.5;
    }

    /** Laufziel löschen und die Navigation anhalten. */
    private static void anhalten(Villager v) {
        v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        v.getNavigation().stop();
    }

    /** Ob noch ein Teil zu schiessen ist; im Preisschiessen zählt der Rumpf nicht. */
    private static boolean nochWasZuHolen(HolzvogelEntity vogel, FestPhase phase) {
        Vogelzustand zustand = vogel.zustand();
        // This must pick the same part as runde, or the approach and the round disagree about
        // whether anything is left.
        Optional<VogelTeil> teil = zustand.naechstesTeil().or(() -> Arrays.stream(VogelTeil.values())
                .filter(t -> t != VogelTeil.RUMPF && zustand.freigegeben(t)).findFirst());
        return teil.isPresent() && (phase != FestPhase.PREISSCHIESSEN || teil.get() != VogelTeil.RUMPF);
    }

    /**
     * Der Schützenplatz eines Vogels: der Block hinter der Gewehrauflage. Ohne Kasten oder ohne
     * Auflage leer.
     */
    public static Optional<Vec3> schuetzenplatz(ServerLevel welt, HolzvogelEntity vogel) {
        Optional<BlockPos> kasten = vogel.kasten();
        if (kasten.isEmpty())
            return Optional.empty();
        // Die gemerkte Auflage nehmen, solange sie noch steht, sonst neu suchen.
        BlockPos gemerkt = AUFLAGE.get(vogel.getUUID());
        // A remembered rest is searched for again once its block is no longer a rest.
        if (gemerkt == null || !welt.getBlockState(gemerkt).is(ModBloecke.GEWEHRAUFLAGE)) {
            gemerkt = sucheAuflage(welt, kasten.get());
            if (gemerkt == null) {
                AUFLAGE.remove(vogel.getUUID());
                return Optional.empty();
            }
            AUFLAGE.put(vogel.getUUID(), gemerkt);
        }
        // This relies on every GEWEHRAUFLAGE block having a horizontal FACING property.
        net.minecraft.core.Direction blick = welt.getBlockState(gemerkt)
                .getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
        // The spot is the block on the far side from where the rest looks, centred horizontally at
        // its floor.
        return Optional.of(Vec3.atBottomCenterOf(gemerkt.relative(blick.getOpposite())));
    }

    /** Nächste Gewehrauflage hinter dem Kasten, die auf ihn blickt; null, wenn keine da ist. */
    private static @org.jspecify.annotations.Nullable BlockPos sucheAuflage(ServerLevel welt, BlockPos kasten) {
        BlockPos beste = null;
        double besterAbstand = Double.MAX_VALUE;
        net.minecraft.world.level.block.state.BlockState kastenZustand = welt.getBlockState(kasten);
        // Only when the box has a FACING property is its direction compared.
        net.minecraft.core.Direction kastenBlick =
                kastenZustand.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                        ? kastenZustand.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                        : null;
        for (net.minecraft.core.Direction blick : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            net.minecraft.core.Direction seite = blick.getClockWise();
            for (int weit = 1; weit <= SUCHWEITE; weit++)
                for (int quer = -2; quer <= 2; quer++)
                    // auch unterhalb des Kastens suchen
                    for (int tief = 0; tief <= SUCHTIEFE; tief++) {
                // The search steps backwards from the box, opposite to the rest's facing, and up
                // to 2 blocks sideways and 30 down. That is 4 × 48 × 5 × 31 = 29,760 positions at
                // most. On equal distances the first one found stays, because the comparison is
                // strict.
                BlockPos p = kasten.relative(blick, -weit).relative(seite, quer).below(tief);
                if (!welt.isLoaded(p)) continue;
                net.minecraft.world.level.block.state.BlockState s = welt.getBlockState(p);
                // Die Auflage muss zum Kasten blicken, ein ausgerichteter Kasten zurück zur Auflage.
                if (!s.is(ModBloecke.GEWEHRAUFLAGE)
                        || s.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                                != blick) continue;
                // A box without a facing accepts a rest on any side.
                if (kastenBlick != null && kastenBlick != blick.getOpposite()) continue;
                double abstand = p.distSqr(kasten);
                if (abstand < besterAbstand) {
                    besterAbstand = abstand;
                    beste = p.immutable();
                }
            }
        }
        return beste;
    }

    /**
     * Ein Schuss der Runde: der nächste Schütze reihum schiesst auf das nächste Teil. Liefert
     * false, wenn es nichts zu schiessen gibt oder kein Schütze da ist.
     */
    public static boolean runde(ServerLevel welt, HolzvogelEntity vogel, FestPhase phase) {
        Vogelzustand zustand = vogel.zustand();
        Optional<VogelTeil> teil = zustand.naechstesTeil()
                .or(() -> Arrays.stream(VogelTeil.values())
                        .filter(t -> t != VogelTeil.RUMPF && zustand.freigegeben(t))
                        .findFirst());
        if (teil.isEmpty() || phase == FestPhase.PREISSCHIESSEN && teil.get() == VogelTeil.RUMPF)
            return false;
        List<Villager> schuetzen = schuetzen(welt, vogel);
        if (schuetzen.isEmpty())
            return false;
        UUID id = vogel.getUUID();
        // The announcement depends only on a missing counter. Every fest state change clears
        // REIHUM, so it is repeated at the first shot of each new phase.
        if (!REIHUM.containsKey(id)) {
            // Beim ersten Schuss an diesem Vogel ansagen.
            welt.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE_START,
                            Component.translatable(phase.sprachSchluessel()))
                            .withStyle(ChatFormatting.YELLOW), false);
        }
        // merge returns the new count, so subtracting 1 gives the value before this shot. With no
        // entry the count becomes 1 and shot number 0 goes to the first shooter.
        int nummer = REIHUM.merge(id, 1, Integer::sum) - 1; // erster Schuss = Zähler 1, gezählt wird ab 0
        Villager schuetze = schuetzen.get(Math.floorMod(nummer, schuetzen.size()));
        schiessen(welt, schuetze, vogel, teil.get(), welt.getRandom());
        return true;
    }

    /** Dörfler im Umkreis des Vogels und des Schützenplatzes, nach UUID sortiert. */
    static List<Villager> schuetzen(ServerLevel welt, HolzvogelEntity vogel) {
        // Mit gemerkter Auflage wird auch um den Schützenplatz gesucht.
        Optional<Vec3> platz = Optional.ofNullable(AUFLAGE.get(vogel.getUUID()))
                .flatMap(auflage -> schuetzenplatz(welt, vogel));
        AABB bereich = new AABB(vogel.blockPosition()).inflate(UMKREIS);
        if (platz.isPresent())
            bereich = bereich.minmax(
                    new AABB(BlockPos.containing(platz.get())).inflate(UMKREIS));
        List<Villager> liste = new ArrayList<>(welt.getEntitiesOfClass(Villager.class, bereich,
                v -> v.isAlive()
                        && !v.isBaby()
                        && !Praesident.ist(v)
                        && !v.isSleeping()
                        && !v.isTrading()
                        && !v.isPassenger()
                        && !Dienst.imDienst(v)
                        // nah am Vogel oder am Schützenplatz
                        && (v.distanceToSqr(vogel) <= UMKREIS * UMKREIS
                                || platz.map(p -> v.position().distanceToSqr(p)
                                        <= UMKREIS * UMKREIS).orElse(false))));
        // Entity query order is not fixed, but sorting by UUID keeps index-based turns stable
        // between ticks.
        liste.sort(Comparator.comparing(Entity::getUUID)); // feste Reihenfolge für reihum
        return liste;
    }

    /** Sportschützen treffen besser. */
    static float trefferquote(Villager schuetze) {
        return Gliederungen.gliederung(schuetze) == Gliederung.SPORTSCHUETZEN
                ? TREFFERQUOTE_SPORT : TREFFERQUOTE;
    }

    static void schiessen(ServerLevel welt, Villager schuetze, HolzvogelEntity vogel,
            VogelTeil teil, RandomSource zufall) {
        Mitfeiern.benennen(schuetze);
        gewehrGeben(vogel.getUUID(), schuetze);
        Vec3 ziel = vogel.teilMitte(teil);
        schuetze.getLookControl().setLookAt(ziel.x, ziel.y, ziel.z); // zum Teil blicken
        welt.playSound(null, schuetze.getX(), schuetze.getY(), schuetze.getZ(),
                ModSounds.GEWEHR_SCHUSS, SoundSource.PLAYERS, 2.0F, 1.0F);
        // nextFloat is in [0, 1), so a quote of 0.7 hits 70 percent of the time. A quote of 0
        // never hits and 1 or more always hits. A negative test quote means the real rate applies.
        if (zufall.nextFloat() >= (testTrefferquote >= 0 ? testTrefferquote : trefferquote(schuetze)))
            return;
        TrefferErgebnis ergebnis = vogel.treffer(teil, 1);
        // An ineffective hit makes no hit sound and cannot drop a part.
        if (ergebnis.wirkungslos()) return;
        welt.playSound(null, ziel.x, ziel.y, ziel.z, Vogelschuss.trefferKlang(ergebnis),
                SoundSource.BLOCKS, 4.0F, 1.0F);
        if (ergebnis.abgefallen())
            Vogelschuss.teilAbgefallen(welt, schuetze, vogel, ergebnis, Component.translatable(teil.sprachSchluessel()));
    }

    /**
     * Fällt der Rumpf, oder bleibt im Preisschiessen nur noch der Rumpf übrig, ist der Abschnitt
     * fertig. Mit dem Rumpf wird auch das Gewehr wieder abgenommen.
     */
    private static void teilAbgefallen(LivingEntity schuetze, HolzvogelEntity vogel, TrefferErgebnis treffer) {
        if (!(vogel.level() instanceof ServerLevel welt)) return;
        Optional<FestPhase> phase = schiessPhase(welt.getServer());
        if (phase.isEmpty()) return;
        boolean fertig = treffer.teil() == VogelTeil.RUMPF
                || phase.get() == FestPhase.PREISSCHIESSEN && vogel.zustand().nurNochRumpf();
        if (fertig) {
            if (treffer.teil() == VogelTeil.RUMPF) gewehrWeg(vogel.getUUID());
            Festuhr.abschnittFertig(welt.getServer());
        }
    }

    /** Gibt dem Schützen das Gewehr, wenn seine Hand frei ist, und nimmt es dem vorigen ab. */
    private static void gewehrGeben(UUID vogel, Villager schuetze) {
        Villager vorher = MIT_GEWEHR.get(vogel);
        // Identity check: the same villager keeps his gun and nothing is re-equipped.
        if (vorher == schuetze) return;
        gewehrWeg(vogel); // dem vorigen Schützen wieder abnehmen
        // Nur in eine leere Hand.
        if (schuetze.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) {
            schuetze.setItemSlot(EquipmentSlot.MAINHAND,
                    new ItemStack(io.github.galvoto.schuetzenfest.ModItems.SCHUETZENGEWEHR));
            MIT_GEWEHR.put(vogel, schuetze);
        }
    }

    private static void gewehrWeg(UUID vogel) {
        Villager v = MIT_GEWEHR.remove(vogel);
        // Nur abnehmen, wenn er noch das Gewehr in der Hand hält.
        if (v != null && v.isAlive() && v.getItemBySlot(EquipmentSlot.MAINHAND)
                .is(io.github.galvoto.schuetzenfest.ModItems.SCHUETZENGEWEHR))
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }
}
