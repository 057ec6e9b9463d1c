package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;

import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wer gerade am Ausschank steht.
 * <p>
 * Der Dorfbewohner trägt seinen Posten selbst als Anhang: wo er steht, an welchem
 * Arbeitsplatz und wohin er blickt. Im Dienst ist seine KI aus; regelmäßig wird er
 * an seinen Stand zurückgestellt und schaut den nächsten Spieler an.
 */
public final class Dienst {

    private Dienst() {}

    /** Takt der Prüfung in Ticks. */
    public static final int TAKT = 20;

    /**
     * blick is a yaw in degrees.
     */
    public record Posten(BlockPos stand, BlockPos arbeitsplatz, float blick) {

        public static final Codec<Posten> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("stand").forGetter(Posten::stand),
                BlockPos.CODEC.fieldOf("arbeitsplatz").forGetter(Posten::arbeitsplatz),
                Codec.FLOAT.fieldOf("blick").forGetter(Posten::blick)
        ).apply(i, Posten::new));

        public Posten {
            // A mutable position is copied, so later changes by the caller cannot move the stored
            // post. A null position throws here.
            stand = stand.immutable();
            arbeitsplatz = arbeitsplatz.immutable();
        }
    }

    /**
     * The post is persistent: it is saved with the villager, so the service continues after a
     * reload.
     */
    public static final AttachmentType<Posten> POSTEN = AttachmentRegistry.create(
            Schuetzenfest.id("dienst"),
            b -> b.persistent(Posten.CODEC));

    /** Steht hier einer für uns hinterm Tresen? */
    public static boolean imDienst(Entity e) {
        return e instanceof Villager v && v.hasAttached(POSTEN);
    }

    public static Optional<Posten> posten(Villager v) {
        return Optional.ofNullable(v.getAttached(POSTEN));
    }

    // ---- Dienst antreten / beenden -----------------------------------------

    /**
     * Stellt den Helfer an seinen Stand. Ab jetzt steuert ihn {@link #aktualisieren},
     * nicht mehr seine KI.
     */
    public static void antreten(Villager v, BlockPos stand, BlockPos arbeitsplatz, Direction blick) {
        Posten p = new Posten(stand, arbeitsplatz, blick.toYRot());
        // The attachment comes first, so imDienst and the tick check already see him as on duty.
        v.setAttached(POSTEN, p);
        v.stopRiding();   // falls er noch auf etwas reitet
        v.getNavigation().stop();
        v.setNoAi(true);
        // This keeps him from despawning while on duty.
        v.setPersistenceRequired();
        zurueckstellen(v, p);
    }

    /**
     * Gibt den Helfer frei: sein Handel wird abgerechnet, seine KI läuft wieder,
     * Beruf und Erfahrung werden zurückgesetzt.
     */
    public static void beenden(Villager v) {
        // Without a post there is nothing to settle, so a second call does nothing.
        if (!v.hasAttached(POSTEN)) return;
        // Den Handel des Helfers in der Vereinskasse abrechnen.
        if (Imbisswirt.ist(v)) {
            // The accounting runs while the post and the profession are still set. Both are
            // cleared below.
            Vereinskassen.handelAbrechnen(v, Buchungsart.IMBISS);
        } else if (Kellner.ist(v)) {
            Vereinskassen.handelAbrechnen(v, Buchungsart.AUSSCHANK);
        }
        v.removeAttached(POSTEN);
        v.setNoAi(false);
        // Beruf und Erfahrung zurücksetzen.
        v.setVillagerData(v.getVillagerData().withProfession(
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE)));
        v.setVillagerXp(0);
    }

    /** Der Helfer, der an diesem Stand steht, falls einer. */
    public static Optional<Villager> besetzt(ServerLevel level, BlockPos stand) {
        // This searches a 5×5×5 box around the stand; pruefen keeps helpers within 0.6 of its
        // bottom centre. If several villagers match, any one of them is returned.
        return level.getEntitiesOfClass(Villager.class, new AABB(stand).inflate(2), v ->
                v.isAlive() && posten(v).map(p -> p.stand().equals(stand)).orElse(false)).stream().findFirst();
    }

    // ---- Prüfen ------------------------------------------------------------

    static void zurueckstellen(Villager v, Posten p) {
        // The bottom centre of the stand: for example, stand (10, 64, 3) gives (10.5, 64, 3.5).
        Vec3 ziel = Vec3.atBottomCenterOf(p.stand());
        v.snapTo(ziel.x, ziel.y, ziel.z, p.blick(), 0);
        v.setDeltaMovement(Vec3.ZERO);
        v.setYHeadRot(p.blick());
        v.setYBodyRot(p.blick());
    }

    /**
     * This is compared squared (0.36) against the squared distance, so no square root is taken.
     */
    static final double SPIELRAUM = 0.6;
    static final double BLICK_UMKREIS = 6;

    /**
     * Hält den Helfer an seinem Stand und lässt ihn den nächsten Spieler anschauen.
     * Ist der Arbeitsplatz verschwunden, endet der Dienst.
     */
    static void pruefen(ServerLevel level, Villager v, Posten p) {
        // While the workplace is not loaded, the service is left unchanged.
        if (!level.isLoaded(p.arbeitsplatz())) return;
        if (level.getBlockState(p.arbeitsplatz()).isAir()) {
            beenden(v);
            return;
        }
        // KI aus und nicht reiten.
        if (!v.isNoAi()) v.setNoAi(true);
        // These are re-applied on every check, so a changed AI flag or a mount lasts at most one
        // TAKT.
        if (v.isPassenger()) v.stopRiding();

        if (v.position().distanceToSqr(Vec3.atBottomCenterOf(p.stand())) > SPIELRAUM * SPIELRAUM) {
            zurueckstellen(v, p);
        }

        // Den nächsten Spieler anschauen, Zuschauer ausgenommen; sonst in die Richtung des Postens.
        Player kunde = level.getNearestPlayer(v, BLICK_UMKREIS);
        // With no customer in range, he faces the direction of his post.
        float blick = p.blick();
        if (kunde != null && !kunde.isSpectator()) {
            double dx = kunde.getX() - v.getX();
            double dz = kunde.getZ() - v.getZ();
            // Converts atan2 to Minecraft yaw, where 0 faces +z. A player straight toward +z gives
            // atan2 = 90° and yaw 0. A player toward −x gives 180° and yaw 90.
            blick = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        }
        // All three are set, so head and body point the same way.
        v.setYHeadRot(blick);
        v.setYRot(blick);
        v.setYBodyRot(blick);
    }

    /** Prüft alle Helfer im Dienst in allen Welten. */
    public static void aktualisieren(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            // Only loaded, living villagers that have a post are checked. Because of this filter,
            // getAttached is never null here.
            for (Villager v : level.getEntities(EntityTypes.VILLAGER, x -> x.isAlive() && x.hasAttached(POSTEN))) {
                pruefen(level, v, v.getAttached(POSTEN));
            }
        }
    }

    /** Meldet {@link #aktualisieren} im Server-Tick an. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 7, 27, 47 and so on, once every TAKT ticks. Each register call adds
            // another listener, so call it only once.
            if (server.getTickCount() % TAKT == 7) aktualisieren(server);
        });
    }
}
