/*
 * Runs the innkeeper villagers of each village hall: it registers their food items, places or
 * spawns them, greets players, handles their clicks and sends players out at closing time.
 * register() hooks a server tick that calls pruefen every 40 ticks. For each village with a
 * Festwiese, pruefen picks a spot for every Wirt, reuses or spawns its villager, moves it and lets
 * it greet the nearest player. When the clock check passes and no festival is active, it then runs
 * sperrstunde. Right-clicks go through anklicken to beiMaeggi or beiWolle. Static maps and
 * letzteUhr keep greeting, soup and clock state between runs.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.ModCreativeTabs;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.bedienung.Bierdeckel;
import io.github.galvoto.schuetzenfest.buergerhalle.WirteRegeln.Wirt;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.dorf.Vereinsheim;
import io.github.galvoto.schuetzenfest.dorf.Vereinssitz;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.Hausverbot;
import io.github.galvoto.schuetzenfest.festplatz.Imbisswirt;
import io.github.galvoto.schuetzenfest.festplatz.Kellner;
import io.github.galvoto.schuetzenfest.festprogramm.Festprogramm;
import io.github.galvoto.schuetzenfest.festprogramm.Fruehschoppenhalle;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <h2>Die Wirte in der Bürgerhalle</h2>
 * <p>
 * Maeggi schreibt Pils auf den Bierdeckel, Wolle verkauft ihre Küche und
 * schöpft an der Kanone Erbsensuppe. Zur Sperrstunde werden alle Spieler aus
 * der Halle geschickt.
 */
public final class Hallenwirte {

        /**
         * Translation key prefix: the Wirt id replaces %s, and the greeting number is appended
         * after the trailing dot.
         */
        public static final String GRUSS = "meldung.schuetzenfest.wirt.%s.gruss.";

        /**
         * Spoken by any Wirt to a player with a house ban, in place of serving them.
         */
        public static final String HAUSVERBOT = "meldung.schuetzenfest.wirt.hausverbot";

        /**
         * Maeggi's reply after a Pils has been written onto the player's tab.
         */
        public static final String ANGESCHRIEBEN = "meldung.schuetzenfest.wirt.maeggi.angeschrieben";

        /**
         * Sent with the argument 10 when WirteRegeln.darfAnschreiben refuses another glass.
         */
        public static final String DECKEL_VOLL = "meldung.schuetzenfest.wirt.maeggi.deckel_voll";

        /**
         * Wolle's line when WirteRegeln.kurzerAufsHaus grants a free Doornkaat for the current
         * visit-day count.
         */
        public static final String AUFS_HAUS = "meldung.schuetzenfest.wirt.wolle.aufs_haus";

        /**
         * Wolle's line when she hands out soup at the cannon.
         */
        public static final String SUPPE = "meldung.schuetzenfest.wirt.wolle.suppe";

        /**
         * First closing-time message, always shown under Maeggi's name.
         */
        public static final String SPERRSTUNDE = "meldung.schuetzenfest.wirt.sperrstunde";

        /**
         * Last closing-time message, sent under Wolle's name after the player has been teleported.
         */
        public static final String RAUS = "meldung.schuetzenfest.wirt.raus";

        /** Welcher Wirt dieser Bürger ist (die Wirt-ID). */
        public static final AttachmentType<String> WIRT = AttachmentRegistry.create(Schuetzenfest.id("hallenwirt"), builder -> builder.persistent(Codec.STRING).syncWith(
                        ByteBufCodecs.STRING_UTF8, AttachmentSyncPredicate.all()));

        /** Der Welt-Tag des letzten Besuchs bei Wolle. */
        public static final AttachmentType<Long> LETZTER_BESUCH = AttachmentRegistry.create(Schuetzenfest.id("hallenwirt_besuch"),
                        builder -> builder.persistent(Codec.LONG));

        /** An wie vielen Tagen der Spieler Wolle schon besucht hat. */
        public static final AttachmentType<Integer> BESUCHSTAGE = AttachmentRegistry.create(Schuetzenfest.id("hallenwirt_besuchstage"),
                        builder -> builder.persistent(Codec.INT));

        /** Die Items in der Schützenfest-Registerkarte. */
        private static final List<Item> CREATIVE = new ArrayList<>();

        /** Frikadelle. */
        public static final Item FRIKADELLE = essen("frikadelle", 6, 0.7F);

        /** Mettbrötchen. */
        public static final Item METTBROETCHEN = essen("mettbroetchen", 5, 0.6F);

        /** Schnittchen. */
        public static final Item SCHNITTCHEN = essen("schnittchen", 4, 0.5F);

        /** Kartoffelsalat — gehört in die Schüssel. */
        public static final Item KARTOFFELSALAT = essen("kartoffelsalat", 6, 0.6F, true);

        /**
         * Radius in blocks for spawning. A missing Wirt is only spawned if a non-spectator is
         * within 48 blocks of its spot, which is 2304 as a squared distance.
         */
        static final int SPIELER_NAEHE = 48;

        static final double BLICKWEITE = 8.0;

        /**
         * For each Wirt, the game time at which each player was last greeted, read by
         * WirteRegeln.darfGruessen.
         */
        private static final Map<Wirt, Map<UUID, Long>> GEGRUESST = new EnumMap<>(Wirt.class);

        /**
         * Game time of each player's last soup from Wolle, used for the 600-tick wait between
         * servings.
         */
        private static final Map<UUID, Long> GESCHOEPFT = new HashMap<>();

        /**
         * Last greeting number for each Wirt, passed back to WirteRegeln.nummer on the next
         * greeting; it starts at 0.
         */
        private static final Map<Wirt, Integer> VORIGER = new EnumMap<>(Wirt.class);

        /**
         * Overworld clock seen by the previous pruefen run. The value -1 means no run yet, so the
         * first run after a start never triggers closing time.
         */
        private static long letzteUhr = -1L;

        /**
         * Shorthand for a food item that leaves no bowl behind.
         */
        private static Item essen(String name, int naehrwert, float saettigung) {
                return essen(name, naehrwert, saettigung, false);
        }

        /**
         * Registers a food item that stacks to 16 and adds it to CREATIVE. The static fields call
         * this while the class initializes, so CREATIVE must stay declared above them, or it would
         * still be null here.
         */
        private static Item essen(String name, int naehrwert, float saettigung, boolean schuessel) {
                ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
                var p = new Item.Properties().stacksTo(16).food(new FoodProperties.Builder()
                                .nutrition(naehrwert).saturationModifier(saettigung).build());
                // usingConvertsTo leaves an empty bowl in the player's hand after eating.
                if (schuessel) p = p.usingConvertsTo(Items.BOWL);
                // The properties get the same key as the registration, so the item's id matches
                // its registry entry.
                var i = Registry.register(BuiltInRegistries.ITEM, key, new Item(p.setId(key)));
                CREATIVE.add(i);
                return i;
        }

        /** Welcher Wirt ist das? */
        public static Optional<Wirt> wirt(Villager v) {
                // No attachment gives empty. A stored id is mapped through Wirt.von, so an id it
                // does not know also gives whatever Wirt.von returns.
                String id = v.getAttached(WIRT);
                return id == null ? Optional.empty() : Wirt.von(id);
        }

        /** {@code true}, wenn der Bürger ein Hallenwirt ist. */
        public static boolean ist(Villager v) {
                // Checks only whether the attachment is present, not whether its id maps to a
                // Wirt. Such a villager is still immune to damage, but its clicks pass through.
                return v.hasAttached(WIRT);
        }

        /** Die Angebote aus Wolles Küche. */
        public static MerchantOffers kuechenAngebote() {
                // Builds a new list on every call, so callers may adjust prices without changing
                // later calls. Prices are in Wertmarken: 2, 2, 2, 1 and 2.
                var angebote = new MerchantOffers();
                angebote.add(angebot(FRIKADELLE, 2));
                angebote.add(angebot(KARTOFFELSALAT, 2));
                angebote.add(angebot(METTBROETCHEN, 2));
                angebote.add(angebot(SCHNITTCHEN, 1));
                angebote.add(angebot(Festprogramm.ERBSENSUPPE, 2));
                return angebote;
        }

        /**
         * Each offer costs preis Wertmarken, allows 999 uses and gives 0 XP. The price multiplier
         * of 0 keeps the vanilla demand mechanic from raising the price.
         */
        private static MerchantOffer angebot(Item item, int preis) {
                return new MerchantOffer(new ItemCost(WertmarkenRegister.WERTMARKE, preis), new ItemStack(item),
                                999, 0, 0.0F);
        }

        /** Stellt einen Wirt in die Halle — mit Berufsbild und Namen. */
        public static Villager erscheinen(ServerLevel level, Wirt w, BlockPos platz, Direction blick) {
                // The spawn can fail and return null; pruefen then skips this Wirt for this run.
                var v = EntityTypes.VILLAGER.spawn(level, platz, EntitySpawnReason.EVENT);
                if (v == null) return null;
                // The id is attached first, so ist and wirt recognise the villager from here on.
                v.setAttached(WIRT, w.id());
                // MAEGGI gets the Kellner profession; every other Wirt gets Imbisswirt.
                ResourceKey<VillagerProfession> beruf = w == Wirt.MAEGGI ? Kellner.BERUF : Imbisswirt.BERUF;
                v.setVillagerData(v.getVillagerData()
                                .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(beruf)));
                v.setVillagerXp(1);
                v.setBaby(false);
                // With no AI the villager neither walks nor turns, so all placement and facing is
                // done through hinstellen and setYHeadRot. Persistence keeps it from despawning.
                v.setNoAi(true);
                v.setPersistenceRequired();
                v.setCustomName(Component.literal(w.anzeigename()).withStyle(ChatFormatting.GOLD));
                v.setCustomNameVisible(true);
                hinstellen(v, platz, blick.toYRot());
                return v;
        }

        private static void hinstellen(Villager v, BlockPos p, float yaw) {
                // Centres the villager on the block. Head and body yaw are set as well, because
                // with AI off nothing else turns them to match.
                v.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0.0F);
                v.setYHeadRot(yaw);
                v.setYBodyRot(yaw);
        }

        /**
         * Passt der Platz? Zur Theke hin ein Tresenblock, der Platz selbst und
         * die Kopfhöhe frei.
         */
        static boolean platzOk(ServerLevel level, BlockPos platz, Direction zurTheke) {
                // The block one step toward the counter must be one of the four listed counter
                // blocks. The spot itself and the block above it must be air, so the villager has
                // room to stand.
                BlockState theke = level.getBlockState(platz.relative(zurTheke));
                var tresen = theke.is(ThekenBloecke.KLINKERTHEKE) || theke.is(ThekenBloecke.KLINKERTHEKE_ECKE)
                                || theke.is(ThekenBloecke.BUFFETTISCH) || theke.is(Blocks.SPRUCE_SLAB);
                return tresen && level.getBlockState(platz).isAir()
                                && level.getBlockState(platz.above()).isAir();
        }

        /** Steht ein Spieler nah genug, dass es sich lohnt, die Wirte zu holen? */
        static boolean spielerNah(ServerLevel level, BlockPos p, double weite) {
                // Compares the squared distance to the block centre with weite squared. A weite of
                // 48 gives 2304, so a player at 40 blocks (1600) counts.
                for (ServerPlayer s : level.players()) {
                        if (!s.isSpectator() && s.distanceToSqr(Vec3.atCenterOf(p)) <= weite * weite)
                                return true;
                }
                return false;
        }

        /**
         * Der Tick der Bürgerhalle: Auftauchen, hinter den Tresen schieben,
         * anschauen, grüßen — und zur Sperrstunde rausschicken.
         */
        static void pruefen(MinecraftServer server) {
                var level = server.overworld();
                // The festival state and the clock are read once per run. While a festival is
                // active, closing time never fires.
                long uhr = level.getOverworldClockTime();
                boolean fest = Festablauf.lesen(server).aktiv();
                // Closing time needs a previous clock reading. letzteUhr is updated right away, so
                // each change of the clock is judged only once.
                boolean sperrstunde = letzteUhr >= 0 && !fest
                                && WirteRegeln.mitternachtVorbei(letzteUhr, uhr);
                letzteUhr = uhr;
                Optional<BlockPos> kanone = Fruehschoppenhalle.kanone();

                for (Dorf d : Schuetzendorf.lesen(server).doerfer()) {
                        Festwiese wiese = d.festwiese().orElse(null);
                        if (wiese == null) continue;
                        // The hall box is the union of the saal and anbau boxes. If the village
                        // has a seat, a box 12 blocks around it is added as well.
                        var halle = Vereinsheim.saal(wiese).minmax(Vereinsheim.anbau(wiese));
                        // Der Bereich um den Vereinssitz zählt mit zur Halle.
                        if (d.sitz().isPresent()) halle = halle.minmax(new AABB(d.sitz().get()).inflate(12));
                        for (Wirt w : Wirt.values()) {
                                BlockPos platz = Vereinsheim.wirtplatz(wiese, w.platz());
                                Direction zurTheke = Vereinsheim.wirtBlick(wiese);
                                // Unloaded spots are skipped, so this check never reads blocks in
                                // unloaded chunks.
                                if (!level.isLoaded(platz)) continue;
                                // Passt der Platz nicht, wird der alte Wirtplatz versucht,
                                // mit Blick entgegen der Wiesenrichtung.
                                if (!platzOk(level, platz, zurTheke)) {
                                        BlockPos alt = Vereinsheim.alterWirtplatz(wiese, w.platz());
                                        zurTheke = wiese.richtung().getOpposite();
                                        if (level.isLoaded(alt) && platzOk(level, alt, zurTheke)) platz = alt;
                                        else {
                                                // Ganz ohne Tresen: neben den Tisch am Vereinssitz.
                                                BlockPos nebenTisch = d.sitz()
                                                                .flatMap(tisch -> nebenDemTisch(level, tisch, wiese.richtung(),
                                                                                w == Wirt.WOLLE ? 1 : 0))
                                                                .orElse(null);
                                                if (nebenTisch == null) continue;
                                                platz = nebenTisch;
                                        }
                                }
                                // An existing villager is reused, and duplicates are removed
                                // inside vorhanden.
                                var v = vorhanden(level, halle, w);
                                if (v == null) {
                                        // A missing Wirt is only spawned when a player is near the
                                        // spot, which avoids spawning into empty halls.
                                        if (!spielerNah(level, platz, SPIELER_NAEHE)) continue;
                                        v = erscheinen(level, w, platz, zurTheke);
                                        if (v == null) continue;
                                }
                                // Steht die Kanone in der Halle, stellt sich Wolle daneben
                                // und schaut sie an.
                                var ziel = platz;
                                float yaw = zurTheke.toYRot();
                                // Wolle only moves to the cannon if its block centre lies inside
                                // this village's hall box. If no corner next to it is free, she
                                // stays at her spot but still turns to face the cannon.
                                if (w == Wirt.WOLLE && kanone.isPresent() && halle.contains(Vec3.atCenterOf(kanone.get()))) {
                                        var k = kanone.get();
                                        ziel = nebenDerKanone(level, k).orElse(platz);
                                        yaw = blickNach(ziel, Vec3.atCenterOf(k));
                                }
                                // The villager is moved only when its block differs from the
                                // target. On later runs, when she is already in place, her body
                                // yaw is not reset.
                                if (!v.blockPosition().equals(ziel)) hinstellen(v, ziel, yaw);
                                anschauenUndGruessen(level, v, w);
                        }
                        // Runs for each village after its Wirte, even if every Wirt was skipped.
                        if (sperrstunde) sperrstunde(level, wiese);
                }
        }

        /**
         * Ein freier Platz neben dem Tisch, mindestens zwei Blöcke von Tisch und
         * Präsidentenplatz entfernt.
         *
         * @param nr 0 = der nächste, 1 = der nächste, der Abstand zum ersten hält
         */
        static Optional<BlockPos> nebenDemTisch(ServerLevel level, BlockPos tisch, Direction richtung, int nr) {
                // The president's place is one step in the meadow direction and one step clockwise
                // from the table.
                BlockPos praesident = tisch.relative(richtung).relative(richtung.getClockWise());
                List<BlockPos> freiListe = new ArrayList<>();
                // Scans a 13 by 13 square at the table's height, from -6 to +6 on both X and Z.
                for (int dx = -6; dx <= 6; dx++) {
                        for (int dz = -6; dz <= 6; dz++) {
                                BlockPos p = tisch.offset(dx, 0, dz);
                                // Removes the table, the president's place and the four blocks
                                // next to each (Manhattan distance below 2).
                                if (p.distManhattan(tisch) < 2 || p.distManhattan(praesident) < 2) continue;
                                if (!level.isLoaded(p) || !Vereinssitz.frei(level, p)) continue;
                                freiListe.add(p);
                        }
                }
                // Sorts nearest to the table first, with ties broken by X and then Z, so every run
                // picks the same blocks while the area stays the same.
                freiListe.sort(Comparator.comparingInt((BlockPos p) -> p.distManhattan(tisch))
                                .thenComparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ));
                if (freiListe.isEmpty()) return Optional.empty();
                var erster = freiListe.get(0);
                if (nr == 0) return Optional.of(erster);
                // Any nr other than 0 takes the first candidate at least two steps from the first
                // one. Example: if the first is two blocks east of the table, the block just north
                // of it is one step away and skipped, while a block two west of the table is four
                // away and qualifies.
                return freiListe.stream().filter(p -> p.distManhattan(erster) >= 2).findFirst();
        }

        /** Der schon vorhandene Wirt; weitere Doppelgänger werden entfernt. */
        private static Villager vorhanden(ServerLevel level, AABB halle, Wirt w) {
                // Searches the hall box grown by 16 blocks for living villagers whose attachment
                // maps to this Wirt.
                var da = level.getEntitiesOfClass(Villager.class, halle.inflate(16),
                                v -> v.isAlive() && wirt(v).orElse(null) == w);
                // Keeps the first villager in the returned list and discards all the others.
                for (int i = 1; i < da.size(); i++) da.get(i).discard();
                return da.isEmpty() ? null : da.get(0);
        }

        /** Platz für Wolle neben der Kanone: eine Ecke, mit Füßen auf festem Grund. */
        static Optional<BlockPos> nebenDerKanone(ServerLevel level, BlockPos kanone) {
                // For each horizontal direction, tries the diagonal corner reached by one step
                // that way and one step clockwise. The first corner with air at feet and head and
                // a sturdy top face below wins.
                for (Direction a : Direction.Plane.HORIZONTAL) {
                        var p = kanone.relative(a).relative(a.getClockWise());
                        if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
                                        && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP))
                                return Optional.of(p);
                }
                return Optional.empty();
        }

        /**
         * Converts the XZ offset from the block centre into a yaw. For a target due +Z, atan2
         * gives 90°, and 90 − 90 = 0 faces +Z. For a target due +X, 0 − 90 = −90 faces +X.
         */
        private static float blickNach(BlockPos von, Vec3 nach) {
                double dx = nach.x - (von.getX() + 0.5);
                double dz = nach.z - (von.getZ() + 0.5);
                return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        }

        /** Schaut den nächsten Spieler an und grüßt nach dem Gruß-Takt. */
        private static void anschauenUndGruessen(ServerLevel level, Villager v, Wirt w) {
                // The start value 64 is a squared distance, so only non-spectators within 8 blocks
                // are considered. With <=, an equal distance hands the choice to the later player.
                ServerPlayer naechster = null;
                double bester = 64.0;
                for (ServerPlayer s : level.players()) {
                        double d = s.distanceToSqr(v);
                        if (!s.isSpectator() && d <= bester) {
                                bester = d;
                                naechster = s;
                        }
                }
                if (naechster == null) return;
                // The head turns toward any player within 8 blocks, but only a player within 5
                // blocks (squared 25) who has no house ban is greeted.
                v.setYHeadRot(blickNach(v.blockPosition(), naechster.position()));
                if (bester > 25.0) return;
                if (Hausverbot.hat(naechster)) return;

                Map<UUID, Long> gegruesst = GEGRUESST.computeIfAbsent(w, k -> new HashMap<>());
                long jetzt = level.getGameTime();
                // The last greeting time is null for a player never greeted;
                // WirteRegeln.darfGruessen decides with the current game time.
                if (!WirteRegeln.darfGruessen(jetzt, gegruesst.get(naechster.getUUID()))) return;
                // The time is stored before the message is sent, so the waiting period counts from
                // this greeting.
                gegruesst.put(naechster.getUUID(), jetzt);
                // WirteRegeln.nummer picks the greeting number from a random int, the Wirt's
                // number of sayings and the previous number. The result is stored for the next
                // greeting.
                int n = WirteRegeln.nummer(ThreadLocalRandom.current().nextInt(), w.sprueche(),
                                VORIGER.getOrDefault(w, 0));
                VORIGER.put(w, n);
                // Builds the key from GRUSS, the Wirt id and n, and passes the player's name as
                // the argument.
                sagen(naechster, v, w, Component.translatable(GRUSS.formatted(w.id()) + n, naechster.getName()));
        }

        /** Ein Spruch des Wirts im Chat, dazu ein Dorfbewohner-Laut. */
        static void sagen(ServerPlayer spieler, Villager v, Wirt w, Component text) {
                // A gold "<name> " prefix followed by a white copy of the text, so the component
                // passed in keeps its own style.
                spieler.sendSystemMessage(Component.literal("<" + w.anzeigename() + "> ")
                                .withStyle(ChatFormatting.GOLD)
                                .append(text.copy().withStyle(ChatFormatting.WHITE)));
                // The null player means the sound is not held back from anyone nearby. Maeggi
                // sounds higher (pitch 1.25), any other Wirt lower (0.85).
                v.level().playSound(null, v.blockPosition(), SoundEvents.VILLAGER_AMBIENT,
                                SoundSource.NEUTRAL, 0.8F, w == Wirt.MAEGGI ? 1.25F : 0.85F);
        }

        /** Sperrstunde: Maeggi ruft, offene Deckel werden bezahlt, wenn es reicht, und Wolle schickt raus. */
        static void sperrstunde(ServerLevel level, Festwiese wiese) {
                // Players land on the highest motion-blocking, non-leaf block in the column in
                // front of the door.
                BlockPos tuer = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                Vereinsheim.vorDerTuer(wiese));
                // The old annex is only counted as inside when the hall is not the new one.
                AABB alterAnbau = Vereinsheim.neueHalle(level, wiese) ? null : Vereinsheim.alterAnbauRaum(wiese);
                // Iterates a copy of the player list taken before anyone is moved.
                for (ServerPlayer s : new ArrayList<>(level.players())) {
                        // Nur wer in der Halle (oder im alten Anbau) ist, muss raus.
                        var drin = Vereinsheim.drinnen(wiese, s.position())
                                        || alterAnbau != null && alterAnbau.contains(s.position());
                        if (s.isSpectator() || !drin) continue;
                        s.sendSystemMessage(Component.literal("<" + Wirt.MAEGGI.anzeigename() + "> ")
                                        .withStyle(ChatFormatting.GOLD)
                                        .append(Component.translatable(SPERRSTUNDE).withStyle(ChatFormatting.WHITE)));
                        // An open tab is paid only by a player with infinite materials or enough
                        // Wertmarken to cover its amount. Otherwise the tab stays open and the
                        // player is still sent out.
                        if (Bierdeckel.offen(s) && (s.hasInfiniteMaterials()
                                        || Wertmarken.zaehle(s) >= Bierdeckel.deckel(s).betrag())) {
                                Bierdeckel.bezahlen(s);
                        }
                        // Riding players are dismounted first, so the teleport moves the player
                        // alone.
                        if (s.isPassenger()) s.stopRiding();
                        s.teleportTo(tuer.getX() + 0.5, tuer.getY(), tuer.getZ() + 0.5);
                        s.sendSystemMessage(Component.literal("<" + Wirt.WOLLE.anzeigename() + "> ")
                                        .withStyle(ChatFormatting.GOLD)
                                        .append(Component.translatable(RAUS).withStyle(ChatFormatting.WHITE)));
                }
        }

        /** Anklicken: bei Hausverbot abweisen, sonst weiter zu Maeggi oder Wolle. */
        static InteractionResult anklicken(ServerPlayer spieler, Villager v, Wirt w) {
                // SUCCESS ends the click here, so a banned player gets no trade screen.
                if (Hausverbot.hat(spieler)) {
                        sagen(spieler, v, w, Component.translatable(HAUSVERBOT));
                        return InteractionResult.SUCCESS;
                }
                // MAEGGI goes to beiMaeggi; every other Wirt is handled as Wolle.
                return w == Wirt.MAEGGI ? beiMaeggi(spieler, v) : beiWolle(spieler, v);
        }

        /** Maeggi: schleichend anklicken schreibt ein Pils an, sonst zeigt er den offenen Deckel. */
        static InteractionResult beiMaeggi(ServerPlayer spieler, Villager v) {
                // A normal click only shows the open tab and returns PASS, so the usual villager
                // interaction goes on.
                if (!spieler.isShiftKeyDown()) {
                        if (Bierdeckel.offen(spieler))
                                spieler.sendSystemMessage(Bierdeckel.anzeige(Bierdeckel.deckel(spieler)));
                        return InteractionResult.PASS;
                }
                // The number of glasses on the tab is checked first. If the limit is reached, the
                // player only sees the message and the tab, and SUCCESS stops any further
                // handling.
                if (!WirteRegeln.darfAnschreiben(Bierdeckel.deckel(spieler).glaeser())) {
                        sagen(spieler, v, Wirt.MAEGGI, Component.translatable(DECKEL_VOLL, 10));
                        spieler.sendSystemMessage(Bierdeckel.anzeige(Bierdeckel.deckel(spieler)));
                        return InteractionResult.SUCCESS;
                }
                // The glass price comes from the configured Wertmarken per glass. The villager's
                // position is recorded with the entry, and the Pils is handed over after it is
                // written up.
                int preis = Kellner.preis(FestplatzConfig.aktuell().wertmarkenJeGlas());
                Bierdeckel.anschreiben(spieler, v.blockPosition(), preis);
                Wertmarken.geben(spieler, new ItemStack(FestplatzItems.getraenk(Getraenk.PILS)));
                sagen(spieler, v, Wirt.MAEGGI, Component.translatable(ANGESCHRIEBEN));
                v.level().playSound(null, v.blockPosition(), SoundEvents.BOTTLE_FILL,
                                SoundSource.NEUTRAL, 0.6F, 0.8F);
                return InteractionResult.SUCCESS;
        }

        /**
         * Wolle: an der Kanone schöpft sie Erbsensuppe, sonst verkauft sie ihre
         * Küche — und gibt an manchen Besuchstagen einen Doornkaat aufs Haus.
         */
        static InteractionResult beiWolle(ServerPlayer spieler, Villager v) {
                var level = spieler.level();
                long jetzt = level.getGameTime();
                Optional<BlockPos> kanone = Fruehschoppenhalle.kanone();
                // Within Manhattan distance 2 of the cannon, Wolle only serves soup. She returns
                // SUCCESS even during the wait, so no trade screen opens there.
                if (kanone.isPresent() && v.blockPosition().distManhattan(kanone.get()) <= 2) {
                        Long zuletzt = GESCHOEPFT.get(spieler.getUUID());
                        // 600 game ticks must pass between servings. Soup taken at tick 1000
                        // allows the next at tick 1600.
                        if (zuletzt == null || jetzt - zuletzt >= 600L) {
                                GESCHOEPFT.put(spieler.getUUID(), jetzt);
                                Wertmarken.geben(spieler, new ItemStack(Festprogramm.ERBSENSUPPE));
                                sagen(spieler, v, Wirt.WOLLE, Component.translatable(SUPPE));
                                level.playSound(null, v.blockPosition(), SoundEvents.BOTTLE_FILL,
                                                SoundSource.NEUTRAL, 0.6F, 0.7F);
                        }
                        return InteractionResult.SUCCESS;
                }
                // Jeder Welt-Tag zählt einmal als Besuchstag.
                long tag = Math.floorDiv(level.getOverworldClockTime(), 24_000L);
                Long letzter = spieler.getAttached(LETZTER_BESUCH);
                // The count rises only when the stored day differs from today, so repeated visits
                // on one day add nothing.
                if (letzter == null || letzter != tag) {
                        // The running count of visit days, not the day number, decides whether a
                        // free Doornkaat is given.
                        int tage = spieler.getAttachedOrElse(BESUCHSTAGE, 0) + 1;
                        spieler.setAttached(BESUCHSTAGE, tage);
                        spieler.setAttached(LETZTER_BESUCH, tag);
                        if (WirteRegeln.kurzerAufsHaus(tage)) {
                                Wertmarken.geben(spieler, new ItemStack(
                                                FestplatzItems.getraenk(Getraenk.DOORNKAAT)));
                                sagen(spieler, v, Wirt.WOLLE, Component.translatable(AUFS_HAUS));
                        }
                }
                // Wolles Preise richten sich nach dem Ruf des Spielers.
                MerchantOffers angebote = v.getOffers();
                angebote.clear();
                angebote.addAll(kuechenAngebote());
                Ruf.preiseAnpassen(angebote, spieler);
                // PASS lets the vanilla villager interaction open trading with the fresh offers.
                return InteractionResult.PASS;
        }

        public static void register() {
                // Adds every item registered through essen to the mod's creative tab.
                CreativeModeTabEvents.modifyOutputEvent(ModCreativeTabs.SCHUETZENFEST_KEY)
                                .register(tab -> CREATIVE.forEach(tab::accept));

                ServerTickEvents.END_SERVER_TICK.register(server -> {
                        // Runs pruefen on ticks 23, 63, 103 and so on: every 40 ticks, offset by
                        // 23.
                        if (server.getTickCount() % 40 == 23) pruefen(server);
                });

                // Hallenwirte nehmen keinen Schaden.
                ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, quelle, menge) ->
                                !(entity instanceof Villager v && ist(v)));
                // Clears the greeting and soup times and resets letzteUhr, so a following server
                // start begins without a previous clock reading. VORIGER is not cleared.
                ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
                        GEGRUESST.clear();
                        GESCHOEPFT.clear();
                        letzteUhr = -1;
                });

                // Only main-hand clicks by non-spectators on a Hallenwirt reach the Wirte, and
                // only on the server, where spieler is a ServerPlayer.
                UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
                        if (!(ziel instanceof Villager v) || !ist(v) || spieler.isSpectator())
                                return InteractionResult.PASS;
                        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
                        if (!(spieler instanceof ServerPlayer sp)) return InteractionResult.PASS;
                        // A Wirt id that does not map to a Wirt gives PASS.
                        return wirt(v).map(w -> anklicken(sp, v, w)).orElse(InteractionResult.PASS);
                });
        }

        /**
         * Holds only static members and is never instantiated.
         */
        private Hallenwirte() {}
}
