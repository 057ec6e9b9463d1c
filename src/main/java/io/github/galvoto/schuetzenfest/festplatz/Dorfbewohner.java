package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.AABB;

/**
 * Holt einen <b>echten Dorfbewohner</b> mit dem verlangten Beruf an seinen Dienstort - oder setzt
 * einen neuen ein, wenn in der Nähe keiner frei ist.
 */
public final class Dorfbewohner {

    /** Suchradius um den Stand, in dem ein freier Dorfbewohner gesucht wird. */
    public static final double FIGUR_UMKREIS = 16.0;

    private Dorfbewohner() {}

    /**
     * Besetzt den Stand mit einem Dorfbewohner des verlangten Berufs. Ist der Stand schon besetzt
     * ({@link Dienst#besetzt}), geschieht nichts.
     *
     * @return ob ein Dorfbewohner den Dienst angetreten hat
     */
    public static boolean besetzen(ServerLevel level, BlockPos stand, BlockPos arbeitsplatz,
                                   Direction blick, String beruf) {
        // If the stand already has a villager on duty, nothing is searched or spawned, so repeated
        // calls never put a second villager there.
        if (Dienst.besetzt(level, stand).isPresent()) return false;

        // The box is the stand block grown by 16 on every side, 33 blocks each way. Only living
        // adults not already on duty qualify, and their profession key must equal beruf as a full
        // "namespace:path" string.
        Optional<Villager> v = level.getEntitiesOfClass(Villager.class,
                        new AABB(stand).inflate(FIGUR_UMKREIS),
                        b -> b.isAlive() && !b.isBaby() && !Dienst.imDienst(b)
                                && b.getVillagerData().profession().unwrapKey()
                                .map(k -> k.identifier().toString().equals(beruf))
                                .orElse(false))
                .stream().findFirst();
        // Niemand frei: ein neuer Dorfbewohner wird eingesetzt.
        if (v.isEmpty()) v = einsetzen(level, stand, blick, beruf);

        // Only a villager that was found or spawned reports for duty; an empty result just returns
        // false.
        v.ifPresent(b -> Dienst.antreten(b, stand, arbeitsplatz, blick));
        return v.isPresent();
    }

    /**
     * Ein neuer Dorfbewohner wird mit dem verlangten Beruf erschaffen; mit mindestens einem
     * Erfahrungspunkt behält er seinen Beruf. Er blickt in die angegebene Richtung.
     *
     * @return der Dorfbewohner, oder leer, wenn der Beruf unbekannt ist oder das Erschaffen scheitert
     */
    public static Optional<Villager> einsetzen(ServerLevel level, BlockPos pos, Direction blick,
                                               String beruf) {
        // A malformed profession string gives null here and is logged; no entity is created.
        Identifier id = Identifier.tryParse(beruf);
        if (id == null) {
            Schuetzenfest.LOGGER.warn("Unbekannter Beruf im Bauplan: {}", beruf);
            return Optional.empty();
        }
        ResourceKey<VillagerProfession> schluessel =
                ResourceKey.create(Registries.VILLAGER_PROFESSION, id);
        Optional<Holder.Reference<VillagerProfession>> profession =
                BuiltInRegistries.VILLAGER_PROFESSION.get(schluessel);
        // The profession is checked before spawning, so an unknown one never leaves a stray
        // villager in the world.
        if (profession.isEmpty()) {
            Schuetzenfest.LOGGER.warn("Beruf nicht registriert: {}", beruf);
            return Optional.empty();
        }
        Villager v = EntityTypes.VILLAGER.spawn(level, pos, EntitySpawnReason.MOB_SUMMONED);
        // Spawning can fail and return null; the caller then gets an empty result.
        if (v == null) return Optional.empty();

        v.setVillagerData(v.getVillagerData().withProfession(profession.get()));
        // Taking the maximum keeps any experience the villager already has.
        v.setVillagerXp(Math.max(1, v.getVillagerXp()));
        // Der eingesetzte Dorfbewohner verschwindet nicht von selbst.
        v.setPersistenceRequired();

        // Entity, head and body get the same yaw so the villager faces along blick.
        float yaw = blick.toYRot();
        v.setYRot(yaw);
        v.setYHeadRot(yaw);
        v.setYBodyRot(yaw);
        return Optional.of(v);
    }
}
