package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.dorf.Fackelmarsch;
import io.github.galvoto.schuetzenfest.dorf.Umzugsplaene;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Stueck;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Der Zapfenstreich und der Kehraus.
 *
 * <p>Beide spielen ein Stück an den Feiern, am Ort des Zapfenstreichs oder bei den Spielern;
 * solange sie laufen, ist die übrige Musik gesperrt. Nach dem Zapfenstreich beginnt die Party
 * mit bunten Lichtern, nach dem Kehraus werden die Feiern ausgeschaltet.
 */
public final class Zapfenstreich {

    private Zapfenstreich() {}

    /** Pause in Ticks zwischen dem Ende des Stücks und dem nächsten Schritt. */
    public static final int PAUSE_TICKS = 40;

    /** Wie nah zwei Kapellen bei den Spielern höchstens beieinander stehen dürfen. */
    private static final double GRUPPE = 32.0;

    /**
     * Only one run exists at a time; starting a new one ends the previous run.
     */
    private static Ablauf ablauf;

    /** Der Festtag, an dessen Abend der Krönungsball stattfindet. */
    public static final int BALL_TAG = 4;

    private record Anker(ServerLevel level, Vec3 wo) {}

    /** Ein laufender Zapfenstreich oder Kehraus. */
    private static final class Ablauf {
        final List<Anker> anker;
        int schritt; // 0 = Zapfenstreich, 1 = Kehraus
        int ticks;

        Ablauf(List<Anker> anker, int schritt) {
            this.anker = anker;
            this.schritt = schritt;
        }
    }

    /** Die Musik bleibt gesperrt, solange Zapfenstreich oder Kehraus laufen. */
    public static boolean musikGesperrt() {
        return ablauf != null;
    }

    /** Spielt gerade der Zapfenstreich? */
    public static boolean zapfenstreichSpielt() {
        return ablauf != null && ablauf.schritt == 0;
    }

    // --- Festphasen ------------------------------------------------------------

    private static void zustandGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        // A phase ending is handled before a phase starting in the same change. A Kehraus that is
        // already running is not cut off here.
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.ZAPFENSTREICH) && ablauf != null && ablauf.schritt == 0) {
            beenden();
        }
        if (FestEvents.phaseEndet(vorher, nachher, FestPhase.FESTZELT_ABEND)) {
            // kehraus calls beenden, so any Zapfenstreich still running is aborted.
            kehraus(server);
        }
        // Übernimmt der Fackelmarsch nicht, spielt der Zapfenstreich selbst.
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.ZAPFENSTREICH) && !Fackelmarsch.uebernimmt(server)) {
            starten(server);
        }
        // Am Abend des Balltags: der Krönungsball.
        if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.FESTZELT_ABEND) && nachher.tag() == BALL_TAG) {
            kroenungsball(server);
        }
    }

    /**
     * Der Krönungsball: kündigt ihn an, mit dem Namen des amtierenden Königs, falls es einen
     * gibt, und spielt in allen Feiern bei warmem Licht den Ehrentanz.
     */
    public static void kroenungsball(MinecraftServer server) {
        Optional<String> koenig = KoenigsRegister.lesen(server).amtierend().map(e -> e.name());

        Component meldung = koenig
                .map(name -> (Component) Component
                        .translatable("meldung.schuetzenfest.kroenungsball.koenig", name))
                .orElseGet(() -> Component.translatable("meldung.schuetzenfest.kroenungsball"));
        server.getPlayerList().broadcastSystemMessage(meldung.copy()
                .withStyle(ChatFormatting.GOLD), false);

        for (Feier f : Feiern.alle()) {
            Feiern.lichterSchalten(f, true, Lichtszene.WARM);
            Feiern.sonderstueck(f, Partymusik.EHRENTANZ);
            // Mood is capped at 100, so 90 becomes 100, not 105.
            f.stimmung = Math.min(100.0, f.stimmung + 15.0);
        }
    }

    /** Startet den Zapfenstreich, am geplanten Ort des Umzugs, falls es einen gibt. */
    public static void starten(MinecraftServer server) {
        starten(server, Umzugsplaene.zapfenstreichOrt(server));
    }

    /**
     * Startet den Zapfenstreich. Ist ein Ort gegeben, spielt die Kapelle dort; sonst an den
     * Feiern oder bei den Spielern.
     *
     * @param ort der Ort des Zapfenstreichs, oder leer
     */
    public static void starten(MinecraftServer server, Optional<Vec3> ort) {
        // Ending first frees the "zapfenstreich:i" keys of the old run before new ones reuse them.
        beenden();

        // With a place given, the Feiern are still stopped and lit but add no anchors. The place
        // in the overworld becomes the only anchor.
        List<Anker> anker = ankerSammeln(server, Lichtszene.FACKELN, ort.isPresent());
        ort.ifPresent(w -> anker.add(new Anker(server.overworld(), w)));

        // Set before playing, so musikGesperrt already holds while the pieces start.
        ablauf = new Ablauf(anker, 0);
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable("meldung.schuetzenfest.zapfenstreich").withStyle(ChatFormatting.GOLD), false);
        spielen(anker, Partymusik.ZAPFENSTREICH);
    }

    /** Der Kehraus: das letzte Lied, bei warmem Licht. */
    public static void kehraus(MinecraftServer server) {
        beenden();
        List<Anker> anker = ankerSammeln(server, Lichtszene.WARM, false);
        ablauf = new Ablauf(anker, 1);
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable("meldung.schuetzenfest.zapfenstreich.letztes_lied").withStyle(ChatFormatting.GOLD), false);
        spielen(anker, Partymusik.KEHRAUS);
    }

    /**
     * Stoppt die Musik aller Feiern, schaltet ihr Licht auf die Szene und sammelt die Orte, an
     * denen die Kapellen spielen.
     */
    private static List<Anker> ankerSammeln(MinecraftServer server, Lichtszene licht, boolean ortDa) {
        List<Anker> anker = new ArrayList<>();
        for (Feier f : Feiern.alle()) {
            Feiern.musikStoppen(f);
            Feiern.lichterSchalten(f, true, licht);
            if (!ortDa) {
                anker.add(new Anker(f.level, f.mitte()));
            }
        }

        // Ohne Feier und ohne Ort: bei den Spielern spielen, aber nie zwei Kapellen dicht beieinander.
        if (anker.isEmpty() && !ortDa) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.isSpectator() || !(p.level() instanceof ServerLevel lvl)) {
                    continue;
                }
                boolean nah = anker.stream().anyMatch(
                        a -> a.level() == lvl && a.wo().distanceToSqr(p.position()) < GRUPPE * GRUPPE);
                if (!nah) {
                    anker.add(new Anker(lvl, p.position()));
                }
            }
        }
        return anker;
    }

    /** An jedem Anker spielt eine Kapelle das Stück. */
    private static void spielen(List<Anker> anker, Stueck stueck) {
        for (int i = 0; i < anker.size(); i++) {
            Anker a = anker.get(i);
            // The key comes from the list index and must match the loop in beenden, which ends the
            // same number of keys.
            Kapelle.spielen("zapfenstreich:" + i, stueck, a.level(), a::wo, false);
        }
    }

    private static void beenden() {
        if (ablauf != null) {
            for (int i = 0; i < ablauf.anker.size(); i++) {
                Kapelle.beenden("zapfenstreich:" + i);
            }
        }
        ablauf = null;
    }

    // --- Laufender Ablauf ------------------------------------------------------

    private static void tick(MinecraftServer server) {
        // Torch particles run every 5 ticks, whether or not a run is active.
        if (server.getTickCount() % 5 == 0) {
            fackeln(server);
        }

        if (ablauf == null) {
            return;
        }
        ablauf.ticks++;

        // Ticks are counted from the start. The run ends after the piece's length plus 40 ticks of
        // pause.
        if (ablauf.schritt == 0 && ablauf.ticks >= Partymusik.ZAPFENSTREICH.dauerTicks() + PAUSE_TICKS) {
            // The Kapellen are not ended explicitly here; dropping the run only lifts the lock.
            ablauf = null; // die Musiksperre endet hier
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("meldung.schuetzenfest.zapfenstreich.party").withStyle(ChatFormatting.GOLD), false);
            // Party: bunte Lichter.
            for (Feier f : Feiern.alle()) {
                Feiern.lichterSchalten(f, true, Lichtszene.BUNT);
            }

        } else if (ablauf.schritt == 1 && ablauf.ticks >= Partymusik.KEHRAUS.dauerTicks() + PAUSE_TICKS) {
            ablauf = null;
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("meldung.schuetzenfest.feierabend").withStyle(ChatFormatting.GOLD), false);
            for (Feier f : Feiern.alle()) {
                // After the Kehraus, every Feier is switched off through its desk.
                Feiern.ausschalten(f.level, f.pult);
            }
        }
    }

    // --- Fackeln ---------------------------------------------------------------

    private static void fackeln(MinecraftServer server) {
        // A count of 0 turns the torch particles off entirely.
        int n = FestabendConfig.aktuell().partikel(1);
        if (n == 0) {
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.isSpectator() || !(p.level() instanceof ServerLevel lvl)) {
                continue;
            }
            if (p.getMainHandItem().is(FestabendItems.FESTFACKEL) || p.getOffhandItem().is(FestabendItems.FESTFACKEL)) {
                Vec3 blick = p.getLookAngle();
                // Placed 0.4 blocks ahead along the horizontal look direction and 0.35 above the
                // eyes, with a small spread.
                lvl.sendParticles(ParticleTypes.FLAME,
                        p.getX() + blick.x * 0.4, p.getEyeY() + 0.35, p.getZ() + blick.z * 0.4,
                        n, 0.04, 0.04, 0.04, 0.005);
            }
        }
    }

    // --- Registrierung ---------------------------------------------------------

    static void register() {
        FestEvents.ZUSTAND_GEAENDERT.register(Zapfenstreich::zustandGeaendert);
        ServerTickEvents.END_SERVER_TICK.register(Zapfenstreich::tick);
        // On server stop the run is dropped without ending its Kapellen, so the static field does
        // not carry over to the next server in the same JVM.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ablauf = null);
    }
}
