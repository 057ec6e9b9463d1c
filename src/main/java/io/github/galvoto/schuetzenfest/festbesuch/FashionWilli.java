package io.github.galvoto.schuetzenfest.festbesuch;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Liveband;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Fashion Willi — ein Gast des Festes.
 *
 * <p>Ein Villager ohne Beruf, der am Gastgeberdorf erscheint, übers Fest läuft
 * und je Festtag ein anderes Outfit trägt. Wer ihn anklickt, bekommt einen Gruß.
 *
 * <p>Sein Outfit ist ein Daten-Anhang am Villager.
 */
public final class FashionWilli {

    /** Sein Name über dem Kopf und im Chat. */
    public static final String NAME = "Fashion Willi";

    /** Präfix der Übersetzungsschlüssel seiner Grüße. */
    public static final String GRUSS = "meldung.schuetzenfest.fashion_willi.gruss.";
    /** So viele Grüße gibt es. */
    public static final int GRUESSE = 4;

    /** Was der Befehl zum Holen meldet. */
    public static final String GEHOLT = "commands.schuetzenfest.fashion_willi.geholt";

    /** Sein Outfit, je Festtag ein anderes. */
    public enum Outfit implements StringRepresentable {
        PINK,
        SILBER,
        BLAU;

        public static final Codec<Outfit> CODEC = StringRepresentable.fromEnum(Outfit::values);
        /**
         * The network form is the ordinal, while the saved form is the lowercase name. Reordering
         * the constants changes the wire mapping, and renaming them breaks saved worlds.
         */
        public static final StreamCodec<ByteBuf, Outfit> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(i -> values()[i], Outfit::ordinal);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Das Outfit dieses Festtages: Tag 2 silber, Tag 3 blau, sonst pink. */
        public static Outfit fuerTag(int tag) {
            // Day 1, day 0 and every day after 3 get PINK.
            return switch (tag) {
                case 2 -> SILBER;
                case 3 -> BLAU;
                default -> PINK;
            };
        }
    }

    /** Markiert einen Villager als Fashion Willi und trägt sein Outfit; wird mit den Clients geteilt. */
    public static final AttachmentType<Outfit> WILLI = AttachmentRegistry.create(
            Schuetzenfest.id("fashion_willi"),
            b -> b.persistent(Outfit.CODEC).syncWith(Outfit.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /**
     * Die Nummer des Festes, auf dem er zuletzt von selbst erschienen ist; an der Welt
     * gespeichert, damit er je Fest nur einmal von selbst erscheint.
     */
    public static final AttachmentType<Integer> GEKOMMEN = AttachmentRegistry.create(
            Schuetzenfest.id("fashion_willi_fest"),
            b -> b.persistent(Codec.INT));

    /** So nah muss ein Spieler dem Dorfzentrum sein, damit er erscheint. */
    static final int SPIELER_NAEHE = 48;
    /** So weit läuft er um das Dorfzentrum umher. */
    static final int UMHER = 14;

    private FashionWilli() {
    }

    /** Ist dieser Villager der Fashion Willi? */
    public static boolean ist(Villager v) {
        return v.hasAttached(WILLI);
    }

    /** Alle geladenen Willis in dieser Welt. */
    public static List<Villager> alle(ServerLevel level) {
        return geladene(level);
    }

    /** Alle lebenden, geladenen Willis in dieser Welt. */
    static List<Villager> geladene(ServerLevel level) {
        // This is a separate list, so discarding or spawning later does not change what the loops
        // below walk over.
        return new ArrayList<>(level.getEntities(EntityTypes.VILLAGER, v -> v.isAlive() && ist(v)));
    }

    /** Lässt ihn an dieser Stelle erscheinen; {@code null}, wenn das Spawnen scheitert. */
    public static Villager erscheinen(ServerLevel level, BlockPos wo, Outfit outfit) {
        Villager v = EntityTypes.VILLAGER.spawn(level, wo, EntitySpawnReason.EVENT);
        if (v == null) return null;
        v.setAttached(WILLI, outfit);
        v.setCustomName(Component.literal(NAME).withStyle(ChatFormatting.LIGHT_PURPLE));
        v.setCustomNameVisible(true);
        // This keeps him from despawning by distance like an ordinary mob.
        v.setPersistenceRequired();
        v.setBaby(false);
        // Als Nitwit nimmt er keinen Beruf an.
        v.setVillagerData(v.getVillagerData()
                .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NITWIT)));
        return v;
    }

    /**
     * Räumt ihn außerhalb des Festes weg, passt sein Outfit an den Festtag an, lässt ihn
     * einmal je Fest am Gastgeberdorf erscheinen und dort umherlaufen.
     */
    private static void pruefen(MinecraftServer server) {
        ServerLevel level = server.overworld();
        Festzustand z = Festablauf.lesen(server);
        List<Villager> da = geladene(level);
        if (!z.aktiv()) {
            // Only loaded Willis are removed. One in an unloaded chunk stays until a later check
            // finds him loaded.
            da.forEach(Entity::discard);
            return;
        }
        Outfit heute = Outfit.fuerTag(z.tag());
        for (Villager v : da) {
            // This also overrides an outfit set with the command while a fest is running.
            if (v.getAttached(WILLI) != heute) v.setAttached(WILLI, heute);
        }
        Dorf dorf = Festbesuch.gastgeber(server).orElse(null);
        if (dorf == null) return;
        BlockPos zentrum = dorf.zentrum();
        // Erscheint nur einmal je Fest, und nur, wenn ein Spieler in der Nähe ist.
        if (da.isEmpty()
                && !Integer.valueOf(z.festNummer()).equals(level.getAttached(GEKOMMEN))
                && level.isLoaded(zentrum)
                && Festbesuch.spielerNah(level, zentrum, SPIELER_NAEHE)) {
            BlockPos wo = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    zentrum.offset(3, 0, 3));
            // The fest number is recorded only after a successful spawn, so a failed attempt is
            // retried on the next check.
            if (erscheinen(level, wo, heute) != null) {
                // A newly spawned Willi is not in da, so he starts wandering only on the next
                // check.
                level.setAttached(GEKOMMEN, z.festNummer());
            }
        }
        // Umherlaufen um das Dorfzentrum, außer auf der Bühne oder bei der Zeltfeier.
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        for (Villager v : da) {
            if (Liveband.aufDerBuehne(v)) continue;
            // A Willi not on the stage gets his AI back. This undoes a noAi left over from an
            // earlier state.
            if (v.isNoAi()) {
                v.setNoAi(false);
            }
            // The 1-in-4 draw gives a new walk target about every 400 ticks on average.
            if (!Zeltfeier.feiert(v) && !v.isSleeping() && !v.isPassenger() && zufall.nextInt(4) == 0) {
                // The offset range is -14 to 14 on each axis, because the upper bound of nextInt
                // is exclusive.
                BlockPos ziel = zentrum.offset(zufall.nextInt(-UMHER, UMHER + 1), 0, zufall.nextInt(-UMHER, UMHER + 1));
                // A target in an unloaded chunk is skipped this round instead of being looked up.
                if (level.isLoaded(ziel)) {
                    ziel = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ziel);
                    v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, 0.55F, 1));
                }
            }
        }
    }

    /** Sagt einen zufälligen Gruß, schaut den Spieler an und jubelt. */
    static void gruessen(ServerPlayer spieler, Villager v) {
        // This gives 1 to GRUESSE, matching translation keys ending in .1 to .4.
        int n = 1 + ThreadLocalRandom.current().nextInt(GRUESSE);
        spieler.sendSystemMessage(Component.literal("<" + NAME + "> ")
                .withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.translatable(GRUSS + n).withStyle(ChatFormatting.WHITE)));
        v.getLookControl().setLookAt(spieler);
        // A null player means everyone nearby hears it, the clicker included.
        v.level().playSound(null, v.blockPosition(), SoundEvents.VILLAGER_CELEBRATE,
                SoundSource.NEUTRAL, 1.0F, 1.1F);
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // This runs once every 100 ticks, at ticks 41, 141, 241 and so on.
            if (server.getTickCount() % 100 == 41) {
                pruefen(server);
            }
        });

        // Anklicken grüßt, nur mit der Haupthand; Zuschauer bleiben außen vor.
        UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            // SUCCESS is returned for both hands, so the click is used up and other handling of
            // the Villager click does not go ahead. Only the main hand greets, so each click
            // greets once.
            if (ziel instanceof Villager v && (ist(v) && !spieler.isSpectator())) {
                // On the client the player is not a ServerPlayer, so the greeting is sent only
                // from the server.
                if (hand == InteractionHand.MAIN_HAND && spieler instanceof ServerPlayer sp) {
                    gruessen(sp, v);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // /festbesuch willi [pink|silber|blau] — holt ihn vor den Spieler.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("festbesuch")
                        .then(Commands.literal("willi")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> holen(ctx.getSource().getPlayerOrException(), Outfit.PINK))
                                .then(Commands.literal("pink").executes(ctx ->
                                        holen(ctx.getSource().getPlayerOrException(), Outfit.PINK)))
                                .then(Commands.literal("silber").executes(ctx ->
                                        holen(ctx.getSource().getPlayerOrException(), Outfit.SILBER)))
                                .then(Commands.literal("blau").executes(ctx ->
                                        holen(ctx.getSource().getPlayerOrException(), Outfit.BLAU)))
                        )));
    }

    /** Holt ihn vor den Spieler, mit dem gewünschten Outfit. Ist er schon geladen, wird
     *  der erste hergeholt, statt einen zweiten erscheinen zu lassen. */
    private static int holen(ServerPlayer spieler, Outfit outfit) {
        ServerLevel level = spieler.level();
        List<Villager> da = geladene(level);
        Villager v = da.isEmpty()
                ? erscheinen(level, spieler.blockPosition().relative(spieler.getDirection(), 2), outfit)
                : da.get(0);
        // A return of 0 reports the command as failed when spawning did not work.
        if (v == null) return 0;
        // Outside an active fest the next check discards him again, whatever outfit is set here.
        v.setAttached(WILLI, outfit);
        // Einer genügt: den geladenen vor den Spieler setzen.
        if (!da.isEmpty()) {
            BlockPos p = spieler.blockPosition().relative(spieler.getDirection(), 2);
            v.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, v.getYRot(), 0.0F);
        }
        spieler.sendSystemMessage(Component.translatable(GEHOLT, outfit.getSerializedName()));
        return 1;
    }
}
