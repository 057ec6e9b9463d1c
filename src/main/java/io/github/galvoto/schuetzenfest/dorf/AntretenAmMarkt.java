package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Das Antreten der Festteilnehmer auf dem Marktplatz. Dorfbewohner und angemeldete
 * Spieler bekommen feste Plätze vor der Front; die Villager werden dort gehalten,
 * bis die Phase endet.
 */
public final class AntretenAmMarkt {

    private AntretenAmMarkt() {}

    /** Anzahl der Glieder je Spalte. */
    public static final int GLIEDER = 3;
    /** Abstand zwischen den Gliedern einer Spalte. */
    public static final double GLIEDABSTAND = 1.5;
    /** Abstand zwischen zwei Spalten. */
    public static final double SPALTENABSTAND = 1.25;
    /** Zusätzliche Lücke zwischen zwei Zugteilen. */
    public static final double ABTEILUNGSLUECKE = 2.0;
    /** Abstand des Vorstands vor der Front. */
    public static final double VORSTAND_ABSTAND = 4.0;
    /** Abstand der Front von der Tribüne in Blöcken. */
    public static final int FRONT_ABSTAND = 14;
    /** Tag an angetretenen Villagern. */
    public static final String TAG = "schuetzenfest_antreten";
    /** Übersetzungsschlüssel der Ansage zu Beginn der Phase. */
    public static final String ANSAGE = "dorf.schuetzenfest.antreten_markt.ansage";

    /** Platz relativ zur Front: Tiefe nach hinten, Versatz nach rechts und ob der Platz der Front gegenüber blickt. */
    public record Stelle(double tiefe, double rechts, boolean gegenueber) {}

    /** Alle gerade angetretenen Villager nach UUID. */
    private static final Map<UUID, Villager> STEHEN = new LinkedHashMap<>();
    /** Zielplatz jedes angetretenen Villagers. */
    private static final Map<UUID, Formation.Ziel> ZIELE = new LinkedHashMap<>();
    /** Zugteil jedes angetretenen Villagers. */
    private static final Map<UUID, Zugordnung.Zugteil> TEILE = new LinkedHashMap<>();
    /** Plätze der angemeldeten Spieler. */
    private static final Map<UUID, Formation.Ziel> SPIELER_ZIELE = new LinkedHashMap<>();
    /** Plätze, die Villager und Spieler einnehmen sollen. */
    private static final Map<UUID, Formation.Ziel> WARTEPLAETZE = new LinkedHashMap<>();
    /** Die Spieleranmeldungen, für die zuletzt aufgestellt wurde. */
    private static Map<UUID, Zugordnung.Zugteil> aufgestelltFuer = Map.of();

    /** Ticks zwischen zwei Versuchen, fehlende Teilnehmer nachzuholen. */
    static final int NEUVERSUCH = 5 * 20;
    /** Größte Breite einer Linie; darüber beginnt eine neue Linie. */
    public static final double MAX_BREITE = 26.0;
    /** Tiefe zwischen zwei Linien. */
    public static final double LINIENABSTAND = 6.5;

    /**
     * Verteilt die Teilnehmer nach Zugteilen in Spalten zu je {@link #GLIEDER} Gliedern. Wird eine
     * Linie breiter als {@link #MAX_BREITE}, beginnt dahinter eine neue. Der Vorstand steht vor der
     * Front und blickt ihr entgegen.
     */
    public static <K> Map<K, Stelle> aufstellen(Zugordnung ordnung, Map<K, Zugordnung.Zugteil> teilnehmer) {
        Map<Zugordnung.Zugteil, List<K>> nachTeil = new EnumMap<>(Zugordnung.Zugteil.class);
        teilnehmer.forEach((k, teil) -> nachTeil.computeIfAbsent(teil, t -> new ArrayList<>()).add(k));

        Map<K, double[]> roh = new LinkedHashMap<>(); // key -> {x, tiefe im Glied, linie}
        List<Double> breiten = new ArrayList<>();     // Breite jeder Linie
        double x = 0;
        int linie = 0;
        boolean erste = true;
        for (Zugordnung.Zugteil teil : ordnung.reihenfolge()) {
            List<K> mitglieder = nachTeil.get(teil);
            // Vorstand wird unten gesondert aufgestellt
            if (mitglieder == null || teil == Zugordnung.Zugteil.VORSTAND) continue;
            // The gap goes only between Zugteile that actually have members, never before the
            // first one.
            if (!erste) x += ABTEILUNGSLUECKE;
            erste = false;
            for (int i = 0; i < mitglieder.size(); i++) {
                // Every third member opens a new column. The first member of a Zugteil stays at
                // the x reached after the gap.
                if (i > 0 && i % GLIEDER == 0) x += SPALTENABSTAND;
                // A line breaks only where x has just moved, at a Zugteil start or a new column.
                // So a column of three is never split across two lines. The epsilon keeps an x of
                // exactly MAX_BREITE on the current line.
                if (x > MAX_BREITE + 1e-9) {
                    // neue Linie: Breite der bisherigen merken, dann von vorn beginnen
                    breiten.add(roh.values().stream().filter(p -> p[2] == breiten.size())
                            .mapToDouble(p -> p[0]).max().orElse(0));
                    linie++;
                    x = 0;
                }
                roh.put(mitglieder.get(i), new double[] { x, (i % GLIEDER) * GLIEDABSTAND, linie });
            }
        }
        // The last line's width is the x of its last column, since columns start at x = 0.
        breiten.add(x);

        // Jede Linie mittig zur Front, spätere Linien weiter hinten
        Map<K, Stelle> stellen = new LinkedHashMap<>();
        // The first column of a line lands at +breite/2 and the last at -breite/2. Example: seven
        // members of one Zugteil fill columns at x 0, 1.25 and 2.5. Breite is 2.5, so rechts is
        // 1.25, 0 and -1.25, with depths 0, 1.5 and 3.0 within a column.
        roh.forEach((k, p) -> stellen.put(k, new Stelle(
                p[1] + p[2] * LINIENABSTAND, breiten.get((int) p[2]) / 2 - p[0], false)));

        // Der Vorstand vor der Front, Blick zur Truppe
        List<K> vorstand = nachTeil.getOrDefault(Zugordnung.Zugteil.VORSTAND, List.of());
        for (int i = 0; i < vorstand.size(); i++) {
            // Centres the board on the front, so three members get rechts -1.25, 0 and 1.25.
            double rechts = (i - (vorstand.size() - 1) / 2.0) * SPALTENABSTAND;
            // Negative depth puts the board ahead of the front, and gegenueber turns it to face
            // the troop.
            stellen.put(vorstand.get(i), new Stelle(-VORSTAND_ABSTAND, rechts, true));
        }

        // Ergebnis in der Reihenfolge der Eingabe
        Map<K, Stelle> ergebnis = new LinkedHashMap<>();
        // The result follows the order of the input map, not the order of placement.
        teilnehmer.keySet().forEach(k -> ergebnis.put(k, stellen.get(k)));
        return ergebnis;
    }

    /** Weltposition und Blickrichtung für eine Stelle vor der Front. */
    public static Formation.Ziel ziel(Vec3 front, Direction blick, Stelle stelle) {
        Vec3 vor = vektor(blick);
        // Turns the facing vector a quarter turn to its right in the x/z plane. Facing north (0,
        // 0, -1) gives east (1, 0, 0).
        Vec3 rechts = new Vec3(-vor.z, 0, vor.x);
        // Positive depth moves against the facing direction, so deeper places stand behind the
        // front.
        Vec3 punkt = front.add(vor.scale(-stelle.tiefe())).add(rechts.scale(stelle.rechts()));
        return new Formation.Ziel(punkt, Formation.yaw(stelle.gegenueber() ? vor.reverse() : vor));
    }

    static Vec3 vektor(Direction richtung) {
        // Only the horizontal steps are used, so UP and DOWN give a zero vector.
        return new Vec3(richtung.getStepX(), 0, richtung.getStepZ());
    }

    /** Mitte der Front und Blickrichtung der Angetretenen. */
    record Front(Vec3 mitte, Direction blick) {}

    /** Front vor der Tribüne des Marktplatzes, ohne Marktplatz über dem Dorfzentrum mit Blick nach Norden. */
    static Front frontIn(Dorf dorf) {
        Optional<Marktplatz> markt = dorf.marktplatz();
        if (markt.isPresent()) {
            Marktplatz m = markt.get();
            // The front lies FRONT_ABSTAND blocks out from the tribune, and its ranks face back
            // toward it.
            BlockPos platz = m.tribuene().relative(m.blick(), FRONT_ABSTAND);
            return new Front(Vec3.atBottomCenterOf(platz), m.blick().getOpposite());
        }
        return new Front(Vec3.atBottomCenterOf(dorf.zentrum().above()), Direction.NORTH);
    }

    /** Antreteort aus dem Umzugsplan auf Bodenhöhe; ohne ihn wie {@link #frontIn(Dorf)}. */
    static Front frontIn(MinecraftServer server, Dorf dorf) {
        return Umzugsplaene.plan(server, dorf.zentrum()).antreten().map(o -> {
            // The heightmap gives the first free y above the ground. Adding 0.5 centres the point
            // on the block.
            int y = server.overworld().getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, o.x(), o.z());
            return new Front(new Vec3(o.x() + 0.5, y, o.z() + 0.5), Direction.fromYRot(o.blick()));
        }).orElseGet(() -> frontIn(dorf));
    }

    /** Ob der Villager gerade angetreten ist. */
    public static boolean steht(Villager villager) {
        return STEHEN.containsKey(villager.getUUID());
    }

    /** Anzahl der angetretenen Villager. */
    public static int anzahl() {
        return STEHEN.size();
    }

    /**
     * Sammelt die Bewohner des Ausrichterdorfs, teilt sie Zugteilen zu, rüstet sie aus
     * und stellt sie auf. Liefert die Anzahl der Angetretenen.
     */
    public static int antreten(MinecraftServer server) {
        // Ein vorheriges Antreten zuerst auflösen
        alleFreigeben();
        // alleFreigeben leaves the waiting places alone, so they are cleared here before being
        // rebuilt.
        WARTEPLAETZE.clear();

        Optional<Dorf> ausrichter = Schuetzendorf.lesen(server).ausrichterDorf();
        // Without a host village the previous formation is already dissolved and nothing new is
        // set up.
        if (ausrichter.isEmpty()) return 0;
        ServerLevel level = server.overworld();
        Schuetzendorf.festzuzug(level, ausrichter.get());
        Festteilnehmer.aufrufen(level, ausrichter.get());

        Front front = frontIn(server, ausrichter.get());
        List<Villager> kandidaten = DorfUmzug.ohneDamen(DorfUmzug.sammeln(level, ausrichter.get().zentrum(), front.mitte()));
        List<Villager> vorstand = new ArrayList<>();
        List<Villager> uebrige = new ArrayList<>();
        for (Villager villager : kandidaten) {
            // höchstens drei Präsidenten im Vorstand, insgesamt höchstens 160 Teilnehmer
            if (Praesident.ist(villager) && vorstand.size() < 3) vorstand.add(villager);
            else if (vorstand.size() + uebrige.size() < 160) uebrige.add(villager);
        }

        // A president found after 160 others still enters the board, so the total can exceed 160
        // at this point. Trimming restores the cap. Example: 160 others, then two presidents,
        // leaves 158 others.
        int platz = 160 - vorstand.size();
        if (uebrige.size() > platz) uebrige = uebrige.subList(0, platz);

        Map<Villager, Zugordnung.Zugteil> teile = new LinkedHashMap<>();
        vorstand.forEach(v -> teile.put(v, Zugordnung.Zugteil.VORSTAND));
        // verteilung is read by index. It must hold at least one Zugteil per villager in uebrige,
        // in the same order.
        List<Zugordnung.Zugteil> verteilung = Gliederungen.zugteile(uebrige);
        Map<Zugordnung.Zugteil, Integer> zaehler = new EnumMap<>(Zugordnung.Zugteil.class);
        for (int i = 0; i < uebrige.size(); i++) {
            Villager villager = uebrige.get(i);
            Zugordnung.Zugteil teil = verteilung.get(i);
            // laufende Nummer innerhalb des Zugteils bestimmt die Ausrüstung
            int index = zaehler.merge(teil, 1, Integer::sum) - 1;
            villager.setItemSlot(EquipmentSlot.MAINHAND,
                    DorfUmzug.ausruestungsStack(villager, Zugverteilung.ausruestung(teil, index)));
            teile.put(villager, teil);
        }
        teile.forEach((villager, teil) -> {
            villager.addTag(TAG);
            // NoAi stops the villager's own pathing, and tick moves it through DorfUmzug.bewegen
            // instead. Navigation and momentum are cleared as well, so nothing carries on.
            villager.setNoAi(true);
            villager.getNavigation().stop();
            villager.setDeltaMovement(Vec3.ZERO);
            STEHEN.put(villager.getUUID(), villager);
            TEILE.put(villager.getUUID(), teil);
        });

        // Players are placed together with the villagers, but the returned count covers villagers
        // only.
        ordnen(front, Umzug.angemeldeteSpielerMitTeil());

        return STEHEN.size();
    }

    /** Berechnet die Plätze für angemeldete Spieler und angetretene Villager neu. */
    static void ordnen(Front front, Map<UUID, Zugordnung.Zugteil> spieler) {
        Map<UUID, Zugordnung.Zugteil> alle = new LinkedHashMap<>(spieler);
        // Players come first in the map, so within each Zugteil they take the first places.
        // putIfAbsent keeps a player's Zugteil if a UUID appears in both maps.
        TEILE.forEach(alle::putIfAbsent); // Villager nach den Spielern einreihen
        // Only the player map is cleared here. ZIELE and WARTEPLAETZE are overwritten per UUID.
        SPIELER_ZIELE.clear();
        aufstellen(Zugordnung.STANDARD, alle).forEach((uuid, stelle) -> {
            Formation.Ziel z = ziel(front.mitte(), front.blick(), stelle);
            if (spieler.containsKey(uuid)) SPIELER_ZIELE.put(uuid, z);
            else ZIELE.put(uuid, z);
            WARTEPLAETZE.put(uuid, z);
        });
        // tick compares this snapshot with the current sign-ups to detect changes.
        aufgestelltFuer = Map.copyOf(spieler);
    }

    /** Platz eines angemeldeten Spielers. */
    public static Optional<Formation.Ziel> platzVon(UUID spieler) {
        return Optional.ofNullable(SPIELER_ZIELE.get(spieler));
    }

    /** Platz, den ein Villager oder Spieler einnehmen soll. */
    public static Optional<Formation.Ziel> warteplatz(UUID wer) {
        return Optional.ofNullable(WARTEPLAETZE.get(wer));
    }

    /** Alle noch lebenden Angetretenen mit ihrem Zugteil. */
    public static Map<Villager, Zugordnung.Zugteil> angetreten() {
        Map<Villager, Zugordnung.Zugteil> ergebnis = new LinkedHashMap<>();
        STEHEN.forEach((uuid, villager) -> {
            Zugordnung.Zugteil teil = TEILE.get(uuid);
            if (teil != null && !villager.isRemoved() && villager.isAlive()) ergebnis.put(villager, teil);
        });
        return ergebnis;
    }

    /** Die Plätze der Spieler, nicht änderbar. */
    public static Map<UUID, Formation.Ziel> spielerplaetze() {
        // This is a read-only view, so later calls to ordnen show through it.
        return Collections.unmodifiableMap(SPIELER_ZIELE);
    }

    /** Entlässt einen Villager: Tag, Ausrüstung und KI-Sperre werden zurückgenommen. */
    public static void freigeben(Villager villager) {
        STEHEN.remove(villager.getUUID());
        ZIELE.remove(villager.getUUID());
        TEILE.remove(villager.getUUID());
        villager.removeTag(TAG);
        // Only parade equipment is taken out of the hand. Any other item stays.
        if (DorfUmzug.istAusruestung(villager.getMainHandItem())) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        villager.setNoAi(false);
    }

    public static void alleFreigeben() {
        // Iterates over a copy because freigeben removes entries from STEHEN.
        for (Villager villager : List.copyOf(STEHEN.values())) {
            // Entities already removed from the world only lose their entries. Nothing is changed
            // on them.
            if (villager.isRemoved()) {
                STEHEN.remove(villager.getUUID());
                ZIELE.remove(villager.getUUID());
            } else {
                freigeben(villager);
            }
        }
        // TEILE is cleared in full because the removed-entity branch leaves its entries.
        // WARTEPLAETZE is kept, and callers clear it where needed.
        TEILE.clear();
        SPIELER_ZIELE.clear();
        aufgestelltFuer = Map.of();
    }

    private static void zustandGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        // Ende der Phase oder des Festes gibt alle frei
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.ANTRETEN_MARKT) || !nachher.aktiv()) alleFreigeben();
        // ohne aktives Fest keine Warteplätze
        if (!nachher.aktiv()) WARTEPLAETZE.clear();
        // Releasing runs before a possible new start. antreten also releases again on its own.
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.ANTRETEN_MARKT)) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE).withStyle(ChatFormatting.GOLD), false);
            antreten(server);
        }
    }

    /** Meldet die Ereignisse an. */
    public static void register() {
        FestEvents.ZUSTAND_GEAENDERT.register(AntretenAmMarkt::zustandGeaendert);
        ServerTickEvents.END_SERVER_TICK.register(AntretenAmMarkt::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> { alleFreigeben(); WARTEPLAETZE.clear(); });
        // Nach Ankunft oder Abbruch des Umzugs gelten die Warteplätze nicht mehr
        UmzugEvents.ZIEL.register((level, wo) -> WARTEPLAETZE.clear());
        UmzugEvents.ABGEBROCHEN.register(server -> WARTEPLAETZE.clear());

        // Geladene Villager mit altem Tag, die nicht mehr angetreten sind, freigeben
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // removeTag returns true only if the tag was present, so only villagers saved while
            // standing are released. Villagers still in STEHEN keep their state.
            if (entity instanceof Villager villager && !steht(villager) && villager.removeTag(TAG)) {
                freigeben(villager);
            }
        });
        // Angetretene Villager nehmen keinen Schaden
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, quelle, menge) ->
                !(entity instanceof Villager v && steht(v)));
    }

    /**
     * Sign-ups are checked at offset 3 of every 10 ticks and retries run at offset 7 of every 100,
     * so the two never fall on the same tick.
     */
    private static void tick(MinecraftServer server) {
        // Spieler neu einordnen, wenn sich die Anmeldungen geändert haben
        if (server.getTickCount() % 10 == 3
                && Festablauf.lesen(server).laeuft(FestPhase.ANTRETEN_MARKT)) {
            Map<UUID, Zugordnung.Zugteil> spieler = Umzug.angemeldeteSpielerMitTeil();
            // Places are rebuilt only when the sign-ups differ from the last placement.
            if (!spieler.equals(aufgestelltFuer)) {
                Schuetzendorf.lesen(server).ausrichterDorf().ifPresent(
                        d -> ordnen(frontIn(server, d), spieler));
            }
        }

        // Regelmäßig neu antreten lassen, wenn niemand steht oder Teilnehmer fehlen
        if (server.getTickCount() % NEUVERSUCH == 7
                && Festablauf.lesen(server).laeuft(FestPhase.ANTRETEN_MARKT)
                && (STEHEN.isEmpty() || nachzuholen(server))) {
            // antreten rebuilds everything from scratch. nachzuholen is only asked when someone
            // already stands.
            antreten(server);
        }

        if (STEHEN.isEmpty()) return;
        // Angetretene auf ihren Plätzen halten, entfernte austragen
        Iterator<Map.Entry<UUID, Villager>> it = STEHEN.entrySet().iterator();
        // Removing through the iterator keeps the loop valid while dead or removed villagers are
        // dropped. Their TEILE entry stays until the next full release, but angetreten skips them.
        while (it.hasNext()) {
            Map.Entry<UUID, Villager> e = it.next();
            Villager villager = e.getValue();
            if (villager.isRemoved() || !villager.isAlive()) {
                it.remove();
                ZIELE.remove(e.getKey());
                continue;
            }
            Formation.Ziel ziel = ZIELE.get(e.getKey());
            // Villagers without a place are held by NoAi alone.
            if (ziel != null) DorfUmzug.bewegen(villager, ziel);
        }
    }

    /** Ob noch Bewohner des Ausrichterdorfs fehlen, die antreten könnten. */
    static boolean nachzuholen(MinecraftServer server) {
        // Uses the same cap of 160 as antreten.
        if (STEHEN.size() >= 160) return false;
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).ausrichterDorf();
        if (dorf.isEmpty()) return false;
        ServerLevel level = server.overworld();
        // Participants are called up before the check for missing ones.
        Festteilnehmer.aufrufen(level, dorf.get());
        return Festteilnehmer.bewohner(level, dorf.get(), 160).stream()
                .anyMatch(v -> !steht(v));
    }
}
