/*
 * During the market assembly phase, a server tick handler signs players up for the procession
 * while they stand on the assembly area of the host village. It signs them off again when they
 * leave. Players signed up this way are tracked in `AUF_DER_FLAECHE`, and only they are signed off
 * automatically. The explicit commands take the player out of that set, so an explicit sign-up
 * survives leaving the area. `register` must be called for the handler to run.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.ruf.RufGrund;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;
import io.github.galvoto.schuetzenfest.vereinsfahne.Tragefahne;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Die Anmeldung zum Umzug. Während des Antretens am Markt meldet sich an, wer
 * auf die Antretefläche tritt, und wieder ab, wer sie verlässt; daneben gibt es
 * die ausdrückliche An- und Abmeldung.
 */
public final class Umzugsanmeldung {
    public static final String ANGETRETEN = "dorf.schuetzenfest.anmeldung.angetreten";
    public static final String WEGGETRETEN = "dorf.schuetzenfest.anmeldung.weggetreten";
    public static final String ANGEMELDET = "dorf.schuetzenfest.anmeldung.angemeldet";
    public static final String ZUSCHAUER = "dorf.schuetzenfest.anmeldung.zuschauer";
    public static final String NICHT_ANGEMELDET =
        "dorf.schuetzenfest.anmeldung.nicht_angemeldet";

    /** Die Flächenprüfung läuft jeden zehnten Tick. */
    static final int TAKT = 10;

    /** Spieler, die durch Betreten der Fläche angemeldet wurden. */
    private static final Set<UUID> AUF_DER_FLAECHE = new HashSet<>();

    private Umzugsanmeldung() {
    }

    /** Bestimmt den Zugteil aus Vorstandsrecht, Kapelle, Fahne und Gliederung. */
    static Zugordnung.Zugteil zugteil(ServerPlayer sp, Optional<Dorf> dorf) {
        // Without a host village, nobody counts as board member.
        boolean vorstand = dorf.map(d -> Schuetzendorf.darfAendern(sp, d)).orElse(false);
        // The flag counts in either hand.
        return RoutenstabRegeln.zugteil(
            vorstand,
            Kapelle.stimmeVon(sp).isPresent(),
            Tragefahne.ist(sp.getMainHandItem()) || Tragefahne.ist(sp.getOffhandItem()),
            Gliederungen.zugteil(sp)
        );
    }

    /** Meldet den Spieler ausdrücklich zum Umzug an. */
    public static int mitmarschieren(ServerPlayer sp) {
        Optional<Dorf> dorf = Schuetzendorf.lesen(sp.level().getServer()).ausrichterDorf();
        Zugordnung.Zugteil teil = zugteil(sp, dorf);
        // Checked before signing up, so reputation rises only on a first sign-up. A repeated call
        // just updates the procession part.
        boolean neu = !Umzug.istAngemeldet(sp.getUUID());
        Umzug.anmeldenSpieler(sp.getUUID(), teil);
        if (neu) {
            Ruf.aendern(sp, RufGrund.UMZUG_ANGEMELDET);
        }
        // Once out of the set, walking off the area no longer signs the player off.
        Umzugsanmeldung.AUF_DER_FLAECHE.remove(sp.getUUID());
        sp.sendSystemMessage(
            Component.translatable(ANGEMELDET, Component.translatable(teil.sprachSchluessel()))
                .withStyle(ChatFormatting.GREEN)
        );
        return 1;
    }

    /** Meldet den Spieler ab; wer gar nicht angemeldet war, erfährt das. */
    public static int zuschauen(ServerPlayer sp) {
        // A player still on the area is signed up again at the next check, since they are then
        // neither in the set nor assigned.
        Umzugsanmeldung.AUF_DER_FLAECHE.remove(sp.getUUID());
        boolean war = Umzug.abmeldenSpieler(sp.getUUID());
        sp.sendSystemMessage(
            Component.translatable(war ? ZUSCHAUER : NICHT_ANGEMELDET)
                .withStyle(ChatFormatting.YELLOW)
        );
        // Returns 1 only if the player had been signed up.
        return war ? 1 : 0;
    }

    private static void tick(MinecraftServer server) {
        // Runs on ticks 5, 15, 25 and so on, once every TAKT ticks.
        if (server.getTickCount() % TAKT != TAKT / 2) {
            return;
        }
        if (!Festablauf.lesen(server).laeuft(FestPhase.ANTRETEN_MARKT)) {
            // Clearing outside the phase means stale entries cannot trigger sign-offs the next
            // time assembly starts.
            Umzugsanmeldung.AUF_DER_FLAECHE.clear();
            return;
        }
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).ausrichterDorf();
        if (dorf.isEmpty()) {
            // With no host village the set stays as it is.
            return;
        }
        // Die Fläche richtet sich nach Mitte und Blickrichtung der Front.
        AntretenAmMarkt.Front front = AntretenAmMarkt.frontIn(server, dorf.get());
        double bx = front.blick().getStepX();
        double bz = front.blick().getStepZ();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            // Standing on the area requires not spectating, being in the Overworld, and being less
            // than 6 blocks above or below the front's centre. The player must also be inside the
            // area that `RoutenstabRegeln` derives from centre and facing.
            boolean drauf = !sp.isSpectator()
                && sp.level().dimension() == Level.OVERWORLD
                && Math.abs(sp.getY() - front.mitte().y) < 6
                && RoutenstabRegeln.inFlaeche(front.mitte().x, front.mitte().z, bx, bz,
                    sp.getX(), sp.getZ());
            UUID u = sp.getUUID();
            // Players who already have a part, such as those signed up explicitly, are neither
            // reassigned nor tracked. Area sign-ups do not change reputation.
            if (drauf && !Umzugsanmeldung.AUF_DER_FLAECHE.contains(u)
                && Umzug.zugteilVon(u).isEmpty()) {
                Zugordnung.Zugteil teil = zugteil(sp, dorf);
                Umzug.anmeldenSpieler(u, teil);
                Umzugsanmeldung.AUF_DER_FLAECHE.add(u);
                sp.sendSystemMessage(
                    Component.translatable(ANGETRETEN, Component.translatable(teil.sprachSchluessel()))
                        .withStyle(ChatFormatting.GREEN)
                );
            } else if (!drauf && Umzugsanmeldung.AUF_DER_FLAECHE.remove(u)) {
                Umzug.abmeldenSpieler(u);
                sp.sendSystemMessage(
                    Component.translatable(WEGGETRETEN).withStyle(ChatFormatting.YELLOW)
                );
            }
        }
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Umzugsanmeldung::tick);
    }
}
