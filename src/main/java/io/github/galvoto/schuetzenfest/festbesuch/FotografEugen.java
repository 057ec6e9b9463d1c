/*
 * Puts a marked villager named Eugen into the host village while a festival runs, lets him walk up
 * to nearby players and talk to them, and turns a right click on him into a photo item. register
 * wires this up: a server tick handler calls pruefen every 40 ticks to spawn, remove or steer
 * Eugen, and an entity-use callback sends clicks to knipsen or abwimmeln. Three static maps hold
 * per-player timestamps, and EugenRegeln uses them to decide who may be spoken to or photographed.
 * The level attachment GEKOMMEN limits the automatic spawn to one per festival number.
 */
package io.github.galvoto.schuetzenfest.festbesuch;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Eugen, der Fotograf: ein Dörfler, der während des Festes im Gastgeberdorf auftaucht,
 * Spieler anspricht und sie auf Rechtsklick knipst.
 */
public final class FotografEugen {

    public static final String NAME = "Eugen";

    // Übersetzungsschlüssel
    public static final String SPRUCH = "meldung.schuetzenfest.eugen.spruch.";
    /**
     * SPRUCH, ABGEWIMMELT and KLICK end in a dot because a number is appended: 1 to 3 for
     * ABGEWIMMELT, 1 to 4 for KLICK, and for SPRUCH the value chosen in anquatschen.
     */
    public static final String ABGEWIMMELT = "meldung.schuetzenfest.eugen.abgewimmelt.";
    public static final String KLICK = "meldung.schuetzenfest.eugen.klick.";
    public static final String GESPEICHERT = "meldung.schuetzenfest.eugen.gespeichert";
    public static final String FOTO_NAME = "item.schuetzenfest.festfoto.von";
    public static final String FOTO_TAG = "item.schuetzenfest.festfoto.tag";
    public static final String FOTO_DRAUF = "item.schuetzenfest.festfoto.drauf";
    public static final String GEHOLT = "commands.schuetzenfest.eugen.geholt";

    /** Die Markierung, an der sich ein Eugen als solcher erkennt. */
    public static final AttachmentType<Boolean> EUGEN = AttachmentRegistry.create(
            Schuetzenfest.id("fotograf_eugen"),
            b -> b.persistent(Codec.BOOL).syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.all()));

    /** Die Nummer des letzten Festes, zu dem Eugen erschienen ist. */
    public static final AttachmentType<Integer> GEKOMMEN = AttachmentRegistry.create(
            Schuetzenfest.id("fotograf_eugen_fest"),
            b -> b.persistent(Codec.INT));

    /** Das Festfoto, das Eugen dem geknipsten Spieler gibt. */
    public static final Item FESTFOTO = registriereFoto();

    /**
     * Runs during static initialisation, so the item is registered the first time the class is
     * touched, and that has to happen while the item registry still accepts entries. The same key
     * is passed to the properties via setId so the item carries its own id, and stacks are capped
     * at one.
     */
    private static Item registriereFoto() {
        ResourceKey<Item> schluessel = ResourceKey.create(Registries.ITEM, Schuetzenfest.id("festfoto"));
        return Registry.register(BuiltInRegistries.ITEM, schluessel,
                new Item(new Item.Properties().stacksTo(1).setId(schluessel)));
    }

    /** Wie nah ein Spieler am Dorfzentrum sein muss, damit Eugen erscheint. */
    static final int SPIELER_NAEHE = 48;
    /** Wie weit Eugen beim Herumschlendern vom Dorfzentrum abrückt. */
    static final int UMHER = 14;

    /** Wann der Spieler zuletzt von Eugen angesprochen wurde. */
    private static final Map<UUID, Long> ANGEQUATSCHT = new HashMap<>();
    /** Bis wann Eugen den Spieler in Ruhe lässt. */
    private static final Map<UUID, Long> RUHE_BIS = new HashMap<>();
    /** Wann der Spieler zuletzt geknipst wurde. */
    private static final Map<UUID, Long> GEKNIPST = new HashMap<>();

    /**
     * Number of the last saying picked by anquatschen. It is shared by all Eugens and all players,
     * starts at 0, and is passed back into EugenRegeln.nummer as the previous value.
     */
    private static int voriger;

    /**
     * Clientbound payload sent after a photo. It carries no data, so the unit codec writes nothing
     * and always decodes to the single INSTANZ; its arrival is the whole message.
     */
    public record Foto() implements CustomPacketPayload {
        public static final Foto INSTANZ = new Foto();
        public static final Type<Foto> TYPE = new Type<>(Schuetzenfest.id("eugen_foto"));
        public static final StreamCodec<FriendlyByteBuf, Foto> CODEC = StreamCodec.unit(INSTANZ);

        @Override
        public Type<Foto> type() {
            return TYPE;
        }
    }

    private FotografEugen() {
    }

    /**
     * A missing attachment yields null, which Boolean.TRUE.equals treats as false, so ordinary
     * villagers never match.
     */
    public static boolean ist(Villager dorfler) {
        return Boolean.TRUE.equals(dorfler.getAttached(EUGEN));
    }

    /**
     * Only living, marked villagers among the entities the level has loaded. An Eugen in an
     * unloaded chunk is not seen here, which is why pruefen also checks GEKOMMEN before spawning a
     * new one.
     */
    static List<Villager> geladene(ServerLevel level) {
        return new ArrayList<>(level.getEntities(EntityTypes.VILLAGER,
                v -> v.isAlive() && ist(v)));
    }

    // ── Erscheinen ─────────────────────────────────────────────

    /** Lässt Eugen an einer Stelle erscheinen. */
    public static Villager erscheinen(ServerLevel level, BlockPos wo) {
        // spawn may return null; that null is passed on so callers can tell a failed spawn.
        Villager eugen = EntityTypes.VILLAGER.spawn(level, wo, EntitySpawnReason.EVENT);
        if (eugen == null) {
            return null;
        }
        eugen.setAttached(EUGEN, true);
        eugen.setCustomName(Component.literal(NAME).withStyle(ChatFormatting.DARK_GREEN));
        eugen.setCustomNameVisible(true);
        // Persistence keeps him from despawning when players move away; setBaby(false) and the
        // nitwit profession give a grown villager without a job.
        eugen.setPersistenceRequired();
        eugen.setBaby(false);
        eugen.setVillagerData(eugen.getVillagerData()
                .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NITWIT)));
        return eugen;
    }

    // ── Die periodische Prüfung ────────────────────────────────

    private static void pruefen(MinecraftServer server) {
        // Only the overworld is checked, so Eugens in other dimensions are neither steered nor
        // removed here.
        ServerLevel level = server.overworld();
        Festzustand z = Festablauf.lesen(server);
        List<Villager> da = geladene(level);

        // Außerhalb des Festes verschwindet Eugen.
        if (!z.aktiv()) {
            // While no festival is active, every loaded Eugen is discarded at each check, so he
            // vanishes within 40 ticks of the festival ending.
            da.forEach(Entity::discard);
            return;
        }

        // Without a host village nothing is spawned and existing Eugens get no steering until the
        // next check.
        Dorf dorf = Festbesuch.gastgeber(server).orElse(null);
        if (dorf == null) {
            return;
        }
        BlockPos zentrum = dorf.zentrum();

        // Einmal je Fest, wenn das Zentrum geladen und ein Spieler in der Nähe ist.
        if (da.isEmpty()
                && !Integer.valueOf(z.festNummer()).equals(level.getAttached(GEKOMMEN))
                && level.isLoaded(zentrum)
                && Festbesuch.spielerNah(level, zentrum, SPIELER_NAEHE)) {
            // GEKOMMEN holds the festival number of the last spawn, and
            // Integer.valueOf(...).equals treats a missing attachment (null) as not yet spawned.
            // The spawn column is the centre shifted by -3 on x and z, so centre (100, 64, 200)
            // gives column (97, 197), with y taken from the highest motion-blocking non-leaf block
            // there.
            BlockPos wo = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, zentrum.offset(-3, 0, -3));
            if (erscheinen(level, wo) != null) {
                // Recorded only after a successful spawn, so a failed spawn is retried at the next
                // check.
                level.setAttached(GEKOMMEN, z.festNummer());
            }
        }

        // For each Eugen, talking to a player takes priority over wandering, and during the tent
        // party he only talks.
        for (Villager v : da) {
            if (v.isSleeping() || v.isPassenger()) {
                continue;
            }
            if (nerven(level, v)) {
                continue;
            }
            // Während der Zeltfeier schlendert er nicht umher.
            if (Zeltfeier.feiert(v)) {
                continue;
            }
            umherschlendern(level, v, zentrum);
        }
    }

    /**
     * Eugen sucht sich den nächsten Spieler in Reichweite, den er ansprechen darf,
     * läuft zu ihm hin und spricht ihn an, sobald er nah genug ist.
     *
     * @return ob Eugen diesen Tick beschäftigt war
     */
    static boolean nerven(ServerLevel level, Villager eugen) {
        long jetzt = level.getGameTime();
        ServerPlayer opfer = null;
        double bester = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            // Distances are squared, so 256.0 means 16 blocks. Among allowed non-spectators in
            // range the closest wins, and because of the strict < a tie keeps the player found
            // first.
            double d = p.distanceToSqr(eugen);
            if (!p.isSpectator()
                    && d <= 256.0
                    && EugenRegeln.darfAnquatschen(jetzt,
                            ANGEQUATSCHT.get(p.getUUID()), RUHE_BIS.get(p.getUUID()))
                    && d < bester) {
                bester = d;
                opfer = p;
            }
        }
        if (opfer == null) {
            return false;
        }
        // 20.25 is 4.5 blocks squared. Beyond that, Eugen walks toward the player at speed 0.6
        // until he is within 2 blocks, and the talk comes on a later check once he is close. The
        // talk time is stored only when he actually speaks.
        if (bester > 20.25) {
            eugen.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(opfer, 0.6f, 2));
            return true;
        }
        anquatschen(opfer, eugen);
        ANGEQUATSCHT.put(opfer.getUUID(), jetzt);
        return true;
    }

    private static void umherschlendern(ServerLevel level, Villager v, BlockPos zentrum) {
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // Only one check in four picks a new target, which is about once every 160 ticks given the
        // 40-tick check.
        if (zufall.nextInt(4) != 0) {
            return;
        }
        // Each horizontal offset is drawn from -14 to 14 inclusive, because nextInt excludes its
        // upper bound; y is then replaced from the heightmap.
        BlockPos ziel = zentrum.offset(
                zufall.nextInt(-UMHER, UMHER + 1), 0, zufall.nextInt(-UMHER, UMHER + 1));
        // An unloaded target is dropped for this check instead of querying its height, and the
        // villager keeps whatever target it had.
        if (level.isLoaded(ziel)) {
            ziel = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ziel);
            v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, 0.55f, 1));
        }
    }

    // ── Die Sprüche ────────────────────────────────────────────

    private static void sagen(ServerPlayer spieler, Villager eugen, Component text) {
        // Goes to this one player only, with Eugen's name as a chat-like prefix. The text is
        // copied before restyling so the caller's component is left unchanged.
        spieler.sendSystemMessage(Component.literal("<" + NAME + "> ")
                .withStyle(ChatFormatting.DARK_GREEN)
                .append(text.copy().withStyle(ChatFormatting.WHITE)));
        eugen.getLookControl().setLookAt(spieler);
    }

    static void anquatschen(ServerPlayer spieler, Villager eugen) {
        // The number comes from EugenRegeln.nummer, which gets a fresh random int, 10 and the
        // previous number. It is appended to SPRUCH with the player's name as argument and kept in
        // voriger for the next call.
        voriger = EugenRegeln.nummer(ThreadLocalRandom.current().nextInt(),
                10, voriger);
        sagen(spieler, eugen, Component.translatable(SPRUCH + voriger, spieler.getName()));
        // With a null player, playSound sends the sound to every nearby client.
        eugen.level().playSound(null, eugen.blockPosition(),
                SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 1.0f, 1.2f);
    }

    /** Für 6000 Ticks Ruhe vor Eugen. */
    static void abwimmeln(ServerPlayer spieler, Villager eugen) {
        // Stores an absolute game time, so a call at time 12000 gives quiet until 18000, as judged
        // by EugenRegeln.darfAnquatschen. Stopping navigation and erasing the walk target also
        // ends an approach already under way.
        RUHE_BIS.put(spieler.getUUID(), spieler.level().getGameTime() + 6000L);
        // 1 to 3 selects one of the ABGEWIMMELT keys.
        int n = 1 + ThreadLocalRandom.current().nextInt(3);
        sagen(spieler, eugen, Component.translatable(ABGEWIMMELT + n));
        eugen.getNavigation().stop();
        eugen.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        eugen.level().playSound(null, eugen.blockPosition(),
                SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0f, 1.0f);
    }

    // ── Das Knipsen und das Foto ───────────────────────────────

    /**
     * Eugen knipst den Spieler und gibt ihm ein Festfoto.
     *
     * @return ob das Foto geschossen wurde
     */
    public static boolean knipsen(ServerPlayer spieler, Villager eugen) {
        ServerLevel level = spieler.level();
        long jetzt = level.getGameTime();
        // A refused photo returns false before any state changes, so nothing is recorded, said or
        // given.
        if (!EugenRegeln.darfKnipsen(jetzt, GEKNIPST.get(spieler.getUUID()))) {
            return false;
        }
        GEKNIPST.put(spieler.getUUID(), jetzt);
        // Das Foto zählt zugleich als Ansprechen; eine frühere Abwimmelung gilt nicht mehr.
        ANGEQUATSCHT.put(spieler.getUUID(), jetzt);
        RUHE_BIS.remove(spieler.getUUID());

        // 1 to 4 selects a KLICK key, and two sounds then play at Eugen's position.
        int n = 1 + ThreadLocalRandom.current().nextInt(4);
        sagen(spieler, eugen, Component.translatable(KLICK + n));
        level.playSound(null, eugen.blockPosition(),
                SoundEvents.SPYGLASS_USE, SoundSource.NEUTRAL, 1.0f, 1.8f);
        level.playSound(null, eugen.blockPosition(),
                SoundEvents.LEVER_CLICK, SoundSource.NEUTRAL, 0.6f, 2.0f);

        // The photo is handed over through Wertmarken.geben. The payload is sent only if the
        // client registered a receiver for Foto.TYPE, so clients without one get no unknown
        // packet.
        Wertmarken.geben(spieler, festfoto(level, spieler));

        if (ServerPlayNetworking.canSend(spieler, Foto.TYPE)) {
            ServerPlayNetworking.send(spieler, Foto.INSTANZ);
        }
        return true;
    }

    /**
     * Das Festfoto mit dem Spieler und allen Spielern und benannten Wesen in
     * seiner Nähe (außer Eugen), dazu Festtag und Gastgeberdorf.
     */
    static ItemStack festfoto(ServerLevel level, ServerPlayer spieler) {
        List<String> daneben = new ArrayList<>();
        // Passing the player as the first argument leaves the player out. The search box is the
        // player's box grown by 6 blocks on each side; players always count, and other living
        // entities count only with a custom name.
        for (Entity e : level.getEntities(spieler,
                spieler.getBoundingBox().inflate(6.0),
                andere -> andere instanceof Player
                        || (andere instanceof LivingEntity l && l.hasCustomName()))) {
            // Eugen has a custom name himself, so he is filtered out here.
            if (e instanceof Villager v && ist(v)) {
                continue;
            }
            daneben.add(e.getName().getString());
        }
        // EugenRegeln.aufDemFoto builds the final list from the player's name and the neighbours,
        // and the lore joins it with ", ".
        List<String> drauf = EugenRegeln.aufDemFoto(spieler.getName().getString(), daneben);

        Festzustand z = Festablauf.lesen(level.getServer());
        // If there is no host village, the name is empty instead of the call failing.
        String dorf = Festbesuch.gastgeber(level.getServer()).map(Dorf::name).orElse("");

        ItemStack foto = new ItemStack(FESTFOTO);
        foto.set(DataComponents.CUSTOM_NAME, Component.translatable(FOTO_NAME, spieler.getName())
                .withStyle(ChatFormatting.YELLOW));
        // Math.max(1, z.tag()) shows day 0 or below as day 1.
        foto.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable(FOTO_TAG, Math.max(1, z.tag()), dorf)
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable(FOTO_DRAUF, String.join(", ", drauf))
                        .withStyle(ChatFormatting.GRAY))));
        return foto;
    }

    // ── Anbinden ───────────────────────────────────────────────

    public static void register() {
        // The payload type is registered here together with the handlers, so it exists before
        // knipsen can send it.
        PayloadTypeRegistry.clientboundPlay().register(Foto.TYPE, Foto.CODEC);

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 17, 57, 97 and so on, once every 40 ticks.
            if (server.getTickCount() % 40 == 17) {
                pruefen(server);
            }
        });

        // Rechtsklick knipst, Schleichen + Rechtsklick vertreibt.
        UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            // The callback runs on both client and server. For an Eugen it returns SUCCESS for
            // either hand and on the client too, which ends the interaction so the villager's own
            // handling does not run. The action itself happens only for the main hand on the
            // server, so one click is handled once.
            if (!(ziel instanceof Villager v) || !ist(v) || spieler.isSpectator()) {
                return InteractionResult.PASS;
            }
            if (hand == InteractionHand.MAIN_HAND) {
                if (spieler instanceof ServerPlayer sp) {
                    if (sp.isShiftKeyDown()) {
                        abwimmeln(sp, v);
                    } else {
                        knipsen(sp, v);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        });

        // /festbesuch eugen needs gamemaster permission and a player as source;
        // getPlayerOrException fails the command for any other source.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("festbesuch")
                        .then(Commands.literal("eugen")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> holen(ctx.getSource().getPlayerOrException())))));
    }

    /** Holt Eugen vor den Spieler oder lässt ihn dort erscheinen, falls keiner geladen ist. */
    private static int holen(ServerPlayer spieler) {
        ServerLevel level = spieler.level();
        List<Villager> da = geladene(level);
        // The target block is two steps in the player's horizontal facing direction, at foot
        // height.
        BlockPos p = spieler.blockPosition().relative(spieler.getDirection(), 2);
        // If several Eugens are loaded, only the first in the list is moved. A spawn here does not
        // set GEKOMMEN.
        Villager v = da.isEmpty() ? erscheinen(level, p) : da.get(0);
        // 0 reports to the command system that nothing happened; 1 reports success.
        if (v == null) {
            return 0;
        }
        if (!da.isEmpty()) {
            // Only an existing Eugen is moved, since a new one already stands there. snapTo
            // centres him on the block, keeps his yaw and sets pitch 0.
            v.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, v.getYRot(), 0);
        }
        spieler.sendSystemMessage(Component.translatable(GEHOLT));
        return 1;
    }
}
