package io.github.galvoto.schuetzenfest.fest;

import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Sagt im Chat an, wenn ein Abschnitt des Festablaufs abgeschlossen ist,
 * und nennt dabei den folgenden Schritt.
 *
 * <p>Je Schritt wird höchstens eine Ansage ausgegeben.</p>
 */
public final class Festuhr {
    /** Übersetzungsschlüssel: Abschnitt fertig, nächster folgt. %1$s = aktuelle Phase, %2$s = folgende Phase. */
    public static final String ANSAGE_FERTIG = "fest.schuetzenfest.ansage.fertig";
    /** Übersetzungsschlüssel: Abschnitt fertig, letzter Schritt des Festes. %1$s = aktuelle Phase. */
    public static final String ANSAGE_FERTIG_ENDE = "fest.schuetzenfest.ansage.fertig_ende";

    /** Zustand zur Zeit der letzten Ansage; {@code null}, solange für den laufenden Schritt nichts gemeldet ist. */
    private static Festzustand fertigIn;

    private Festuhr() {
    }

    /** Meldet – einmal je Schritt – dass der laufende Abschnitt abgeschlossen ist. */
    public static void abschnittFertig(MinecraftServer server) {
        Festzustand z = Festablauf.lesen(server);
        // Compared by gleicherSchritt, which ignores the status: pausing and resuming keep the
        // message from repeating. A new fest with the same index has a higher festNummer and is
        // announced again.
        if (!z.aktiv() || fertigIn != null && fertigIn.gleicherSchritt(z)) return;
        fertigIn = z;

        Optional<Festplan.Schritt> naechster = naechster(z);
        Component meldung = naechster
                .map(s -> Component.translatable(ANSAGE_FERTIG,
                        Component.translatable(z.phase().sprachSchluessel()),
                        Component.translatable(s.phase().sprachSchluessel()).withStyle(ChatFormatting.GREEN)))
                .orElseGet(() -> Component.translatable(ANSAGE_FERTIG_ENDE,
                        Component.translatable(z.phase().sprachSchluessel())));
        // copy() gives a MutableComponent, which withStyle needs; the result of map is typed only
        // as Component.
        server.getPlayerList().broadcastSystemMessage(meldung.copy().withStyle(ChatFormatting.GOLD), false);
    }

    /** Ist für den laufenden Schritt schon gemeldet, dass er fertig ist? */
    public static boolean fertig(MinecraftServer server) {
        return fertigIn != null && fertigIn.gleicherSchritt(Festablauf.lesen(server));
    }

    /** Der Folgeschritt des Plans, oder leer am letzten Schritt. */
    public static Optional<Festplan.Schritt> naechster(Festzustand z) {
        int i = z.schritt() + 1;
        // Empty on the last step (index 17) and when no fest is active, which selects
        // ANSAGE_FERTIG_ENDE.
        return z.aktiv() && i < Festplan.SCHRITTE.size()
                ? Optional.of(Festplan.schritt(i))
                : Optional.empty();
    }

    public static void register() {
        // Wechselt der Schritt, darf wieder angesagt werden.
        FestEvents.ZUSTAND_GEAENDERT.register((server, vorher, nachher) -> {
            // Ending the fest also clears it, because gleicherSchritt is false for inactive
            // states.
            if (fertigIn != null && !fertigIn.gleicherSchritt(nachher)) {
                fertigIn = null;
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> fertigIn = null);
    }
}
