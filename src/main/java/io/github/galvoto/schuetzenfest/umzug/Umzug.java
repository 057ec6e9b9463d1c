package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.fest.Tagesablauf;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Repertoire;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.ruf.RufGrund;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Der Schützenumzug: Die Kapelle zieht eine Route entlang, und wer dabei
 * die ganze Strecke mitgeht, wird ausgezeichnet: Musiziert er selbst, gibt
 * es den Spielmann, läuft er nur mit, den Paradeschritt.
 */
public final class Umzug {

    /**
     * Every spielen and beenden call in this class passes this name, so starting a new piece and
     * stopping the band always address the same band.
     */
    public static final String KAPELLE = "umzug";

    /** So nah zählt »mitgegangen«. */
    public static final double NAH_RADIUS = 10;

    /** Ansage beim Start des Umzugs. */
    public static final String ANSAGE_START = "umzug.schuetzenfest.ansage.start";
    /** Ansage beim Zieleinlauf. */
    public static final String ANSAGE_ZIEL = "umzug.schuetzenfest.ansage.ziel";
    /** Ansage, wenn der Zug an einem Halt der Route hält. */
    public static final String ANSAGE_HALT = "umzug.schuetzenfest.ansage.halt";
    /** Ansage, wenn der Umzug abgebrochen wird. */
    public static final String ANSAGE_ABGEBROCHEN = "umzug.schuetzenfest.ansage.abgebrochen";
    /** Ansage, wenn sich keine Route findet. */
    public static final String ANSAGE_KEINE_ROUTE = "umzug.schuetzenfest.ansage.keine_route";
    public static final String ANSAGE_UM_NEUN = "umzug.schuetzenfest.ansage.um_neun";

    /**
     * Null while no march runs. It is set in starten and cleared by abbrechen, abschliessen and
     * server stop. Readers copy it into a local first, because listeners they call may clear or
     * replace it.
     */
    private static Laufend laufend;
    /** Der Zug wartet darauf, dass das Fest den Umzugs-Abschnitt erreicht und es neun Uhr ist. */
    private static boolean wartet;

    /**
     * Wer am Marsch teilnimmt und in welchem Zugteil er steht.
     * Nachzügler werden beim Mitlaufen selbst angemeldet.
     */
    private static final Map<UUID, Zugordnung.Zugteil> TEILNEHMER = new LinkedHashMap<>();
    /** Wer auf einem eigenen Fahrzeug mitfährt. */
    private static final Map<UUID, Formation.Fahrzeug> FAHRZEUGE = new LinkedHashMap<>();
    /** Die Aufstellung des laufenden Marsches; wird bei Änderungen gelöscht. */
    private static Map<UUID, Formation.Platz> plaetze;
    /**
     * Die angemeldeten Spieler: nur sie zählen an ihrem Platz im Zug.
     * Alle anderen zählen nur in der Nähe der Zugspitze.
     */
    private static final Set<UUID> SPIELER = new LinkedHashSet<>();

    /** So viele Ticks nahe der Zugspitze, bis ein Spieler als Nachzügler angemeldet wird. */
    public static final int NACHZUEGLER_TICKS = 4 * 50;
    /** Nachricht an einen neu angemeldeten Nachzügler. */
    public static final String NACHZUEGLER = "umzug.schuetzenfest.nachzuegler";

    /** Wie der Zug sich aufstellt. */
    private static Zugordnung ordnung = Zugordnung.STANDARD;

    private Umzug() {
    }

    /** Zustand des laufenden Marsches. */
    private static final class Laufend {

        final ServerLevel level;
        final Route route;
        final Zugfahrplan plan;
        /**
         * Counts, per player, the ticks spent within NAH_RADIUS. The orders at the finish are
         * decided from this count.
         */
        final MitlaufZaehler zaehler = new MitlaufZaehler();
        /** Ticks je Spieler nahe der Zugspitze – für die Nachzügler-Regel. */
        final Map<UUID, Integer> nachzuegler = new HashMap<>();
        /**
         * Index into the plan. It starts at the tick of the formation lead and rises by one only
         * on ticks that pass every guard in tick.
         */
        int tick;

        /** Der Zug hält gerade an einem Halt der Route. */
        boolean haelt;

        /** Der Zug wurde per Kommando angehalten. */
        boolean angehalten;

        /**
         * Read by the band's position supplier on every call, so the music follows the head
         * without being restarted.
         */
        Vec3 position;

        /** Wie weit die Spitze auf der Route gerade ist. */
        double strecke;

        /** Ob der Vorlauf der Aufstellung schon gesetzt ist; geschieht einmal je Marsch. */
        boolean losmarschiert;

        /** Der Tick, an dem die Spitze anfuhr – Start der Mitlauf-Zählung. */
        int abmarsch;

        /**
         * The head starts at plan tick 0 until aufstellen moves it forward by the lead.
         */
        Laufend(ServerLevel level, Route route) {
            this.level = level;
            this.route = route;
            this.plan = new Zugfahrplan(route);
            this.position = plan.stand(0).position();
        }
    }

    /** Läuft der Marsch gerade? */
    public static boolean laeuft() {
        return laufend != null;
    }

    /** Wo die Zugspitze gerade steht. */
    public static Optional<Vec3> zugspitze() {
        return Optional.ofNullable(laufend).map(l -> l.position);
    }

    /**
     * Plant eine Route, verfeinert sie und startet den Marsch.
     * Das Ergebnis geht an den Aufrufer, der entscheidet, ob es gemeldet wird.
     */
    public static RoutenPlaner.Ergebnis starten(ServerLevel level) {
        // Only a found route is refined and started. The caller gets the unrefined planning
        // result, including the error when nothing was found.
        var ergebnis = routePlanen(level);
        ergebnis.route().ifPresent(route -> starten(level,
                Wegsuche.verfeinern(new WeltGelaende(level), route)));
        return ergebnis;
    }

    /** Quelle einer eigenen Route; hat Vorrang vor der automatischen. */
    private static Function<ServerLevel, Optional<Route>> eigeneRoute = level -> Optional.empty();

    /** Setzt die Quelle der eigenen Route. */
    public static void setzeEigeneRoute(Function<ServerLevel, Optional<Route>> quelle) {
        eigeneRoute = quelle;
    }

    /** Findet eine Route von selbst, wenn keine eigene da ist. */
    private static Function<ServerLevel, Optional<Route>> automatischeRoute = level -> Optional.empty();

    /** Höchstens dieser Anteil der Route dient als Vorlauf der Aufstellung. */
    public static final double MAX_AUFSTELL_ANTEIL = 0.5;

    /** Meldungen der Kommandos an den Zug. */
    public static final String KOMMANDO_HALT = "umzug.schuetzenfest.kommando.halt";
    public static final String KOMMANDO_MARSCH = "umzug.schuetzenfest.kommando.marsch";
    public static final String KOMMANDO_AUGEN_RECHTS = "umzug.schuetzenfest.kommando.augen_rechts";

    /** Wie lang »Augen rechts« gilt: fünf Sekunden. */
    public static final int AUGEN_RECHTS_TICKS = 5 * 20;

    /** Setzt die Quelle der automatischen Route. */
    public static void setzeAutomatischeRoute(Function<ServerLevel, Optional<Route>> quelle) {
        automatischeRoute = quelle;
    }

    /**
     * Sucht die Route zum Marsch: erst die eigene, dann die automatische,
     * sonst ein Fehler.
     */
    public static RoutenPlaner.Ergebnis routePlanen(ServerLevel level) {
        // A custom route wins even when an automatic one would exist. festStart relies on the
        // error result carrying KEINE_ROUTE.
        Optional<Route> eigene = eigeneRoute.apply(level);
        if (eigene.isPresent()) {
            return RoutenPlaner.Ergebnis.ok(eigene.get());
        }
        Optional<Route> automatisch = automatischeRoute.apply(level);
        if (automatisch.isPresent()) {
            return RoutenPlaner.Ergebnis.ok(automatisch.get());
        }
        return RoutenPlaner.Ergebnis.fehler(RoutenPlaner.Fehler.KEINE_ROUTE, null);
    }

    /**
     * Startet den Marsch auf der gegebenen Route: Die Kapelle spielt,
     * der Start wird angesagt und gemeldet, dann stellt sich der Zug auf.
     */
    public static void starten(ServerLevel level, Route route) {
        Laufend l = new Laufend(level, route);
        // Set before the band and the start event, so listeners already see laeuft() as true.
        laufend = l;
        Kapelle.spielen(KAPELLE, Repertoire.FESTWIESENMARSCH, level, () -> l.position, true);
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_START).withStyle(ChatFormatting.GOLD), false);
        melden(() -> UmzugEvents.START.invoker().gestartet(level, route));
        // Ein Listener kann den Marsch schon wieder beendet oder ersetzt haben.
        if (laufend == l) {
            aufstellen(l);
        }
    }

    /**
     * Stellt die Marschordnung auf und setzt die Zugspitze einmal je Marsch
     * um den Vorlauf nach vorn: die Länge der Formation, höchstens
     * {@link #MAX_AUFSTELL_ANTEIL} der Route.
     */
    private static void aufstellen(Laufend l) {
        // The losmarschiert flag makes the lead apply once per march. Later changes to the
        // formation rebuild plaetze but never make the head jump forward again.
        if (l.losmarschiert) {
            return;
        }
        if (plaetze == null) {
            plaetze = Formation.aufstellen(ordnung, TEILNEHMER, FAHRZEUGE);
        }
        // Example: a formation 30 blocks long on a 40-block route gives min(30, 20) = 20 blocks of
        // lead.
        double vorlauf = Math.min(Formation.laenge(plaetze, FAHRZEUGE), l.route.laenge() * MAX_AUFSTELL_ANTEIL);
        l.tick = l.plan.tickBei(vorlauf);
        // Counting starts at the lead tick, so the skipped prelude is not part of the duration a
        // participant must walk.
        l.abmarsch = l.tick;
        l.losmarschiert = true;
        var stand = l.plan.stand(l.tick);
        l.position = stand.position();
        l.strecke = stand.strecke();
    }

    /** Meldet einen Teilnehmer ohne Fahrzeug an. */
    public static void anmelden(UUID teilnehmer, Zugordnung.Zugteil zugteil) {
        TEILNEHMER.put(teilnehmer, zugteil);
        // Re-registering without a vehicle drops any earlier vehicle of the same participant.
        FAHRZEUGE.remove(teilnehmer);
        // Any change to the participants discards the formation. The next call to platzFuer or
        // wartetAmStart rebuilds it.
        plaetze = null;
    }

    /** Wie anmelden, doch auf einem eigenen Fahrzeug. */
    public static void anmelden(UUID teilnehmer, Zugordnung.Zugteil zugteil, Formation.Fahrzeug fahrzeug) {
        TEILNEHMER.put(teilnehmer, zugteil);
        FAHRZEUGE.put(teilnehmer, fahrzeug);
        plaetze = null;
    }

    /** Meldet einen Teilnehmer ab; gibt zurück, ob er angemeldet war. */
    public static boolean abmelden(UUID teilnehmer) {
        plaetze = null;
        FAHRZEUGE.remove(teilnehmer);
        return TEILNEHMER.remove(teilnehmer) != null;
    }

    /** Meldet einen Spieler am Marsch an; nur angemeldete Spieler zählen an ihrem Platz im Zug. */
    public static void anmeldenSpieler(UUID spieler, Zugordnung.Zugteil zugteil) {
        // SPIELER only marks a participant as a player. The place in the train comes from the
        // TEILNEHMER entry written by anmelden.
        SPIELER.add(spieler);
        anmelden(spieler, zugteil);
    }

    /** Meldet einen Spieler vom Marsch ab. */
    public static boolean abmeldenSpieler(UUID spieler) {
        SPIELER.remove(spieler);
        return abmelden(spieler);
    }

    /** Die angemeldeten Spieler mit ihrem Zugteil. */
    public static Map<UUID, Zugordnung.Zugteil> angemeldeteSpielerMitTeil() {
        // Only players that still have a TEILNEHMER entry are returned, in the order they
        // registered.
        Map<UUID, Zugordnung.Zugteil> m = new LinkedHashMap<>();
        for (UUID u : SPIELER) {
            Zugordnung.Zugteil t = TEILNEHMER.get(u);
            if (t != null) m.put(u, t);
        }
        return m;
    }

    /** Ist der Spieler zum Marsch angemeldet? */
    public static boolean istAngemeldet(UUID spieler) {
        return SPIELER.contains(spieler);
    }

    /** Wie viele Spieler zum Marsch angemeldet sind. */
    public static int angemeldeteSpieler() {
        return SPIELER.size();
    }

    /** Meldet alle Spieler ab – am Ziel oder beim Abbruch. */
    private static void spielerAbmelden() {
        // Only players are removed from TEILNEHMER and FAHRZEUGE. Other participants stay
        // registered for the next march.
        for (UUID u : List.copyOf(SPIELER)) {
            abmelden(u);
        }
        SPIELER.clear();
    }

    /** In welchem Zugteil ein Teilnehmer steht. */
    public static Optional<Zugordnung.Zugteil> zugteilVon(UUID teilnehmer) {
        return Optional.ofNullable(TEILNEHMER.get(teilnehmer));
    }

    /** Ändert die Marschordnung. */
    public static void setzeOrdnung(Zugordnung neu) {
        ordnung = neu;
        plaetze = null;
    }

    /**
     * Wohin ein Teilnehmer gehen soll, oder {@link Optional#empty()}, solange
     * der Marsch nicht läuft oder der Teilnehmer nicht angemeldet ist.
     */
    public static Optional<Formation.Ziel> platzFuer(UUID teilnehmer) {
        Laufend l = laufend;
        if (l == null || !TEILNEHMER.containsKey(teilnehmer)) {
            return Optional.empty();
        }
        // The formation is rebuilt lazily here. aufstellen then returns early if the head has
        // already moved off.
        if (plaetze == null) {
            plaetze = Formation.aufstellen(ordnung, TEILNEHMER, FAHRZEUGE);
            aufstellen(l);
        }
        Formation.Platz platz = plaetze.get(teilnehmer);
        // Ein Teilnehmer, den der begrenzte Vorlauf noch hinter der Zugspitze
        // ließ, hält zurück, bis die Kolonne ihn erreicht hat.
        double spitze = Math.max(l.strecke, platz.rueckstand());
        // Example: with the head at 5 and a lag of 12, the target is computed for 12 until the
        // head passes that point.
        return Optional.of(Formation.ziel(l.route, spitze, platz));
    }

    /**
     * Wartet der Teilnehmer noch am Start, weil die Zugspitze seinen
     * Rückstand noch nicht zurückgelegt hat?
     */
    public static boolean wartetAmStart(UUID teilnehmer) {
        Laufend l = laufend;
        if (l == null || !TEILNEHMER.containsKey(teilnehmer)) {
            return false;
        }
        if (plaetze == null) {
            plaetze = Formation.aufstellen(ordnung, TEILNEHMER, FAHRZEUGE);
            aufstellen(l);
        }
        Formation.Platz platz = plaetze.get(teilnehmer);
        // False when no place was computed for the participant.
        return platz != null && l.strecke < platz.rueckstand();
    }

    /** Auf welcher Welt der Marsch gerade unterwegs ist. */
    public static Optional<ServerLevel> level() {
        return Optional.ofNullable(laufend).map(l -> l.level);
    }

    /** Ein Fehler in einem Listener darf den Umzug nicht stören; er wird nur geloggt. */
    private static void melden(Runnable ereignis) {
        // Only RuntimeException is caught. Errors still propagate out of the listener.
        try {
            ereignis.run();
        } catch (RuntimeException e) {
            Schuetzenfest.LOGGER.error("Fehler in einem Listener des Umzugs", e);
        }
    }

    /** Bis zu welchem Server-Tick »Augen rechts« gilt. */
    private static long augenRechtsBis = Long.MIN_VALUE;

    /** Steht der Zug per Kommando? */
    public static boolean angehalten() {
        Laufend l = laufend;
        return l != null && l.angehalten;
    }

    /**
     * Hält den Zug per Kommando an oder lässt ihn weitermarschieren;
     * gemeldet wird es allen.
     */
    public static boolean haltOderMarsch(MinecraftServer server, Component wer) {
        Laufend l = laufend;
        if (l == null) return false;
        // The same call toggles between halting and marching again.
        l.angehalten = !l.angehalten;
        // Angehalten schweigt die Kapelle; weiter geht es am Halt mit dem Tusch,
        // sonst mit dem Marsch.
        if (l.angehalten) {
            Kapelle.beenden(KAPELLE);
        } else {
            // At a stop the music resumes with TUSCH. The last argument is true only for the march
            // piece, as at every other call here.
            Kapelle.spielen(KAPELLE, l.haelt ? Repertoire.TUSCH : Repertoire.FESTWIESENMARSCH, l.level,
                    () -> l.position, !l.haelt);
        }
        server.getPlayerList().broadcastSystemMessage(Component.translatable(
                        l.angehalten ? KOMMANDO_HALT : KOMMANDO_MARSCH, wer)
                .withStyle(ChatFormatting.YELLOW), false);
        return true;
    }

    /** Ruft »Augen rechts« aus; es gilt {@link #AUGEN_RECHTS_TICKS} lang. */
    public static boolean augenRechts(MinecraftServer server, Component wer) {
        if (laufend == null) {
            return false;
        }
        // Example: called at server tick 1000, it holds for ticks 1000 to 1099. It also ends early
        // when no march is running.
        augenRechtsBis = server.getTickCount() + AUGEN_RECHTS_TICKS;
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable(KOMMANDO_AUGEN_RECHTS, wer).withStyle(ChatFormatting.YELLOW), false);
        return true;
    }

    /** Gilt »Augen rechts« gerade? */
    public static boolean augenRechtsGilt(MinecraftServer server) {
        return laufend != null && server.getTickCount() < augenRechtsBis;
    }

    /**
     * Bricht den Marsch ohne Zieleinlauf ab, also ohne Orden.
     * Gibt false zurück, wenn kein Marsch läuft.
     */
    public static boolean abbrechen(MinecraftServer server) {
        if (laufend == null) {
            return false;
        }
        // Cleared first, so tick and the listeners see no march. No orders are given.
        laufend = null;
        // Auch ohne Zieleinlauf werden die Spieler abgemeldet.
        spielerAbmelden();
        Kapelle.beenden(KAPELLE);
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable("umzug.schuetzenfest.ansage.abgebrochen"), false);
        melden(() -> UmzugEvents.ABGEBROCHEN.invoker().abgebrochen(server));
        return true;
    }

    /**
     * Runs at the end of every server tick, whether or not a march is running.
     */
    private static void tick(MinecraftServer server) {
        // Alle 20 Ticks prüfen, ob der Umzugs-Abschnitt läuft und es neun Uhr
        // ist; ist er nur pausiert, wird weiter gewartet.
        if (wartet && server.getTickCount() % 20 == 0) {
            if (Festablauf.lesen(server).laeuft(FestPhase.UMZUG)
                    && !Tagesablauf.umzugWartet(server.overworld().getOverworldClockTime())) {
                wartet = false;
                festStart(server);
            } else {
                // Waiting continues only while the fest is inside the UMZUG phase (paused, or
                // before nine). In any other state it ends without a start.
                wartet = Festablauf.lesen(server).aktiv()
                        && Festablauf.lesen(server).phase() == FestPhase.UMZUG;
            }
        }

        Laufend l = laufend;
        if (l == null) {
            return;
        }
        // Pausiert das Fest, steht der Zug; fortgesetzt wird beim selben Tick.
        if (Festablauf.lesen(server).status() == Festzustand.Status.PAUSIERT) {
            return;
        }
        // Per Kommando angehalten: der Zug steht.
        if (l.angehalten) {
            return;
        }
        // In ungeladenen Chunks wartet der Zug.
        if (!l.level.isLoaded(BlockPos.containing(l.position))) {
            // The tick is not advanced, so the march resumes at the same plan tick once the chunk
            // is loaded. The check uses the head position of the previous tick.
            return;
        }

        var stand = l.plan.stand(l.tick);
        l.position = stand.position();
        l.strecke = stand.strecke();
        // At the finish no players are counted for this tick.
        if (stand.fertig()) {
            abschliessen(server, l);
            return;
        }

        // Beim Wechsel zwischen Halt und Marsch wechselt die Kapelle ihr Stück,
        // und der Wechsel wird gemeldet.
        if (stand.haelt() != l.haelt) {
            l.haelt = stand.haelt();
            if (l.haelt) {
                Kapelle.spielen(KAPELLE, Repertoire.TUSCH, l.level, () -> l.position, false);
                l.level.getServer().getPlayerList().broadcastSystemMessage(
                        Component.translatable(ANSAGE_HALT), false);
                // Copied so the listener gets the position at the stop even after l.position is
                // reassigned on later ticks.
                Vec3 hier = l.position;
                melden(() -> UmzugEvents.HALT.invoker().haelt(l.level, hier));
            } else {
                Kapelle.spielen(KAPELLE, Repertoire.FESTWIESENMARSCH, l.level, () -> l.position, true);
                Vec3 hier = l.position;
                melden(() -> UmzugEvents.WEITER.invoker().weiter(l.level, hier));
            }
        }

        for (ServerPlayer p : l.level.players()) {
            // Spectators neither count nor become late joiners.
            if (p.isSpectator()) {
                continue;
            }
            // Angemeldete Spieler zählen an ihrem Platz im Zug, alle anderen
            // nahe der Zugspitze.
            Optional<Vec3> platz = SPIELER.contains(p.getUUID())
                    ? platzFuer(p.getUUID()).map(Formation.Ziel::position)
                    : Optional.empty();

            // A registered player with a place counts only there. The continue keeps him from also
            // being counted near the head.
            if (platz.isPresent()) {
                // Squared distances are compared, so a radius of 10 means 100.
                if (p.position().distanceToSqr(platz.get()) <= NAH_RADIUS * NAH_RADIUS) {
                    l.zaehler.zaehlen(p.getUUID(), Kapelle.stimmeVon(p).isPresent());
                }
                continue;
            }

            // Wer lange genug nahe der Zugspitze mitläuft, wird als Nachzügler angemeldet.
            if (p.position().distanceToSqr(l.position) <= NAH_RADIUS * NAH_RADIUS) {
                // Players who are not registered are counted too, but orders go only to TEILNEHMER
                // at the finish.
                l.zaehler.zaehlen(p.getUUID(), Kapelle.stimmeVon(p).isPresent());
                // A participant registered without being a player counts near the head but never
                // becomes a late joiner.
                if (!TEILNEHMER.containsKey(p.getUUID())) {
                    // The ticks add up across separate stays near the head and are never reset
                    // during the march.
                    int n = l.nachzuegler.merge(p.getUUID(), 1, Integer::sum);
                    if (n >= NACHZUEGLER_TICKS) {
                        // Registration adds the player to TEILNEHMER, so the counter stops rising
                        // after this tick. It also discards the formation.
                        anmeldenSpieler(p.getUUID(), Gliederungen.zugteil(p));
                        // Die Anmeldung als Nachzügler ändert den Ruf.
                        if (p instanceof ServerPlayer sp) {
                            Ruf.aendern(sp, RufGrund.UMZUG_ANGEMELDET);
                        }
                        p.sendSystemMessage(Component.translatable(NACHZUEGLER).withStyle(ChatFormatting.GREEN));
                    }
                }
            }
        }

        // Partikel an der Zugspitze, alle fünf Ticks.
        if (l.tick % 5 == 0) {
            l.level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    l.position.x, l.position.y + 0.5, l.position.z, 4, 0.4, 0.3, 0.4, 0);
        }
        // Reached only when no guard returned, so pauses and unloaded chunks do not use up plan
        // time.
        l.tick++;
    }

    /**
     * Zieleinlauf: Wer die Strecke mitgelaufen ist, bekommt den Paradeschritt,
     * wer dabei musiziert hat, den Spielmann.
     */
    private static void abschliessen(MinecraftServer server, Laufend l) {
        // Cleared first, so no further tick advances this march while orders are given.
        laufend = null;
        Kapelle.spielen(KAPELLE, Repertoire.TUSCH, l.level, () -> l.position, false);
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_ZIEL).withStyle(ChatFormatting.GOLD), false);

        // Gezählt wird ab dem Abmarsch der Spitze; ausgezeichnet werden nur Teilnehmer.
        int dauer = Math.max(1, l.plan.dauer() - l.abmarsch);
        for (UUID u : l.zaehler.mitgelaufen(dauer)) {
            // Players who are offline at the finish get no order.
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null && TEILNEHMER.containsKey(u)) {
                Orden.verleihen(p, OrdenArt.PARADESCHRITT);
            }
        }
        for (UUID u : l.zaehler.musiziert(dauer)) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null && TEILNEHMER.containsKey(u)) {
                Orden.verleihen(p, OrdenArt.SPIELMANN);
            }
        }

        // This must come after the awards, because it removes players from TEILNEHMER, and the
        // award checks depend on those entries.
        spielerAbmelden();
        melden(() -> UmzugEvents.ZIEL.invoker().angekommen(l.level, l.position));

        // Der Zieleinlauf beendet den Umzugs-Abschnitt, sofern er noch läuft.
        if (Festablauf.lesen(server).laeuft(FestPhase.UMZUG)) {
            Festuhr.abschnittFertig(server);
        }
    }

    private static void festGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        // Pausiert das Fest, verstummt die Kapelle; geht es weiter, setzt sie
        // wieder ein, sofern der Zug nicht hält oder angehalten ist.
        Laufend l = laufend;
        if (l != null && nachher.status() == Festzustand.Status.PAUSIERT) {
            Kapelle.beenden(KAPELLE);
        } else if (l != null && vorher.status() == Festzustand.Status.PAUSIERT
                && nachher.status() == Festzustand.Status.LAEUFT && !l.haelt && !l.angehalten) {
            Kapelle.spielen(KAPELLE, Repertoire.FESTWIESENMARSCH, l.level, () -> l.position, true);
        }
        // Endet der Umzugs-Abschnitt, endet ein laufender Marsch ohne Zieleinlauf.
        if (laeuft() && FestEvents.phaseEndet(vorher, nachher, FestPhase.UMZUG)) {
            // abbrechen announces and fires ABGEBROCHEN, but gives no orders.
            abbrechen(server);
        }
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.UMZUG)) {
            // A phase that ends while the train is still waiting also ends the waiting.
            wartet = false;
        }
        // Beginnt der Abschnitt, startet der Marsch, sofern keiner läuft.
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.UMZUG) && !laeuft()) {
            festStart(server);
        }
    }

    /** Wartet der Zug auf den Umzugs-Abschnitt? */
    public static boolean wartetAufAbmarsch() {
        return wartet;
    }

    /** Startet den Marsch in der Oberwelt; ohne Route geht eine Fehlermeldung an alle. */
    private static void festStart(MinecraftServer server) {
        // Vor neun Uhr wartet der Zug, und das wird angesagt.
        if (Tagesablauf.umzugWartet(server.overworld().getOverworldClockTime())) {
            wartet = true;
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE_UM_NEUN).withStyle(ChatFormatting.GOLD), false);
            return;
        }
        // Always started in the overworld, regardless of where the players are.
        var e = starten(server.overworld());
        // An empty route means planning failed, and festStart relies on the result then carrying
        // an error.
        if (e.route().isEmpty()) {
            server.getPlayerList().broadcastSystemMessage(Component.translatable(
                            "umzug.schuetzenfest.ansage.keine_route",
                            Component.translatable(e.fehler().orElseThrow().sprachSchluessel())),
                    false);
        }
    }

    /** Registriert die Server-Ereignisse des Umzugs. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Umzug::tick);
        // Steht das Fest beim Serverstart im Umzug, wartet der Zug.
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                wartet = Festablauf.lesen(server).phase() == FestPhase.UMZUG
                        && Festablauf.lesen(server).aktiv());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Static fields outlive a single server in the same process. Without this reset, the
            // next server would inherit participants, formation and order.
            laufend = null;
            wartet = false;
            // Beim Stoppen wird der Umzug vollständig zurückgesetzt.
            TEILNEHMER.clear();
            FAHRZEUGE.clear();
            SPIELER.clear();
            plaetze = null;
            ordnung = Zugordnung.STANDARD;
            augenRechtsBis = Long.MIN_VALUE;
        });
        FestEvents.ZUSTAND_GEAENDERT.register(Umzug::festGeaendert);
    }
}
