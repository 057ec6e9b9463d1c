package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Eine Polonaise: eine Kette von Spielern, die der Spur ihrer Spitze folgen.
 * Sie löst sich auf, sobald weniger als zwei Glieder übrig sind.
 */
final class Polonaise {
    /** Anführer zuerst. */
    private final List<UUID> kette = new ArrayList<>();

    /**
     * Tatsächlicher Bewegungspfad des Anführers (x, z), neuester zuerst.
     * Die Glieder folgen Punkt für Punkt dieser Spur statt auf geradem Weg.
     */
    private final ArrayDeque<double[]> spur = new ArrayDeque<>();

    int groesse() {
        return kette.size();
    }

    /** Läuft die Polonaise? Ab zwei Gliedern. */
    boolean laeuft() {
        return kette.size() >= 2;
    }

    boolean enthaelt(ServerPlayer spieler) {
        return kette.contains(spieler.getUUID());
    }

    /**
     * Hängt {@code wer} an. Ist die Kette leer, wird {@code an} ihre Spitze.
     *
     * @return wahr, wenn sich {@code wer} anreihte.
     */
    boolean anhaengen(ServerPlayer wer, ServerPlayer an) {
        // Nobody can join themselves, and nobody can join twice.
        if (wer == an || enthaelt(wer)) {
            return false;
        }
        if (kette.isEmpty()) {
            // Der Angetippte wird Spitze
            kette.add(an.getUUID());
            // A fresh chain starts its trail at the current position of the new head.
            spur.clear();
            spur.addFirst(new double[]{an.getX(), an.getZ()});
            an.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.spitze", wer.getDisplayName()));
        } else if (!enthaelt(an)) {
            // If the tapped player is not in the chain, the newcomer joins at the back instead.
            an = vordermann(wer.level().getServer()); // sonst ans letzte Glied
        }
        // Looked up before the add, so this is the member directly ahead of the newcomer.
        ServerPlayer vorne = vordermann(wer.level().getServer());
        kette.add(wer.getUUID());
        wer.sendSystemMessage(
                Component.translatable("meldung.schuetzenfest.polonaise.angehaengt",
                        vorne != null ? vorne.getDisplayName() : an.getDisplayName()));
        return true;
    }

    /** Letztes noch anwesendes Glied der Kette. */
    private ServerPlayer vordermann(MinecraftServer server) {
        // Searches from the back and skips members who are offline.
        for (int i = kette.size() - 1; i >= 0; i--) {
            ServerPlayer p = server.getPlayerList().getPlayer(kette.get(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    List<ServerPlayer> mitglieder(MinecraftServer server) {
        List<ServerPlayer> liste = new ArrayList<>();
        for (UUID id : kette) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                liste.add(p);
            }
        }
        return liste;
    }

    void aufloesen(MinecraftServer server) {
        for (ServerPlayer p : mitglieder(server)) {
            p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.ende"));
        }
        kette.clear();
        spur.clear();
    }

    // ── Physik ────────────────────────────────────────────────────────────────

    /**
     * Schreibt die Spur fort und zieht die Glieder hinter der Spitze her.
     *
     * @param ziehen false: nur die Spur fortschreiben, niemand wird gezogen.
     */
    void tick(ServerLevel level, boolean ziehen) {
        MinecraftServer server = level.getServer();

        // Wer offline, in einer anderen Welt oder Zuschauer ist, scheidet aus
        Iterator<UUID> it = kette.iterator();
        while (it.hasNext()) {
            ServerPlayer p = server.getPlayerList().getPlayer(it.next());
            if (p == null || p.level() != level || p.isSpectator()) {
                it.remove();
            }
        }

        // Members who dropped out may leave fewer than two, which ends the polonaise.
        if (kette.size() < 2) {
            aufloesen(server);
            return;
        }

        // Cannot be null, because offline members were removed above.
        ServerPlayer spitze = server.getPlayerList().getPlayer(kette.getFirst());

        // Anführer in die Spur, neuester zuerst, erst ab 0,3 Blöcken Bewegung
        double[] neu = {spitze.getX(), spitze.getZ()};
        double[] zuletzt = spur.peekFirst();
        // The first point is always taken. After that, a point is only added once the head has
        // moved at least 0.3 blocks.
        if (zuletzt == null || Math.hypot(neu[0] - zuletzt[0], neu[1] - zuletzt[1]) >= 0.3) {
            spur.addFirst(neu);
            // The maximum trail length grows with the chain length.
            while (spur.size() > KettenRegeln.spurPunkte(kette.size())) {
                spur.removeLast();
            }
        }

        // The trail is kept up even when no one is pulled, so it is ready once pulling resumes.
        if (!ziehen) {
            return;
        }

        // Kopie der Spur mit der aktuellen Position der Spitze vorn
        List<double[]> punkte = new ArrayList<>(spur);
        // The trail holds at least one point here. Replacing it affects only this copy, not spur.
        punkte.set(0, neu);
        List<UUID> raus = new ArrayList<>();

        // Starts at 1 because the head is never pulled.
        for (int i = 1; i < kette.size(); i++) {
            ServerPlayer p = server.getPlayerList().getPlayer(kette.get(i));
            // Wer schleicht, verlässt die Kette
            if (p.isShiftKeyDown()) {
                raus.add(p.getUUID());
                p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.verlassen"));
                continue;
            }
            // Ziel = Punkt der Spur, je Glied 1,2 Blöcke Laufweg weiter hinter der Spitze
            double[] ziel = KettenRegeln.punktHinter(punkte, i * 1.2);
            double[] wo = {p.getX(), p.getZ()};
            // Mehr als 10 Blöcke vom Ziel entfernt: abgehängt
            if (Math.hypot(ziel[0] - wo[0], ziel[1] - wo[1]) > 10.0) {
                raus.add(p.getUUID());
                p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.abgehaengt"));
                continue;
            }
            double[] v = KettenRegeln.zug(wo, ziel);
            // Waagerecht ziehen, senkrechte Bewegung bleibt; dem Client die neue Bewegung schicken
            p.setDeltaMovement(v[0], p.getDeltaMovement().y, v[1]);
            // Player movement is handled on the client, so the new velocity only takes effect once
            // it is sent.
            p.connection.send(new ClientboundSetEntityMotionPacket(p));
        }

        if (spitze.isShiftKeyDown()) {
            raus.add(spitze.getUUID());
            spitze.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.verlassen"));
        }
        // Removal happens after the loop, so the indices stay valid while iterating.
        kette.removeAll(raus);
        if (kette.size() < 2) {
            aufloesen(server);
        }
    }
}
