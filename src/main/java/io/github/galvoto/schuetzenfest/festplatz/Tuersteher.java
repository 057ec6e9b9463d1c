package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festaufbau.Baustelle;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.Grundriss;
import io.github.galvoto.schuetzenfest.ruf.RufTuer;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Die Türsteher – Eisengolems ohne KI, die an den Festzelten Posten stehen. Auf jeder
 * {@link FestzeltPlan#tuersteher Plan-Position} erscheint einer, solange das Fest läuft und das
 * Zelt fertig aufgebaut ist, und verschwindet, sobald sein Posten nicht mehr gebraucht wird.
 * Seinen Posten trägt er als Attachment.
 */
public final class Tuersteher {
    /** Übersetzungsschlüssel des Namens. */
    public static final String NAME = "name.schuetzenfest.tuersteher";

    /** Wie oft der Dienstplan abgeglichen wird, Ticks. */
    static final int TAKT = 40;

    /** Ein Posten: wo er steht, das Zentrum seiner Baustelle und wohin er blickt. */
    public record Posten(BlockPos stand, BlockPos zentrum, float blick) {
        /**
         * CODEC stores the post with the save, and STREAM_CODEC sends it to clients. Both must
         * keep the same three fields.
         */
        public static final Codec<Posten> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("stand").forGetter(Posten::stand),
                BlockPos.CODEC.fieldOf("zentrum").forGetter(Posten::zentrum),
                Codec.FLOAT.fieldOf("blick").forGetter(Posten::blick)).apply(i, Posten::new));
        public static final StreamCodec<ByteBuf, Posten> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Posten::stand,
                BlockPos.STREAM_CODEC, Posten::zentrum,
                ByteBufCodecs.FLOAT, Posten::blick,
                Posten::new);
    }

    /**
     * Persistent, so a golem keeps its post across restarts. It is synced to every client.
     */
    public static final AttachmentType<Posten> POSTEN = AttachmentRegistry.create(
            Schuetzenfest.id("tuersteher"),
            builder -> builder.persistent(Posten.CODEC).syncWith(Posten.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /**
     * Zusätzliche Posten, die unabhängig vom Fest immer gebraucht werden.
     */
    public static final List<Posten> ZUSATZ = new CopyOnWriteArrayList<>();

    private Tuersteher() {
    }

    /**
     * Ein Türsteher ist ein Eisengolem mit Posten-Attachment.
     */
    public static boolean ist(Entity e) {
        // Golems count as Türsteher by the attachment alone. Name and AI state play no part.
        return e instanceof IronGolem g && g.hasAttached(POSTEN);
    }

    // ------------------------------------------------------------------
    // DER DIENSTPLAN
    // ------------------------------------------------------------------

    /** Die Posten, die stehen müssen. Außer den Zusatzposten nur, solange ein Fest läuft. */
    static List<Posten> gebraucht(MinecraftServer server) {
        // Start from a copy of the extra posts so they stand even when no Fest is active. The
        // copy-on-write list lets ZUSATZ change while it is copied.
        ArrayList<Posten> liste = new ArrayList<>(ZUSATZ);
        if (!Festablauf.lesen(server).aktiv()) return liste;
        for (Baustelle b : Festaufbau.baustellen(server)) {
            Grundriss.Bauwerk zelt = Grundriss.festzelt(b.layout()).orElse(null);
            // Tents that are unfinished, being dismantled, or whose layout has no Festzelt get no
            // Türsteher.
            if (!b.fertig() || b.abbau() || zelt == null) continue;
            for (Bauplan.Pos p : FestzeltPlan.tuersteher(Grundriss.zeltMasse(b.layout()))) {
                BlockPos stand = Festaufbau.teilPos(b, zelt, p);
                // The golem faces opposite to the tent's rotated forward direction, as a yaw in
                // degrees.
                liste.add(new Posten(stand, b.zentrum(),
                        Festaufbau.drehen(b.vorwaerts(), zelt.drehung()).getOpposite().toYRot()));
            }
        }
        return liste;
    }

    // ------------------------------------------------------------------
    // ANTRETEN UND ABTRETEN
    // ------------------------------------------------------------------

    /**
     * Stellt einen Türsteher auf seinen Posten. Steht schon einer dort, bleibt der.
     * Kein Raum auf dem Stand: keiner.
     */
    public static IronGolem antreten(ServerLevel level, Posten posten) {
        // Posts are matched by stand position, so calling this every cycle never doubles a golem.
        IronGolem schon = steht(level, posten.stand());
        if (schon != null) return schon;

        BlockPos s = posten.stand();
        // The stand and the two blocks above must be air, because an iron golem is almost three
        // blocks tall.
        if (!level.getBlockState(s).isAir() || !level.getBlockState(s.above()).isAir()
                || !level.getBlockState(s.above(2)).isAir()) return null;
        // Only air below is refused; any other block counts as ground.
        if (level.getBlockState(s.below()).isAir()) return null; // Braucht festen Boden.

        IronGolem g = EntityTypes.IRON_GOLEM.spawn(level, s, EntitySpawnReason.EVENT);
        if (g == null) return null;
        g.setAttached(POSTEN, posten);
        // Marked player-created, so the golem does not turn hostile towards players.
        g.setPlayerCreated(true);
        // Without AI it never walks off, but it can still be pushed; aktualisieren puts it back.
        g.setNoAi(true);
        g.setPersistenceRequired();    // Darf nicht despawnen.
        g.setCustomName(Component.translatable(NAME).withStyle(ChatFormatting.DARK_GRAY));
        zurueckstellen(g, posten);
        return g;
    }

    /** Der lebende Türsteher auf diesem Stand, oder null. */
    static IronGolem steht(ServerLevel level, BlockPos stand) {
        // Scans every loaded iron golem in the level and takes the first live one on this stand.
        return level.getEntities(EntityTypes.IRON_GOLEM,
                g -> g.isAlive() && g.hasAttached(POSTEN) && g.getAttached(POSTEN).stand().equals(stand))
                .stream().findFirst().orElse(null);
    }

    /** Wieder auf den Stand, Kopf und Körper in Blickrichtung. */
    static void zurueckstellen(IronGolem g, Posten p) {
        Vec3 ziel = Vec3.atBottomCenterOf(p.stand());
        // Pitch is set to 0, so the golem looks level.
        g.snapTo(ziel.x, ziel.y, ziel.z, p.blick(), 0);
        g.setDeltaMovement(Vec3.ZERO);
        g.setYHeadRot(p.blick());
        g.setYBodyRot(p.blick());
    }

    // ------------------------------------------------------------------
    // DER DIENST
    // ------------------------------------------------------------------

    /** Der Takt: alles abgleichen, Verschobene zurückstellen, die Tür kontrollieren lassen. */
    public static void aktualisieren(MinecraftServer server) {
        // Türsteher are only managed in the Overworld.
        ServerLevel level = server.overworld();
        List<Posten> soll = gebraucht(server);
        // Every needed stand is collected, including those in unloaded chunks, so their golems are
        // not cleared away.
        Set<BlockPos> plaetze = new HashSet<>();
        for (Posten p : soll) {
            plaetze.add(p.stand());
            // Nur in geladenen Chunks antreten lassen.
            if (level.isLoaded(p.stand())) antreten(level, p);
        }
        // Türsteher ohne gebrauchten Posten abräumen.
        for (IronGolem g : level.getEntities(EntityTypes.IRON_GOLEM, w -> w.isAlive() && w.hasAttached(POSTEN))) {
            Posten p = g.getAttached(POSTEN);
            if (!plaetze.contains(p.stand())) {
                // discard removes the golem without dying, so there is no death animation and
                // nothing drops.
                g.discard();
                continue;
            }
            // Mehr als 0,6 Blöcke verschoben: zurück auf den Posten.
            if (g.position().distanceToSqr(Vec3.atBottomCenterOf(p.stand())) > 0.36) {
                zurueckstellen(g, p);
            }
            // Den nächsten Spieler im Umkreis von 6 Blöcken anschauen.
            Player gast = level.getNearestPlayer(g, 6);
            float blick = p.blick();
            if (gast != null && !gast.isSpectator()) {
                // atan2 measures from +X, but yaw 0 faces +Z, hence −90. Example: a guest straight
                // at +Z gives 90° − 90 = 0.
                blick = (float) (Math.toDegrees(Math.atan2(gast.getZ() - g.getZ(), gast.getX() - g.getX())) - 90);
            }
            g.setYHeadRot(blick);
            // The door check uses the post's fixed direction, not the head turned towards the
            // guest.
            RufTuer.kontrollieren(level, g, p.blick());
        }
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register((ServerTickEvents.EndTick) server -> {
            // Runs every 40 ticks (2 s), at tick counts 23, 63, 103 and so on.
            if (server.getTickCount() % TAKT == 23) aktualisieren(server);
        });
    }
}
