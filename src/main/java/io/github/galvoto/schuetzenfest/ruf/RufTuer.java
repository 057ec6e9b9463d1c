package io.github.galvoto.schuetzenfest.ruf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.phys.Vec3;

/**
 * Der Tuersteher: ein Eisengolem, der Spieler mit Hausverbot vor die Tuer setzt
 * und geehrten Spielern zunickt.
 */
public final class RufTuer {

    /** Meldung an den, der vor die Tuer gesetzt wird. */
    public static final String VOR_DIE_TUER = "ruf.schuetzenfest.tuersteher.vor_die_tuer";
    /** Kleiner Gruss fuer Geehrte. */
    public static final String NICKT = "ruf.schuetzenfest.tuersteher.nickt";

    /** So nah muss man dem Tuersteher sein, bis er einen bemerkt. */
    static final double NAEHE = 5.0;
    /** Ticks zwischen zwei Gruessen. */
    static final int GRUSS_PAUSE = 60 * 20;

    /**
     * Shared by every doorman and every level: a greeting from one golem also counts for all the
     * others. Holds the game time of the last greeting for each player UUID.
     */
    private static final Map<UUID, Long> LETZTER_GRUSS = new HashMap<>();

    private RufTuer() {
    }

    /**
     * Eine Runde: jeden Spieler in der Naehe einschaetzen.
     *
     * @param blick Blickrichtung (Drehung um die Hochachse), in die hinausgesetzt wird
     */
    public static void kontrollieren(ServerLevel level, IronGolem tuersteher, float blick) {
        // Compares squared distances, so the 5-block reach becomes 25 here. Spectators are never
        // noticed.
        List<ServerPlayer> nah = level.getPlayers(
                s -> !s.isSpectator() && s.distanceToSqr(tuersteher) < NAEHE * NAEHE);
        for (ServerPlayer spieler : nah) {
            // The ban is checked first, so a banned player is thrown out and never greeted in the
            // same round.
            if (Ruf.hatHausverbot(spieler)) {
                rauswerfen(level, tuersteher, spieler, blick);
            } else if (Ruf.stufe(spieler) == RufStufe.GEEHRT
                    && pauseVorbei(LETZTER_GRUSS.get(spieler.getUUID()), level.getGameTime(), GRUSS_PAUSE)) {
                // Hoechstens einmal pro GRUSS_PAUSE.
                LETZTER_GRUSS.put(spieler.getUUID(), level.getGameTime());
                spieler.sendSystemMessage(
                        Component.translatable(NICKT).withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Gab es noch gar keinen Gruss oder liegt der letzte lange genug zurueck. */
    static boolean pauseVorbei(Long letzte, long jetzt, int pause) {
        // A game time earlier than the stored one counts as elapsed, so a clock that went back
        // does not block greetings. With pause 1200: last 1000, now 2199 gives false; now 2200
        // gives true.
        return letzte == null || jetzt < letzte || jetzt - letzte >= pause;
    }

    /**
     * Setzt den Spieler drei Bloecke in Blickrichtung vor den Tuersteher; ist dort
     * kein Platz, zwei Bloecke vom Tuersteher weg.
     */
    static void rauswerfen(ServerLevel level, IronGolem tuersteher, ServerPlayer spieler, float blick) {
        // Pitch 0 keeps the direction horizontal. blick only sets the yaw.
        Vec3 richtung = Vec3.directionFromRotation(0.0F, blick);
        Vec3 ziel = tuersteher.position().add(richtung.scale(3.0));
        BlockPos boden = BlockPos.containing(ziel);
        // There must be two air blocks for the player's height and a solid block underneath to
        // stand on.
        boolean frei = level.getBlockState(boden).isAir()
                && level.getBlockState(boden.above()).isAir()
                && !level.getBlockState(boden.below()).isAir();
        if (frei) {
            // Y comes from the target block, so the player stands on its floor and not at the
            // golem's height.
            spieler.teleportTo(ziel.x, boden.getY(), ziel.z);
        } else {
            // Waagerecht vom Tuersteher weg schieben, sofern dort Platz ist.
            Vec3 weg = spieler.position().subtract(tuersteher.position())
                    .multiply(1, 0, 1).normalize().scale(2.0);
            // If the player is straight above or below the golem, the horizontal difference is
            // zero and this shift does not move them.
            Vec3 neben = spieler.position().add(weg);
            BlockPos p = BlockPos.containing(neben);
            if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()) {
                // Unlike the first spot, there is no floor check here, and the player's own Y is
                // kept.
                spieler.teleportTo(neben.x, spieler.getY(), neben.z);
            }
        }
        // Sent even when neither spot was free and the player did not move.
        spieler.sendSystemMessage(
                Component.translatable(VOR_DIE_TUER).withStyle(ChatFormatting.RED), true);
    }
}
