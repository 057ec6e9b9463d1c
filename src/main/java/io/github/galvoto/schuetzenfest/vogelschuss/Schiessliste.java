package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.ruf.RufGrund;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Schiessreihe;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Die Verwaltung der Schießreihen — Anmelden, Reihen fahren, der Tick.
 *
 * <p>{@link Schiessreihe} ist der reine Kern der Reihenfolge, diese Klasse hält die Reihen mit ihren
 * Schlüsseln und verbindet sie mit der Welt: Aufrufe in den Chat, der Tick des Servers und die
 * Freigabe der Treffer am Vogel.
 */
public final class Schiessliste {

    /** Die Schüsse, die ein Aufgerufener hat. */
    public static final int SCHUESSE_JE_AUFRUF = 1;

    /** Die Antwortzeit eines Aufgerufenen: 30 Sekunden. */
    public static final int ZEIT_TICKS = 600;

    /** Die Hörweite der Ansagen um den Kasten. */
    static final double AUFRUF_RADIUS = 64.0;

    // Übersetzungsschlüssel, eine Konstante je Ansage.
    public static final String AUFRUF = "meldung.schuetzenfest.schiessliste.aufruf";
    public static final String DU_BIST_DRAN = "meldung.schuetzenfest.schiessliste.du_bist_dran";
    public static final String NICHT_DRAN = "meldung.schuetzenfest.schiessliste.nicht_dran";
    public static final String NIEMAND_DRAN = "meldung.schuetzenfest.schiessliste.niemand_dran";
    public static final String KEIN_BEWERBER = "meldung.schuetzenfest.schiessliste.kein_bewerber";
    public static final String KOENIGSSCHUSS_BEGINNT = "meldung.schuetzenfest.schiessliste.koenigsschuss_beginnt";

    /**
     * Wer aufgerufen ist, wer danach kommt, die verbleibende Antwortzeit, der Abschnitt, die Teilnehmer,
     * die Bewerber und ihre Namen. Für die Anzeige am Kasten.
     *
     * <p>{@code freiesSchiessen} heißt: niemand ist gemeldet.
     */
    public record Stand(Optional<UUID> aufgerufen, List<UUID> danach, int restTicks,
                        Schiessreihe.Abschnitt abschnitt,
                        List<UUID> teilnehmer, Set<UUID> bewerber, Map<UUID, String> namen) {
        /** Der Stand eines Kastens ohne Reihe. */
        public static final Stand FREI = new Stand(Optional.empty(), List.of(), 0,
                Schiessreihe.Abschnitt.PREISSCHIESSEN, List.of(), Set.of(), Map.of());

        public boolean freiesSchiessen() {
            return teilnehmer.isEmpty();
        }
    }

    /** Ersetzt in Tests die Prüfung, ob ein Spieler online ist. */
    private static Predicate<UUID> testAnwesenheit;

    private Schiessliste() {
    }

    /**
     * The key copies the position with immutable(), so a mutable position changed later by the
     * caller cannot alter a key already stored in the map.
     */
    private static SchiesslistenDaten.Schluessel schluessel(ServerLevel level, BlockPos kasten) {
        return new SchiesslistenDaten.Schluessel(level.dimension(), kasten.immutable());
    }

    private static SchiesslistenDaten daten(MinecraftServer server) {
        return SchiesslistenDaten.von(server);
    }

    /** Die Reihen des Servers aus den gespeicherten Daten. */
    private static Map<SchiesslistenDaten.Schluessel, Schiessreihe> reihen(MinecraftServer server) {
        // This is the live map of the saved data, not a copy. Whoever changes it must call
        // setDirty, or the change is not saved.
        return daten(server).reihen;
    }

    /**
     * Call this only once. Each registration adds another tick listener, and a second one would
     * count the rows down twice per server tick.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(Schiessliste::tick);
        VogelEvents.TEIL_ABGEFALLEN.register(Schiessliste::teilAbgefallen);
        Vogelschuss.setzeTrefferFreigabe(FREIGABE);
    }

    // === Anfragen ===

    public static Optional<Stand> stand(ServerLevel level, BlockPos kasten) {
        Schiessreihe reihe = reihen(level.getServer()).get(schluessel(level, kasten));
        return reihe == null ? Optional.empty() : Optional.of(stand(level.getServer(), reihe, anwesend(level.getServer())));
    }

    // === Anmeldungen ===

    /**
     * Meldet einen Spieler an der Reihe dieses Kastens an; die Reihe wird bei Bedarf angelegt.
     *
     * <p>{@code alsBewerber} heißt: zugleich für den Königsschuss melden. Das geht nur, wenn der Ruf
     * des Spielers reicht ({@link Ruf#darfKoenigsschuss}).
     *
     * @return das Ergebnis der Anmeldung
     */
    public static Schiessreihe.Anmeldung anmelden(ServerLevel level, BlockPos kasten, ServerPlayer spieler, boolean alsBewerber) {
        // The name is stored before anything else, even if the registration then fails.
        // Announcements can then name the player while they are offline.
        daten(level.getServer()).namen.put(spieler.getUUID(), spieler.getName().getString());
        var schluessel = schluessel(level, kasten);
        Schiessreihe reihe = reihen(level.getServer()).computeIfAbsent(
                schluessel, k -> new Schiessreihe(SCHUESSE_JE_AUFRUF, ZEIT_TICKS));
        // Reicht der Ruf nicht, wird nur als Teilnehmer angemeldet und der zu geringe Ruf gemeldet,
        // außer die Bewerbung ist ohnehin geschlossen.
        boolean rufReicht = !alsBewerber || Ruf.darfKoenigsschuss(spieler);
        var ergebnis = reihe.anmelden(spieler.getUUID(), alsBewerber && rufReicht);
        if (!rufReicht && ergebnis != Schiessreihe.Anmeldung.BEWERBUNG_GESCHLOSSEN) {
            ergebnis = Schiessreihe.Anmeldung.RUF_ZU_GERING;
        }
        // The change event fires on every call, even when the registration changed nothing.
        geaendert(level, schluessel, reihe);
        return ergebnis;
    }

    /**
     * Meldet am Kasten des nächsten Vogels im Umkreis an. {@link Optional#empty()}, wenn dort kein Vogel
     * mit Kasten ist.
     */
    public static Optional<Schiessreihe.Anmeldung> anmeldenAmNaechstenVogel(ServerLevel level, BlockPos ort,
                                                                            double radius, ServerPlayer spieler,
                                                                            boolean alsBewerber) {
        return naechsterKasten(level, ort, radius)
                .map(kasten -> anmelden(level, kasten, spieler, alsBewerber));
    }

    /** Der Kasten des nächsten lebenden Vogels mit Kasten im Umkreis. */
    public static Optional<BlockPos> naechsterKasten(ServerLevel level, BlockPos ort, double radius) {
        // Distances are measured from the centre of the block, hence the 0.5 offsets.
        double x = ort.getX() + 0.5;
        double y = ort.getY() + 0.5;
        double z = ort.getZ() + 0.5;
        // The inflated box is a cube, so the filter cuts it down to a sphere. With radius 10, a
        // bird 10 blocks off on each axis lies in the box but is about 17.3 away and is dropped.
        return level.getEntitiesOfClass(HolzvogelEntity.class, new AABB(ort).inflate(radius),
                        v -> v.isAlive() && v.kasten().isPresent())
                .stream()
                .filter(v -> v.distanceToSqr(x, y, z) <= radius * radius)
                .min(Comparator.comparingDouble(v -> v.distanceToSqr(x, y, z)))
                .flatMap(HolzvogelEntity::kasten);
    }

    /** Nimmt jemanden aus der Reihe; eine leer gewordene Reihe wird entfernt. */
    public static boolean abmelden(ServerLevel level, BlockPos kasten, UUID spieler) {
        var schluessel = schluessel(level, kasten);
        Schiessreihe reihe = reihen(level.getServer()).get(schluessel);
        if (reihe == null) return false;
        // The called player is read before removal, so a new call goes out only when removal
        // changed who is called.
        Optional<UUID> vorher = reihe.aufgerufen();
        boolean warDa = reihe.abmelden(spieler, anwesend(level.getServer()));
        // The row is removed before the change event, so geaendert finds no key and reports FREI.
        if (reihe.istLeer()) reihen(level.getServer()).remove(schluessel);
        if (warDa) {
            if (!vorher.equals(reihe.aufgerufen())) aufrufen(level, schluessel, reihe);
            geaendert(level, schluessel, reihe);
        }
        return warDa;
    }

    /** Den Aufgerufenen verabschieden, den Nächsten rufen. */
    public static boolean weiter(ServerLevel level, BlockPos kasten) {
        var schluessel = schluessel(level, kasten);
        Schiessreihe reihe = reihen(level.getServer()).get(schluessel);
        if (reihe == null) return false;
        // When a row exists, the next player is always announced and true is returned, even if the
        // same player is called again.
        reihe.weiter(anwesend(level.getServer()));
        aufrufen(level, schluessel, reihe);
        geaendert(level, schluessel, reihe);
        return true;
    }

    /**
     * Ist ein anwesender Spieler an diesem Kasten gemeldet? Im Königsschuss zählen nur die Bewerber.
     */
    static boolean spielerGemeldet(ServerLevel level, BlockPos kasten) {
        Schiessreihe reihe = reihen(level.getServer()).get(schluessel(level, kasten));
        if (reihe == null) return false;
        Predicate<UUID> anwesend = anwesend(level.getServer());
        Collection<UUID> wer = reihe.abschnitt() == Schiessreihe.Abschnitt.KOENIGSSCHUSS
                ? reihe.bewerber() : reihe.teilnehmer();
        return wer.stream().anyMatch(anwesend);
    }

    // === Test ===

    public static void setzeTestAnwesenheit(Predicate<UUID> anwesenheit) {
        testAnwesenheit = anwesenheit;
    }

    private static Predicate<UUID> anwesend(MinecraftServer server) {
        // Once set, the test predicate replaces the real presence check until it is set back to
        // null.
        if (testAnwesenheit != null) return testAnwesenheit;
        return uuid -> server.getPlayerList().getPlayer(uuid) != null;
    }

    // === Der Tick ===

    private static void tick(MinecraftServer server) {
        SchiesslistenDaten daten = daten(server);
        // With no rows, the data is not marked dirty, so an idle server does not save it every
        // tick.
        if (daten.reihen.isEmpty()) {
            return;
        }
        // Die Reihen zählen jeden Tick ihre Zeit herunter, also ist der gespeicherte Zustand verändert.
        daten.setDirty();
        Predicate<UUID> anwesend = anwesend(server);
        // The loop runs over a snapshot. Anything it calls that adds or removes a row cannot break
        // iteration, and a row removed mid-loop is still handled this once.
        for (Map.Entry<SchiesslistenDaten.Schluessel, Schiessreihe> eintrag : List.copyOf(daten.reihen.entrySet())) {
            ServerLevel level = server.getLevel(eintrag.getKey().dimension());
            // If the dimension is not loaded, its rows stay as they are and do not count down.
            if (level == null) continue;
            var schluessel = eintrag.getKey();
            Schiessreihe reihe = eintrag.getValue();
            boolean geaendert = false;

            // Den Abschnitt leitet der Zustand des Vogels an diesem Kasten ab: steht nur noch der Rumpf,
            // beginnt der Königsschuss.
            HolzvogelEntity vogel = vogelAm(level, schluessel.kasten());
            // With no bird found, or the box not loaded, the phase stays as it was, but the timer
            // below still runs.
            if (vogel != null) {
                Schiessreihe.Abschnitt abschnitt = vogel.zustand().nurNochRumpf()
                        ? Schiessreihe.Abschnitt.KOENIGSSCHUSS
                        : Schiessreihe.Abschnitt.PREISSCHIESSEN;
                Optional<UUID> vorher = reihe.aufgerufen();
                // The announcement and the call follow only when setzeAbschnitt returns true, so
                // they are not repeated every tick.
                if (reihe.setzeAbschnitt(abschnitt, anwesend)) {
                    geaendert = true;
                    if (abschnitt == Schiessreihe.Abschnitt.KOENIGSSCHUSS) {
                        ansage(level, schluessel.kasten(),
                                Component.translatable(KOENIGSSCHUSS_BEGINNT).withStyle(ChatFormatting.GOLD));
                    }
                    if (!vorher.equals(reihe.aufgerufen())) aufrufen(level, schluessel, reihe);
                }
            }
            if (reihe.tick(anwesend)) {
                geaendert = true;
                aufrufen(level, schluessel, reihe);
            }
            // Listeners hear only about real changes. setDirty already ran above for every tick.
            if (geaendert) {
                geaendert(level, schluessel, reihe);
            }
        }
    }

    /** Fällt der Rumpf, ist die Reihe an diesem Kasten beendet und wird entfernt. */
    private static void teilAbgefallen(LivingEntity schuetze, HolzvogelEntity vogel, TrefferErgebnis ergebnis) {
        // Only the falling of the trunk ends a row; other parts leave it in place.
        if (ergebnis.teil() != VogelTeil.RUMPF || !(vogel.level() instanceof ServerLevel level)) return;
        vogel.kasten().ifPresent(kasten -> {
            var schluessel = schluessel(level, kasten);
            // The event fires only when a row was actually removed, not for a box without a row.
            if (reihen(level.getServer()).remove(schluessel) != null) {
                daten(level.getServer()).setDirty();
                SchiesslisteEvents.GEAENDERT.invoker().geaendert(level, schluessel.kasten(), Stand.FREI);
            }
        });
    }

    // === Der Vogel an seinem Kasten ===

    /**
     * Der erste lebende Vogel an diesem Kasten, oder null, wenn keiner da oder der Kasten nicht geladen ist.
     */
    private static HolzvogelEntity vogelAm(ServerLevel level, BlockPos kasten) {
        // An unloaded box gives null, which the tick treats as "no bird": the phase is left alone.
        if (!level.isLoaded(kasten)) {
            return null;
        }
        List<HolzvogelEntity> voegel = level.getEntitiesOfClass(HolzvogelEntity.class,
                new AABB(kasten).inflate(0.25), v -> v.isAlive());
        // The box reaches a quarter block beyond the box block. If several birds are found, which
        // one is first is not defined here.
        return voegel.isEmpty() ? null : voegel.getFirst();
    }

    // === intern ===

    /** Die Reihe, aus der dieser Vogel bedient wird, oder keine. */
    private static Optional<Schiessreihe> reiheZu(HolzvogelEntity vogel) {
        if (!(vogel.level() instanceof ServerLevel level)) return Optional.empty();
        // If no row exists, get returns null and map turns it into an empty Optional.
        return vogel.kasten().map(kasten -> reihen(level.getServer()).get(schluessel(level, kasten)));
    }

    private static void aufrufen(ServerLevel level, SchiesslistenDaten.Schluessel schluessel, Schiessreihe reihe) {
        Optional<UUID> aufgerufen = reihe.aufgerufen();
        // Nobody is called. A row that became empty stays silent; a row with members announces
        // that nobody, or no applicant, is up.
        if (aufgerufen.isEmpty()) {
            if (!reihe.istLeer()) {
                ansage(level, schluessel.kasten(), Component.translatable(
                        reihe.abschnitt() == Schiessreihe.Abschnitt.KOENIGSSCHUSS ? KEIN_BEWERBER : NIEMAND_DRAN)
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        // The literal 30 in both messages is ZEIT_TICKS in seconds (600 ticks / 20 per second). It
        // must be changed along with ZEIT_TICKS.
        UUID spieler = aufgerufen.get();
        // 30: die Antwortzeit in Sekunden.
        ansage(level, schluessel.kasten(),
                Component.translatable(AUFRUF, name(level.getServer(), spieler), 30)
                        .withStyle(ChatFormatting.YELLOW));
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(spieler);
        if (online != null) {
            // true sends the message to the action bar instead of the chat.
            online.sendSystemMessage(
                    Component.translatable(DU_BIST_DRAN, 30)
                            .withStyle(ChatFormatting.GREEN), true);
        }
    }

    private static void ansage(ServerLevel level, BlockPos kasten, Component text) {
        for (ServerPlayer spieler : level.players()) {
            // Squared distances avoid a square root: radius 64 is compared as 4096. Only players
            // in this level hear the announcement.
            if (spieler.distanceToSqr(kasten.getX() + 0.5, kasten.getY() + 0.5, kasten.getZ() + 0.5) <= AUFRUF_RADIUS * AUFRUF_RADIUS) {
                spieler.sendSystemMessage(text);
            }
        }
    }

    private static String name(MinecraftServer server, UUID uuid) {
        // For a player with no stored name, the UUID is shown as text.
        return daten(server).namen.getOrDefault(uuid, uuid.toString());
    }

    private static Stand stand(MinecraftServer server, Schiessreihe reihe, Predicate<UUID> anwesend) {
        // Names are collected only for participants.
        Map<UUID, String> namen = new HashMap<>();
        for (UUID uuid : reihe.teilnehmer()) {
            namen.put(uuid, name(server, uuid));
        }
        // Copies, so a Stand handed to listeners does not change as the row moves on.
        return new Stand(reihe.aufgerufen(), reihe.danach(anwesend), reihe.restTicks(),
                reihe.abschnitt(), List.copyOf(reihe.teilnehmer()), Set.copyOf(reihe.bewerber()), Map.copyOf(namen));
    }

    private static void geaendert(ServerLevel level, SchiesslistenDaten.Schluessel schluessel, Schiessreihe reihe) {
        MinecraftServer server = level.getServer();
        daten(server).setDirty();
        // A row that is no longer in the map, e.g. emptied by abmelden, is reported as FREI.
        SchiesslisteEvents.GEAENDERT.invoker().geaendert(level, schluessel.kasten(),
                reihen(server).containsKey(schluessel) ? stand(server, reihe, anwesend(server)) : Stand.FREI);
    }

    // === Der Knall ===

    /**
     * Die Trefferfreigabe für Vögel mit Schießliste: nur der Aufgerufene darf schießen, den Rumpf nur, wer
     * genug Ruf hat und von der Reihe zugelassen ist. Schüsse am Stand werden in die Reihe eingetragen.
     */
    static final TrefferFreigabe FREIGABE = new TrefferFreigabe() {
        @Override
        public boolean darfSchiessen(ServerPlayer schuetze, HolzvogelEntity vogel) {
            Optional<Schiessreihe> reihe = reiheZu(vogel);
            // Without a row at this bird's box, everyone may shoot.
            if (reihe.isEmpty() || reihe.get().darfSchiessen(schuetze.getUUID())) return true;
            Component wer = reihe.get().aufgerufen()
                    .map(uuid -> Component.translatable(NICHT_DRAN, name(schuetze.level().getServer(), uuid)))
                    .orElseGet(() -> Component.translatable(reihe.get().abschnitt() == Schiessreihe.Abschnitt.KOENIGSSCHUSS
                            ? KEIN_BEWERBER : NIEMAND_DRAN));
            // copy() gives a mutable component to style.
            schuetze.sendSystemMessage(wer.copy().withStyle(ChatFormatting.RED), true);
            return false;
        }

        @Override
        public boolean teilFreigegeben(ServerPlayer schuetze, HolzvogelEntity vogel, VogelTeil teil) {
            // The bird's own state decides first. The row only adds rules for the trunk.
            if (!vogel.zustand().freigegeben(teil)) return false;
            if (teil != VogelTeil.RUMPF) return true;
            // Der Rumpf steht nur Spielern mit genug Ruf offen, und bei einer Reihe nur denen, die sie zulässt.
            return Ruf.darfKoenigsschuss(schuetze) &&
                    reiheZu(vogel).map(r -> r.darfRumpf(schuetze.getUUID())).orElse(true);
        }

        @Override
        public void geschossen(ServerPlayer schuetze, HolzvogelEntity vogel) {
            if (!(vogel.level() instanceof ServerLevel level)) return;
            // Reputation changes for every shot at the stand, even when the bird has no box or the
            // box has no row.
            Ruf.aendern(schuetze, RufGrund.SCHUSS_AM_STAND);
            vogel.kasten().ifPresent(kasten -> {
                var schluessel = schluessel(level, kasten);
                Schiessreihe reihe = reihen(level.getServer()).get(schluessel);
                // Announcement and change event follow only when geschossen returns true.
                if (reihe != null && reihe.geschossen(schuetze.getUUID(), anwesend(level.getServer()))) {
                    aufrufen(level, schluessel, reihe);
                    geaendert(level, schluessel, reihe);
                }
            });
        }
    };
}
