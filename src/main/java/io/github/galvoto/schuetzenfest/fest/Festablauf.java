package io.github.galvoto.schuetzenfest.fest;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.Optional;
import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Verwaltet den Zustand des Schützenfests: liest ihn, führt Übergänge durch
 * (und informiert mit {@link FestEvents#ZUSTAND_GEAENDERT}) und sagt jeden
 * Übergang im Chat an.
 */
public final class Festablauf {
    /** Übersetzungsschlüssel der allgemeinen Phasenansage im Chat (%1$s: Tag, %2$s: Anzeigename der Phase). */
    public static final String ANSAGE_PHASE = "fest.schuetzenfest.ansage.phase";
    /** Übersetzungsschlüssel der Pausenansage im Chat. */
    public static final String ANSAGE_PAUSE = "fest.schuetzenfest.ansage.pause";
    /** Übersetzungsschlüssel der Festende-Ansage im Chat. */
    public static final String ANSAGE_ENDE = "fest.schuetzenfest.ansage.ende";

    /** Persistenter Festzustand, gespeichert auf der Overworld. */
    public static final AttachmentType<Festzustand> ZUSTAND = AttachmentRegistry.create(
            Schuetzenfest.id("festzustand"),
            builder -> builder
                    .persistent(Festzustand.CODEC)
                    .initializer(() -> Festzustand.ANFANG));

    /** Der laufende Schritt und die Weltuhr, zu der er begonnen hat. */
    private static Festzustand beginn = Festzustand.ANFANG;
    private static long begonnen;
    /** Schritt, dessen Weiter auf die feste Anfangszeit der nächsten Phase wartet; gespeichert wie der Festzustand. */
    private static final AttachmentType<Festzustand> GEHALTEN = AttachmentRegistry.create(Schuetzenfest.id("fest_gehalten"),
            builder -> builder.persistent(Festzustand.CODEC).initializer(() -> Festzustand.ANFANG));

    private Festablauf() {
    }

    public static Festzustand lesen(MinecraftServer server) {
        return server.overworld().getAttachedOrCreate(ZUSTAND);
    }

    /**
     * Führt einen Übergang durch: {@code schritt} erhält den aktuellen Zustand und
     * liefert den Folgezustand oder {@link Optional#empty()}, wenn der Schritt hier
     * nicht zutrifft. Im Erfolgsfall wird der Zustand gesetzt, im Chat angesagt
     * und {@link FestEvents#ZUSTAND_GEAENDERT} benachrichtigt. Der nächste Schritt,
     * dessen Phase eine feste Anfangszeit hat, wartet bis dahin; geliefert wird dann
     * der unveränderte Zustand.
     */
    public static Optional<Festzustand> uebergang(MinecraftServer server, Function<Festzustand, Optional<Festzustand>> schritt) {
        // The state is read again on every call, so a step always builds on the latest stored
        // value.
        Festzustand vorher = lesen(server);
        Optional<Festzustand> nachher = schritt.apply(vorher);
        // The clock's tick moves a held step on once the start time is reached.
        if (nachher.filter(n -> n.festNummer() == vorher.festNummer() && n.schritt() == vorher.schritt() + 1
                && Tagesablauf.weiterAb(n.phase(), server.overworld().getOverworldClockTime()).isPresent()).isPresent()) {
            server.overworld().setAttached(GEHALTEN, vorher);
            Festuhr.abschnittFertig(server);
            return Optional.of(vorher);
        }
        nachher.ifPresent(n -> {
            // Stored before the chat message and the event, so listeners calling lesen already see
            // the new state.
            server.overworld().setAttached(ZUSTAND, n);
            ansagen(server, vorher, n);
            try {
                FestEvents.ZUSTAND_GEAENDERT.invoker().zustandGeaendert(server, vorher, n);
            } catch (RuntimeException e) {
                Schuetzenfest.LOGGER.error("Fehler in einem Listener des Festablaufs", e);
            }
        });
        return nachher;
    }

    private static void ansagen(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        Component meldung;
        // Checked first because an ended fest keeps its last step, which would otherwise be
        // announced as a phase.
        if (!nachher.aktiv()) {
            meldung = Component.translatable(ANSAGE_ENDE).withStyle(ChatFormatting.GOLD);
        } else if (nachher.status() == Festzustand.Status.PAUSIERT) {
            meldung = Component.translatable(ANSAGE_PAUSE).withStyle(ChatFormatting.GRAY);
        } else {
            // Angesagt werden Tag und Phase des neuen Schritts.
            meldung = Component.translatable(ANSAGE_PHASE, nachher.tag(),
                    Component.translatable(nachher.phase().sprachSchluessel()).withStyle(ChatFormatting.GREEN)
            ).withStyle(ChatFormatting.GOLD);
        }
        server.getPlayerList().broadcastSystemMessage(meldung, false);
    }

    /** Die Weltuhr schaltet weiter: am festen Ende eines Schritts und zur Anfangszeit eines gehaltenen Weiter. */
    private static void tick(MinecraftServer server) {
        Festzustand z = lesen(server);
        long uhr = server.overworld().getOverworldClockTime();
        if (!z.gleicherSchritt(beginn)) {
            beginn = z;
            begonnen = uhr;
        }
        // A paused fest does not move.
        if (z.status() == Festzustand.Status.LAEUFT
                && (server.overworld().getAttachedOrCreate(GEHALTEN).gleicherSchritt(z)
                        || uhr >= Tagesablauf.ende(z.phase(), begonnen).orElse(Long.MAX_VALUE))) {
            uebergang(server, Festzustand::weiter);
        }
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Festablauf::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> beginn = Festzustand.ANFANG);
    }
}
