package io.github.galvoto.schuetzenfest.bedienung;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.Ausschank;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzTexte;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.Hausverbot;
import io.github.galvoto.schuetzenfest.festplatz.Kellner;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.sitzen.SitzEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Saalkellner: ein Villager mit dem Beruf <b>Kellner</b>. Er fragt die
 * sitzenden Gäste in Festzelt und Halle nach ihrer Bestellung, holt die
 * offenen Bestellungen eines Tisches ab, zapft an der Theke, bringt die
 * Getränke und schreibt sie auf den Bierdeckel.
 *
 * <p>Er läuft ohne KI über die Felder des Raums ({@link BedienungsRegeln#weg}).
 */
public final class Saalkellner {

    private Saalkellner() {
    }

    /** Übersetzungsschlüssel des Kellnernamens. */
    public static final String NAME = "name.schuetzenfest.saalkellner";

    /** Die Frage mit der Kurzkarte. */
    public static final String FRAGE = "bedienung.schuetzenfest.kellner.frage";
    /** Die ganze Karte. */
    public static final String KARTE = "bedienung.schuetzenfest.kellner.karte";
    /** Der Verweis von der Kurzkarte auf die ganze Karte. */
    public static final String GANZE_KARTE = "bedienung.schuetzenfest.kellner.ganze_karte";
    /** Bestellung angenommen: Sorte und Zahl der offenen Getränke. */
    public static final String BESTELLT = "bedienung.schuetzenfest.kellner.bestellt";
    /** Getränk gebracht: Sorte und Striche auf dem Bierdeckel. */
    public static final String GEBRACHT = "bedienung.schuetzenfest.kellner.gebracht";
    /** Bestellen geht nur im Sitzen. */
    public static final String HINSETZEN = "bedienung.schuetzenfest.kellner.hinsetzen";
    /** Zu viele Getränke offen. */
    public static final String ZU_VIEL = "bedienung.schuetzenfest.kellner.zu_viel";
    /** Der Gast hat Hausverbot. */
    public static final String HAUSVERBOT = "bedienung.schuetzenfest.kellner.hausverbot";
    /** Der Spieler ist in keinem bedienten Raum. */
    public static final String NICHT_HIER = "bedienung.schuetzenfest.kellner.nicht_hier";

    /**
     * Was auf der Kurzkarte steht. Alles andere, was die Theke verkauft, zeigt
     * die {@linkplain #karteZeigen(ServerPlayer, boolean) ganze Karte}.
     */
    static final Getraenk[] KURZKARTE = {
            Getraenk.PILS, Getraenk.ALT, Getraenk.RADLER, Getraenk.ALKOHOLFREI,
            Getraenk.COLA, Getraenk.FANTA, Getraenk.SPRITE, Getraenk.MEZZO_MIX,
            Getraenk.WASSER, Getraenk.HERRENGEDECK, Getraenk.U_BOOT, Getraenk.JAEGERMEISTER
    };

    // ===  Anstellung  ========================================================

    /**
     * Wo ein Kellner wohnt: sein Platz an der Theke, und das Zentrum des
     * Raums, den er bedient.
     */
    public record Saaldienst(BlockPos heim, BlockPos zentrum) {
        public static final Codec<Saaldienst> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("heim").forGetter(Saaldienst::heim),
                BlockPos.CODEC.fieldOf("zentrum").forGetter(Saaldienst::zentrum)
        ).apply(i, Saaldienst::new));
    }

    /** Hält fest, welcher Dienst wohnt. Persistent, damit der Kellner nach
     *  einem Neustart weiß, wohin er gehört. */
    public static final AttachmentType<Saaldienst> SAALDIENST =
            AttachmentRegistry.create(Schuetzenfest.id("saaldienst"),
                    builder -> builder.persistent(Saaldienst.CODEC));

    // ===  Der Laufzettel  ====================================================

    /** Der Stand der Arbeit eines Kellners. */
    enum Zustand {
        /** An der Theke, nichts zu tun — die Augen auf den Saal. */
        BEREIT,
        /** Unterwegs zu einem Gast, um ihn zu fragen. */
        HINGEHEN,
        /** Am Tisch, wartet auf Bestellungen. */
        FRAGEN,
        /** Unterwegs zur Theke, Bestellung im Ohr. */
        ZUR_THEKE,
        /** An der Theke, zapft. */
        ZAPFEN,
        /** Mit dem Tablett zurück zum Tisch. */
        BRINGEN,
        /** Zurück zu seinem Platz an der Theke. */
        ZURUECK
    }

    /** Ein Posten auf dem Tablett: wer es bestellt hat, und was. */
    record Auftrag(UUID gast, Getraenk sorte) {
    }

    /** Die offene Bestellung eines Gastes, die noch kein Kellner abgeholt hat. */
    static final class Offen {
        /**
         * The room's centre identifies the room. An order whose centre has no room is dropped.
         */
        final BlockPos zentrum;
        final List<Getraenk> sorten = new ArrayList<>();
        /** Seit wann die erste Bestellung steht — entscheidet über die Reihe. */
        final long seit;

        Offen(BlockPos zentrum, long seit) {
            this.zentrum = zentrum;
            this.seit = seit;
        }
    }

    /** Was ein Kellner gerade tut — nicht persistent, ein Neustart fängt leer an. */
    static final class Arbeit {
        final Villager v;
        Zustand zustand = Zustand.BEREIT;
        List<BedienungsRegeln.Feld> weg = List.of();
        int schritt;
        double tempo = 0.16;
        UUID gast;
        BlockPos tisch;
        long bis;
        boolean eilig;
        final List<Auftrag> tablett = new ArrayList<>();

        Arbeit(Villager v) {
            this.v = v;
        }
    }

    /**
     * Keyed by the villager's UUID. An entry is made the first time sekunde finds the villager.
     */
    private static final Map<UUID, Arbeit> KELLNER = new HashMap<>();
    /**
     * Insertion order, so orders are always walked in the same sequence.
     */
    private static final Map<UUID, Offen> OFFEN = new LinkedHashMap<>();
    /** Wann ein Gast zuletzt gefragt oder bedient wurde, in Sekunden. */
    private static final Map<UUID, Long> GEFRAGT = new HashMap<>();
    /**
     * This clock counts calls of sekunde. It is the unit for seit, bis and GEFRAGT and starts at 0
     * with every start.
     */
    private static long sekunde;

    // ===  Erkennen und Sitzen  ===============================================

    public static boolean ist(Entity e) {
        // Only the attachment makes a villager a waiter. His profession does not.
        return e instanceof Villager v && v.hasAttached(SAALDIENST);
    }

    /**
     * Der Platz, an dem ein Spieler sitzt: eine Bierbank oder ein Stuhl unter
     * seinem {@link SitzEntity}. Sitzt er auf nichts davon, {@code null}.
     */
    static BlockPos bank(ServerPlayer spieler) {
        if (spieler.getVehicle() instanceof SitzEntity sitz) {
            var block = spieler.level().getBlockState(sitz.block());
            if (block.is(FestplatzBloecke.BIERBANK)
                    || block.is(FestschmuckBloecke.STUHL)) {
                return sitz.block();
            }
        }
        return null;
    }

    /**
     * Der Tisch zur Bank des Spielers ({@link Stammtisch#tischZurBank}); ohne
     * Tisch die Bank selbst, ohne Bank {@code null}.
     */
    static BlockPos tisch(ServerPlayer spieler) {
        BlockPos bank = bank(spieler);
        // Without a table the bench stands for the table. Without a bench the result is null.
        return bank == null ? null : Stammtisch.tischZurBank(spieler.level(), bank).orElse(bank);
    }

    /** Der Saal bedient jeden offenen Bereich — Zelt und Halle sind für den
     *  Kellner dieselbe Sache. */
    static java.util.List<Bedienraum> raeume(net.minecraft.server.MinecraftServer server) {
        // Tents come before halls, so with overlapping areas findFirst in bestellen chooses the
        // tent.
        java.util.List<Bedienraum> raeume = new java.util.ArrayList<>(Festzelte.aktive(server));
        raeume.addAll(Hallensaal.aktive(server));
        return raeume;
    }

    /**
     * Ist der Spieler an seiner Bank Stammgast ({@link Stammtisch})? Ohne
     * Bank nie.
     */
    static boolean stammgast(ServerPlayer spieler) {
        BlockPos bank = bank(spieler);
        return bank != null
                && spieler.level() instanceof ServerLevel level
                && Stammtisch.stammgast(level, bank, spieler.getUUID());
    }

    /** Alle Spieler im Raum, die auf einer Bank sitzen, keine Zuschauer sind
     *  und kein Hausverbot haben. */
    static List<ServerPlayer> sitzende(MinecraftServer server, Bedienraum zelt) {
        // Only overworld players are checked, to match the rooms the waiter serves.
        return server.overworld().players().stream()
                .filter(p -> !p.isSpectator())
                .filter(p -> bank(p) != null)
                .filter(p -> zelt.innen(p.position()))
                .filter(p -> !Hausverbot.hat(p))
                .toList();
    }

    /**
     * Nimmt eine Bestellung über die Karte an. Angeschrieben wird erst, wenn
     * der Kellner das Getränk bringt.
     */
    public static boolean bestellen(ServerPlayer spieler, Getraenk sorte) {
        var server = spieler.level().getServer();
        // Only rooms in the overworld are served. Elsewhere the player is told he is in no served
        // room.
        Bedienraum zelt = spieler.level() == server.overworld()
                ? raeume(server).stream().filter(z -> z.innen(spieler.position())).findFirst().orElse(null)
                : null;
        if (zelt == null) {
            spieler.sendSystemMessage(Component.translatable(NICHT_HIER));
            return false;
        }
        if (Hausverbot.hat(spieler)) {
            spieler.sendSystemMessage(
                    Component.translatable(HAUSVERBOT).withStyle(ChatFormatting.RED));
            return false;
        }
        if (bank(spieler) == null) {
            // Der Kellner bedient nur Sitzende.
            spieler.sendOverlayMessage(Component.translatable(HINSETZEN));
            return false;
        }
        if (!Kellner.Theke.ZAPF.verkauft(sorte)) {
            // Diese Sorte verkauft die Theke nicht.
            return false;
        }

        // The first order fixes seit. Later orders join the same list and keep that time, so a
        // guest's place in the queue depends on his first open order.
        Offen offen = OFFEN.computeIfAbsent(spieler.getUUID(),
                nr -> new Offen(zelt.zentrum(), sekunde));
        // Höchstens sechs Getränke je Gast, offene und schon unterwegs zusammen.
        int unterwegs = (int) KELLNER.values().stream()
                .flatMap(a -> a.tablett.stream())
                .filter(a -> a.gast().equals(spieler.getUUID()))
                .count();
        if (offen.sorten.size() + unterwegs >= 6) {
            if (offen.sorten.isEmpty()) {
                OFFEN.remove(spieler.getUUID());
            }
            spieler.sendOverlayMessage(Component.translatable(ZU_VIEL).withStyle(ChatFormatting.YELLOW));
            return false;
        }

        offen.sorten.add(sorte);
        spieler.sendOverlayMessage(Component.translatable(BESTELLT,
                FestplatzTexte.sorte(sorte),
                offen.sorten.size() + unterwegs).withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * Zeigt dem Gast die Karte mit anklickbaren Sorten. Die Kurzkarte verweist
     * zusätzlich auf die ganze Karte.
     */
    public static void karteZeigen(ServerPlayer spieler, boolean ganz) {
        var karte = Component.translatable(ganz ? KARTE : FRAGE).withStyle(ChatFormatting.GOLD);

        List<Getraenk> sorten = new ArrayList<>();
        if (ganz) {
            // The full menu lists everything the bar sells, in enum order.
            for (Getraenk g : Getraenk.values()) {
                if (Kellner.Theke.ZAPF.verkauft(g)) {
                    sorten.add(g);
                }
            }
        } else {
            for (Getraenk g : KURZKARTE) {
                if (Kellner.Theke.ZAPF.verkauft(g)) {
                    sorten.add(g);
                }
            }
        }

        for (Getraenk g : sorten) {
            // The click runs the order command with the lowercase enum name. Locale.ROOT keeps
            // that name the same whatever the server's locale.
            karte.append(" ").append(Component.literal("[").append(FestplatzTexte.sorte(g)).append("]")
                    .withStyle(s -> s.withColor(ChatFormatting.YELLOW)
                            .withClickEvent(new ClickEvent.RunCommand(
                                    "/schuetzenfest bestellen " + g.name().toLowerCase(Locale.ROOT)))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.translatable(BESTELLT, FestplatzTexte.sorte(g), 1)))));
        }
        if (!ganz) {
            karte.append(" ").append(Component.translatable(GANZE_KARTE)
                    .withStyle(s -> s.withColor(ChatFormatting.AQUA)
                            .withClickEvent(new ClickEvent.RunCommand("/schuetzenfest kellner karte"))));
        }
        spieler.sendSystemMessage(karte);

        if (Bierdeckel.offen(spieler)) {
            spieler.sendSystemMessage(Bierdeckel.anzeige(Bierdeckel.deckel(spieler)));
        }
    }

    // ===  Antreten und Gehen  ================================================

    /**
     * Holt den Kellner eines {@code heim}s. Steht keiner in der Nähe, wird
     * einer am Heim erzeugt, sofern dort Platz ist.
     */
    static Villager antreten(ServerLevel level, BlockPos heim, BlockPos zentrum) {
        // The first waiter within 48 blocks whose stored place equals heim is used. A new one is
        // only made when none is found.
        for (Villager da : level.getEntitiesOfClass(Villager.class, new AABB(heim).inflate(48),
                v -> v.isAlive() && v.hasAttached(SAALDIENST)
                        && v.getAttached(SAALDIENST).heim().equals(heim))) {
            return da;
        }
        // Nur auf einem freien Platz mit festem Boden.
        if (!frei(level, heim)) {
            return null;
        }
        // Spawning can fail. Then there is no waiter this second.
        Villager kellner = EntityTypes.VILLAGER.spawn(level, heim, EntitySpawnReason.EVENT);
        if (kellner == null) {
            return null;
        }
        kellner.setVillagerData(kellner.getVillagerData()
                .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(Kellner.BERUF)));
        kellner.setVillagerXp(1);
        // Immutable copies, so the stored service cannot change when the caller reuses a mutable
        // position.
        kellner.setAttached(SAALDIENST, new Saaldienst(heim.immutable(), zentrum.immutable()));
        // With no AI, only gehen moves him. tick also removes his speed and any vehicle each tick.
        kellner.setNoAi(true);
        kellner.setPersistenceRequired();
        kellner.setCustomName(Component.translatable(NAME));
        Vec3 stand = Vec3.atBottomCenterOf(heim);
        kellner.snapTo(stand.x, stand.y, stand.z, 0, 0);
        return kellner;
    }

    /** Ist an {@code ruhe} Platz für Fuß und Kopf, mit festem Boden darunter? */
    public static boolean frei(ServerLevel level, BlockPos ruhe) {
        // An unloaded position is never free, so checking it does not load the chunk.
        if (!level.isLoaded(ruhe)) {
            return false;
        }
        var fuss = level.getBlockState(ruhe);
        var kopf = level.getBlockState(ruhe.above());
        var untergrund = level.getBlockState(ruhe.below());
        // Feet and head need no collision shape, and the block below needs one.
        return fuss.getCollisionShape(level, ruhe).isEmpty()
                && kopf.getCollisionShape(level, ruhe.above()).isEmpty()
                && !untergrund.getCollisionShape(level, ruhe.below()).isEmpty();
    }

    /**
     * Der Weg vom Standort des Villagers aus, auf dem Boden des Raums.
     */
    static List<BedienungsRegeln.Feld> wegNach(ServerLevel level, Bedienraum zelt,
            Villager v, BlockPos ziel, int nah) {
        // The start field takes its height from the room's floor, not from the villager. Paths are
        // laid out on the floor level only.
        return wegNach(level, zelt, BlockPos.containing(v.getX(), zelt.boden(), v.getZ()), ziel, nah);
    }

    /**
     * Kommt ein Lebewesen, das an {@code von} steht, bis auf einen Block an
     * {@code platz} heran? Dieselbe Bewegungsregel, die der Kellner zum Gast
     * nimmt.
     */
    public static boolean erreichbar(ServerLevel level, Bedienraum raum,
                                     BlockPos von, BlockPos platz) {
        return wegNach(level, raum, von, platz, 1) != null;
    }

    /**
     * Der Weg über die freien Felder des Raums bis auf {@code nah} Felder an
     * das Ziel; bei {@code nah > 0} nicht auf das Ziel selbst.
     */
    static List<BedienungsRegeln.Feld> wegNach(ServerLevel level, Bedienraum zelt,
            BlockPos start, BlockPos ziel, int nah) {
        int boden = zelt.boden();
        return BedienungsRegeln.weg(new BedienungsRegeln.Feld(start.getX(), start.getZ()),
                f -> f.x() >= zelt.minX() && f.x() <= zelt.maxX()
                        && f.z() >= zelt.minZ() && f.z() <= zelt.maxZ()
                        && frei(level, new BlockPos(f.x(), boden, f.z())),
                f -> Math.max(Math.abs(f.x() - ziel.getX()), Math.abs(f.z() - ziel.getZ())) <= nah
                        && (f.x() != ziel.getX() || f.z() != ziel.getZ() || nah <= 0),
                4096);
    }

    /** Schickt den Kellner den Weg entlang. Ohne Weg gilt er sofort als
     *  angekommen. */
    static void losgehen(Arbeit a, List<BedienungsRegeln.Feld> weg, Zustand wohin) {
        // An empty path makes angekommen true straight away. Every null path from wegNach
        // therefore means arriving where he stands.
        a.weg = weg == null ? List.of() : weg;
        a.schritt = 0;
        a.zustand = wohin;
        a.tempo = BedienungsRegeln.tempo(a.eilig);
    }

    /** Einen Tick weiter gehen und dabei schauen, wohin es geht. */
    static void gehen(Arbeit a) {
        if (a.schritt >= a.weg.size()) {
            return;
        }
        Villager v = a.v;
        BedienungsRegeln.Feld feld = a.weg.get(a.schritt);
        double zx = feld.x() + 0.5;
        double zz = feld.z() + 0.5;
        double dx = zx - v.getX();
        double dz = zz - v.getZ();
        double entf = Math.sqrt(dx * dx + dz * dz);
        // atan2 gives the angle from +X. Subtracting 90 turns it into Minecraft yaw, where 0 faces
        // +Z. For example, dx 0 and dz 1 give 90 - 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);

        // If the field centre is within one step, he lands exactly on it and moves to the next
        // field, so he never overshoots. Otherwise he moves tempo blocks along the unit direction.
        // The height is never changed.
        if (entf <= a.tempo) {
            v.setPos(zx, v.getY(), zz);
            a.schritt++;
        } else {
            v.setPos(v.getX() + dx / entf * a.tempo, v.getY(), v.getZ() + dz / entf * a.tempo);
        }
        v.setYRot(yaw);
        v.setYHeadRot(yaw);
        v.setYBodyRot(yaw);
    }

    /** Ist der Kellner am Ende seines Weges? */
    static boolean angekommen(Arbeit a) {
        return a.schritt >= a.weg.size();
    }

    /** Dreht den Kellner zu einem Punkt. */
    static void schauen(Villager v, Vec3 wohin) {
        float yaw = (float) (Math.toDegrees(Math.atan2(wohin.z - v.getZ(), wohin.x - v.getX())) - 90);
        v.setYRot(yaw);
        v.setYHeadRot(yaw);
        v.setYBodyRot(yaw);
    }

    // ===  Der Dienst  ========================================================

    /**
     * Ein Sekundenschlag über alle Kellner: fehlende antreten lassen,
     * heimatlose wegräumen, jeden arbeiten lassen und Bestellungen ohne Raum
     * oder Gast verwerfen.
     */
    static void sekunde(MinecraftServer server) {
        sekunde++;
        ServerLevel level = server.overworld();

        // Zelt und Halle bedient der Kellner gleich.
        List<Bedienraum> zelte = raeume(server);
        Set<BlockPos> plaetze = new HashSet<>();
        Map<BlockPos, Bedienraum> zeltVon = new HashMap<>();
        for (Bedienraum zelt : zelte) {
            zeltVon.put(zelt.zentrum(), zelt);
            for (BlockPos heim : zelt.heime()) {
                plaetze.add(heim);
                // Waiters are only called up at loaded places. frei would refuse an unloaded one
                // anyway.
                if (level.isLoaded(heim)) {
                    antreten(level, heim, zelt.zentrum());
                }
            }
        }

        Set<UUID> lebend = new HashSet<>();
        for (Villager v : level.getEntities(EntityTypes.VILLAGER,
                x -> x.isAlive() && x.hasAttached(SAALDIENST))) {
            Saaldienst dienst = v.getAttached(SAALDIENST);
            // A waiter whose place is no longer in any room's heime is removed from the world.
            if (!plaetze.contains(dienst.heim())) {
                // Sein Heim gehört zu keinem Raum mehr: wegräumen.
                v.discard();
                continue;
            }
            lebend.add(v.getUUID());
            Arbeit a = KELLNER.computeIfAbsent(v.getUUID(), nr -> new Arbeit(v));
            // zeltVon can return null if his stored centre matches no current room. arbeiten then
            // does nothing.
            arbeiten(level, zeltVon.get(dienst.zentrum()), a);
        }

        // Verschwundene Kellner vergessen; Bestellungen ohne Raum oder Gast
        // verfallen.
        KELLNER.keySet().removeIf(nr -> !lebend.contains(nr));
        // An open order is dropped when its room is gone or its guest is not online.
        OFFEN.entrySet().removeIf(e -> !zeltVon.containsKey(e.getValue().zentrum)
                || server.getPlayerList().getPlayer(e.getKey()) == null);
    }

    /** Eine Sekunde Entscheiden für einen Kellner. */
    static void arbeiten(ServerLevel level, Bedienraum zelt, Arbeit a) {
        if (zelt == null) {
            return;     // sein Bereich ist weg — die Anstellung ruht
        }
        Villager v = a.v;
        BlockPos heim = v.getAttached(SAALDIENST).heim();

        switch (a.zustand) {
            case BEREIT, ZURUECK -> {
                // Picking up orders comes before everything else, even while he is walking home.
                // He only goes to ask a guest from BEREIT, so a returning waiter first has to
                // reach his place.
                if (abholen(level, zelt, a)) {
                    return;     // aufgebrochen zur Theke
                }
                if (a.zustand == Zustand.BEREIT && fragenGehen(level, zelt, a)) {
                    return;     // unterwegs zu einem Gast
                }
                // A returning waiter becomes ready once his path is done. In the same second he
                // turns to face the hall.
                if (a.zustand == Zustand.ZURUECK && angekommen(a)) {
                    a.zustand = Zustand.BEREIT;
                }
                if (a.zustand == Zustand.BEREIT) {
                    schauen(v, zelt.blickInDenSaal());
                }
            }
            case HINGEHEN -> {
                // Unterwegs zu einem Gast, um ihn zu fragen.
                var gast = level.getServer().getPlayerList().getPlayer(a.gast);
                if (gast == null || bank(gast) == null) {
                    // Gast weg oder aufgestanden: zurück an die Theke.
                    heimgehen(level, zelt, a);
                } else if (angekommen(a)) {
                    fragen(level, zelt, a, gast);
                }
            }
            case FRAGEN -> {
                var gast = level.getServer().getPlayerList().getPlayer(a.gast);
                if (gast != null) {
                    schauen(v, gast.position());
                }
                // Liegt eine Bestellung von diesem Tisch, holt er sie ab;
                // sonst geht er nach Ablauf der Frist zurück.
                if (!abholen(level, zelt, a) && sekunde >= a.bis) {
                    heimgehen(level, zelt, a);
                }
            }
            case ZUR_THEKE -> {
                if (angekommen(a)) {
                    a.zustand = Zustand.ZAPFEN;
                    a.bis = sekunde + BedienungsRegeln.zapfen(a.eilig);
                    // While tapping he faces the block next to his place in the bar's direction.
                    schauen(v, Vec3.atCenterOf(heim.relative(zelt.zurTheke())));
                    level.playSound(null, heim, SoundEvents.BOTTLE_FILL,
                            SoundSource.NEUTRAL, 0.6f, 1f);
                }
            }
            case ZAPFEN -> {
                if (sekunde >= a.bis) {
                    bringen(level, zelt, a);
                }
            }
            case BRINGEN -> {
                if (angekommen(a)) {
                    ausgeben(level, zelt, a);
                    heimgehen(level, zelt, a);
                }
            }
        }
    }

    /**
     * Schnappt sich die nächste {@linkplain BedienungsRegeln offene Bestellung}
     * und läuft mit allen offenen Bestellungen des Tisches zur Theke. Ohne
     * offene Bestellung: {@code false}.
     */
    static boolean abholen(ServerLevel level, Bedienraum zelt, Arbeit a) {
        MinecraftServer server = level.getServer();
        List<BedienungsRegeln.Wartender<UUID>> wartende = new ArrayList<>();
        for (var e : OFFEN.entrySet()) {
            Offen o = e.getValue();
            ServerPlayer spieler = server.getPlayerList().getPlayer(e.getKey());
            if (!o.zentrum.equals(zelt.zentrum()) || o.sorten.isEmpty() || spieler == null) {
                continue;
            }
            // Fragt er gerade an einem Tisch, nimmt er nur Bestellungen von
            // diesem Tisch mit.
            boolean naechsteRunde = a.zustand == Zustand.FRAGEN && a.tisch != null
                    && a.tisch.equals(tisch(spieler));
            // While he is asking at a table, only orders from that table count. In every other
            // state, any order in his room may be picked up.
            if (!naechsteRunde && a.zustand == Zustand.FRAGEN) {
                continue;
            }
            wartende.add(new BedienungsRegeln.Wartender<>(e.getKey(), stammgast(spieler), o.seit));
        }
        UUID gastNr = BedienungsRegeln.naechster(wartende);
        if (gastNr == null) {
            return false;
        }
        ServerPlayer gast = server.getPlayerList().getPlayer(gastNr);
        // If the guest is not seated, this is null. Then only his own order goes on the tray.
        BlockPos tisch = tisch(gast);

        // The tray is emptied first, so nothing is left over from the last round.
        a.tablett.clear();
        a.gast = gastNr;
        a.tisch = tisch;
        // Regulars make him hurry. This sets his walking speed and how long he taps.
        a.eilig = stammgast(gast);
        // Die offenen Bestellungen des Gastes und aller an seinem Tisch kommen
        // auf ein Tablett.
        Iterator<Map.Entry<UUID, Offen>> it = OFFEN.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer spieler = server.getPlayerList().getPlayer(e.getKey());
            if (spieler != null && e.getValue().zentrum.equals(zelt.zentrum())
                    && (e.getKey().equals(gastNr) || tisch != null && tisch.equals(tisch(spieler)))) {
                for (Getraenk sorte : e.getValue().sorten) {
                    a.tablett.add(new Auftrag(e.getKey(), sorte));
                }
                it.remove();
            }
        }

        Villager v = a.v;
        BlockPos heim = v.getAttached(SAALDIENST).heim();
        // Ohne Weg zur Theke zapft er dort, wo er steht.
        losgehen(a, wegNach(level, zelt, v, heim, 0), Zustand.ZUR_THEKE);
        return true;
    }

    /**
     * Geht zum nächsten sitzenden Gast, der wieder gefragt werden darf, keine
     * offene Bestellung hat und zu dem kein anderer Kellner unterwegs ist.
     * {@code false}, wenn es keinen gibt.
     */
    static boolean fragenGehen(ServerLevel level, Bedienraum zelt, Arbeit a) {
        Set<UUID> schonJemand = new HashSet<>();
        for (Arbeit da : KELLNER.values()) {
            // Waiters who are walking, asking or serving keep their guest, so no second waiter is
            // sent to the same guest.
            if (da != a && da.gast != null && da.zustand != Zustand.BEREIT) {
                schonJemand.add(da.gast);
            }
        }
        List<BedienungsRegeln.Wartender<ServerPlayer>> faellige = new ArrayList<>();
        for (ServerPlayer spieler : sitzende(level.getServer(), zelt)) {
            boolean stamm = stammgast(spieler);
            // A guest who was never asked gets half of Long.MIN_VALUE as his time. With
            // Long.MIN_VALUE itself, sekunde - frueher would overflow into a negative number and
            // he would never be due. Halved, the difference stays a huge positive value, so he is
            // always due, and as the waiting time he carries the smallest value any guest can
            // have.
            long frueher = GEFRAGT.getOrDefault(spieler.getUUID(), Long.MIN_VALUE / 2);
            if (!schonJemand.contains(spieler.getUUID())
                    && sekunde - frueher >= BedienungsRegeln.nachfrage(stamm)
                    && !OFFEN.containsKey(spieler.getUUID())) {
                faellige.add(new BedienungsRegeln.Wartender<>(spieler, stamm, frueher));
            }
        }
        ServerPlayer gast = BedienungsRegeln.naechster(faellige);
        if (gast == null) {
            return false;
        }
        a.gast = gast.getUUID();
        a.tisch = tisch(gast);      // nicht null: gefragt werden nur Sitzende
        a.eilig = stammgast(gast);
        // The time is noted when he sets off, so this guest's wait starts again even if the waiter
        // never reaches him.
        GEFRAGT.put(gast.getUUID(), sekunde);
        Villager v = a.v;
        // Bis neben die Bank, nicht auf sie.
        BlockPos ziel = bank(gast);
        List<BedienungsRegeln.Feld> weg = wegNach(level, zelt, v, ziel, 1);
        // With no path, he asks from where he stands and goes straight to FRAGEN.
        if (weg == null) {
            // Kommt er nicht hin, fragt er von dort aus, wo er steht.
            fragen(level, zelt, a, gast);
        } else {
            losgehen(a, weg, Zustand.HINGEHEN);
        }
        return true;
    }

    /** Fragt den Gast und alle an seinem Tisch nach ihrer Bestellung. */
    static void fragen(ServerLevel level, Bedienraum zelt, Arbeit a, ServerPlayer gast) {
        a.zustand = Zustand.FRAGEN;
        a.bis = sekunde + 12;

        // Die Kurzkarte erscheint im Chat des Gastes und aller, die an seinem
        // Tisch sitzen.
        level.playSound(null, a.v.blockPosition(), SoundEvents.VILLAGER_AMBIENT,
                SoundSource.NEUTRAL, 0.8f, 1f);
        for (ServerPlayer nachbar : sitzende(level.getServer(), zelt)) {
            // With no table, only the asked guest sees the menu. Everyone else at the table gets
            // the short menu too, and their wait for the next question starts again.
            if (nachbar == gast || a.tisch != null && a.tisch.equals(tisch(nachbar))) {
                GEFRAGT.put(nachbar.getUUID(), sekunde);
                karteZeigen(nachbar, false);
            }
        }
    }

    /** Das Tablett vollmachen und losgehen. */
    static void bringen(ServerLevel level, Bedienraum zelt, Arbeit a) {
        // With nothing to bring, he goes home without a round to the table.
        if (a.tablett.isEmpty()) {
            heimgehen(level, zelt, a);
            return;
        }
        // Das erste Getränk in der Hand, damit man sieht, was unterwegs ist.
        a.v.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(FestplatzItems.getraenk(a.tablett.get(0).sorte())));

        // Zur Bank des Gastes, oder zu ihm, wenn er aufgestanden ist. Ist er
        // nicht mehr da, gibt der Kellner gleich dort aus, wo er steht.
        MinecraftServer server = level.getServer();
        ServerPlayer gast = server.getPlayerList().getPlayer(a.gast);
        // He goes to the bench, or to a guest who has stood up. For a guest who has left, the path
        // is empty and the drinks are handed out where he stands.
        BlockPos ziel = gast == null ? null
                : (bank(gast) != null ? bank(gast) : gast.blockPosition());
        List<BedienungsRegeln.Feld> weg = ziel == null ? List.of() : wegNach(level, zelt, a.v, ziel, 1);
        losgehen(a, weg == null ? List.of() : weg, Zustand.BRINGEN);
    }

    /** Ankunft am Tisch: jeder Gast, der noch im Raum ist, bekommt sein
     *  Getränk, und es wird auf seinen Bierdeckel angeschrieben. */
    static void ausgeben(ServerLevel level, Bedienraum zelt, Arbeit a) {
        MinecraftServer server = level.getServer();
        // The price per glass is fixed once per delivery from the current config.
        int preis = BedienungsRegeln.glaspreis(FestplatzConfig.aktuell().wertmarkenJeGlas());
        for (Auftrag auftrag : a.tablett) {
            ServerPlayer gast = server.getPlayerList().getPlayer(auftrag.gast());
            // Only guests in the same world and still inside the room get their drink and are
            // charged. Any other drinks on the tray are lost when it is cleared below.
            if (gast != null && gast.level() == level && zelt.innen(gast.position())) {
                Ausschank.geben(gast, new ItemStack(FestplatzItems.getraenk(auftrag.sorte())));
                Bierdeckel.anschreiben(gast, zelt.zentrum(), preis);
                // Bringing a drink counts as being asked, so the next question waits for the full
                // interval again.
                GEFRAGT.put(gast.getUUID(), sekunde);

                gast.sendOverlayMessage(
                        Component.translatable(GEBRACHT,
                                FestplatzTexte.sorte(auftrag.sorte()),
                                BedienungsRegeln.striche(Bierdeckel.deckel(gast).glaeser()))
                                .withStyle(ChatFormatting.GOLD));
            }
        }
        level.playSound(null, a.v.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.NEUTRAL, 0.6f, 1.2f);
        a.tablett.clear();
        a.v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /** Zurück zum Platz an der Theke. */
    static void heimgehen(ServerLevel level, Bedienraum zelt, Arbeit a) {
        // Clearing the guest means other waiters no longer treat him as taken while this waiter
        // walks home.
        a.gast = null;
        a.tisch = null;
        a.eilig = false;
        Villager v = a.v;
        BlockPos heim = v.getAttached(SAALDIENST).heim();
        List<BedienungsRegeln.Feld> weg = wegNach(level, zelt, v, heim, 0);
        if (weg == null) {
            // Kein Weg zurück: direkt ans Heim setzen.
            Vec3 stand = Vec3.atBottomCenterOf(heim);
            // With no path home, he is placed on his spot directly and keeps his yaw.
            v.snapTo(stand.x, stand.y, stand.z, v.getYRot(), 0);
            weg = List.of();
        }
        losgehen(a, weg, Zustand.ZURUECK);
    }

    /** Jeden Tick: die Kellner festhalten und einen Schritt weiter gehen lassen. */
    static void tick() {
        for (Arbeit a : KELLNER.values()) {
            if (a.v.isAlive()) {
                // Each tick he is pulled out of any vehicle and his motion is zeroed, so only the
                // path moves him.
                if (a.v.isPassenger()) {
                    a.v.stopRiding();
                }
                a.v.setDeltaMovement(Vec3.ZERO);
                gehen(a);
            }
        }
    }

    /** Vergisst alle Arbeit, offenen Bestellungen und Fragezeiten. */
    static void zuruecksetzen() {
        KELLNER.clear();
        OFFEN.clear();
        GEFRAGT.clear();
    }

    /** Ein Klick auf den Kellner zeigt die Kurzkarte. */
    static void register() {
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            // Only the main hand counts, so one click does not show the menu twice. The client
            // also gets SUCCESS, but only the server sends the menu.
            if (ist(entity) && hand == InteractionHand.MAIN_HAND) {
                if (spieler instanceof ServerPlayer sp) {
                    karteZeigen(sp, false);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
    }
}
