package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesListen;
import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesMusikPakete;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Netzstand der Fahrgeschäftsmusik auf dem Client.
 *
 * <p>Der Server schickt den Stand; ein offenes Menü wird bei jedem neuen Stand
 * aufgefrischt.
 */
public final class KirmesListenClient {
    /**
     * Same empty state that DISCONNECT installs: no lists, no songs, serverMillis 0 and no
     * permission to change anything.
     */
    private static KirmesMusikPakete.Stand stand =
            new KirmesMusikPakete.Stand(List.of(), List.of(), 0, false);
    private static Map<String, KirmesListen.Liste> listen = Map.of();
    /** Liedlänge in Sekunden je Hash. */
    private static Map<String, Integer> laengen = Map.of();
    /** Server-Millis minus Spieler-Millis: zum Berechnen, was *gerade* läuft. */
    private static long versatz;

    private KirmesListenClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(KirmesMusikPakete.Stand.TYPE,
                (paket, kontext) -> {
                    // Take over the new state before refreshing the menu, because aktualisieren
                    // reloads its draft from liste() here.
                    uebernehmen(paket);
                    // Ein offenes Menü zeigt den Stand doch gerade an.
                    if (kontext.client().gui.screen() instanceof KirmesMenueBildschirm offen) {
                        offen.aktualisieren();
                    }
                });

        ClientPlayNetworking.registerGlobalReceiver(KirmesMusikPakete.Oeffnen.TYPE,
                (paket, kontext) -> kontext.client().gui.setScreen(new KirmesMenueBildschirm(paket.fahrgeschaeft())));

        // Beim Verlassen der Welt den Stand des alten Servers verwerfen.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                uebernehmen(new KirmesMusikPakete.Stand(List.of(), List.of(), 0, false)));
    }

    /**
     * Replaces all three views at once. If several entries share an attraction or a hash, the last
     * one wins.
     */
    private static void uebernehmen(KirmesMusikPakete.Stand neu) {
        stand = neu;
        Map<String, KirmesListen.Liste> l = new HashMap<>();
        neu.listen().forEach(z -> l.put(z.fahrgeschaeft(), z.liste()));
        listen = Map.copyOf(l);
        Map<String, Integer> s = new HashMap<>();
        neu.lieder().forEach(lied -> s.put(lied.hash(), lied.sekunden()));
        laengen = Map.copyOf(s);
        // A serverMillis of 0 means no server time, so the local clock is used unchanged. Example:
        // server 1 000 500, local 1 000 000 gives versatz 500.
        versatz = neu.serverMillis() == 0 ? 0 : neu.serverMillis() - System.currentTimeMillis();
    }

    public static KirmesMusikPakete.Stand stand() {
        return stand;
    }

    public static KirmesListen.Liste liste(String fahrgeschaeft) {
        return listen.getOrDefault(fahrgeschaeft, KirmesListen.Liste.LEER);
    }

    /** Was beim Fahrgeschäft gerade spielt, gerechnet in Serverzeit. */
    public static Optional<KirmesListen.Spur> spur(String fahrgeschaeft) {
        KirmesListen.Liste liste = listen.get(fahrgeschaeft);
        // Outside a world nothing plays, even if lists are still held.
        if (liste == null || liste.leer() || Minecraft.getInstance().level == null) {
            return Optional.empty();
        }
        return KirmesListen.spur(fahrgeschaeft, liste, laengen,
                System.currentTimeMillis() + versatz);
    }
}
