/*
 * Brings the contractors' vehicles and their helper villagers to a festival construction site.
 * vorOrt is the entry point: stellplaetze builds the slot list from the site layout, parken spawns
 * the vehicle for each empty slot, and arbeiterHolen spawns villagers up to the wanted count. Each
 * vehicle belongs to a site through its anchor, which equals the site centre, and through its slot
 * number; parken and unterwegs find vehicles by both. Spawned helpers carry their role name in the
 * FIRMA attachment, and rolle reads it back. register hooks right-clicks on vehicles into leash
 * handling or pushing.
 */
package io.github.galvoto.schuetzenfest.fuhrpark;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festaufbau.Bauablauf;
import io.github.galvoto.schuetzenfest.festaufbau.Baustelle;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;
import io.github.galvoto.schuetzenfest.festaufbau.Grundriss;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Die Fahrzeuge der Fremdfirmen auf der Baustelle: sie werden auf ihren Stellplätzen
 * geparkt und bringen die Zeltbauer und Schausteller mit, die beim Aufbau helfen.
 */
public final class Fuhrpark {
    /** Zu welcher Fremdfirma ein Dorfbewohner gehört (Name der Rolle). */
    public static final AttachmentType<String> FIRMA = AttachmentRegistry.create(
            Schuetzenfest.id("fremdfirma"),
            b -> b.persistent(Codec.STRING).syncWith(ByteBufCodecs.STRING_UTF8, AttachmentSyncPredicate.all())
    );

    /**
     * One key serves both the registration and the builder, so the registry entry and the type
     * carry the same id.
     */
    public static final ResourceKey<EntityType<?>> FAHRZEUG_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Schuetzenfest.id("fahrzeug"));
    /**
     * noSummon keeps the type out of the summon command, so vehicles only appear through parken.
     * updateInterval(1) sends the position to clients every tick, which the drive-in and leash
     * movement need.
     */
    public static final EntityType<FahrzeugEntity> FAHRZEUG = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            FAHRZEUG_KEY,
            EntityType.Builder.of(FahrzeugEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .noSummon()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build(FAHRZEUG_KEY)
    );

    /** Der Fahrzeugtakt: so oft wird geprüft, ob auf dem Platz ein Wagen fehlt. */
    static final int PARK_TAKT = 200;

    /**
     * Translation keys; the arrival announcement receives the village name as its argument.
     */
    public static final String NAME_ZELTBAUER = "fuhrpark.schuetzenfest.zeltbauer";
    public static final String NAME_SCHAUSTELLER = "fuhrpark.schuetzenfest.schausteller";
    public static final String ANSAGE_ANKUNFT = "fuhrpark.schuetzenfest.ansage.ankunft";

    private Fuhrpark() {
    }

    public static void register() {
        // Spectators, other entities and the off hand pass. The off-hand check keeps one click
        // from acting twice, since the event fires once per hand. The leash is tried first, and
        // the vehicle is pushed only if leineKlick declines. The client also returns SUCCESS, so
        // the click is consumed on both sides.
        UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            if (!(ziel instanceof FahrzeugEntity f) || spieler.isSpectator()) {
                return InteractionResult.PASS;
            }
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            if (spieler instanceof ServerPlayer sp && level instanceof ServerLevel sl
                    && !f.leineKlick(sl, sp, sp.getItemInHand(hand))) {
                f.schieben(sl, sp);
            }
            // Rechtsklick: Leine bedienen, sonst den Wagen schieben.
            return InteractionResult.SUCCESS;
        });
    }

    /**
     * A missing tag, or a string that is no longer a constant of Rolle, falls back to SCHUETZEN
     * instead of throwing.
     */
    public static Bauablauf.Rolle rolle(Villager v) {
        String r = v.getAttached(FIRMA);
        if (r == null) {
            return Bauablauf.Rolle.SCHUETZEN;
        }
        try {
            return Bauablauf.Rolle.valueOf(r);
        } catch (IllegalArgumentException e) {
            return Bauablauf.Rolle.SCHUETZEN;
        }
    }

    /** Welche Fahrzeuge anrücken — nach den Bauwerken im Grundriss der Baustelle. */
    static List<Fahrzeugart> aufstellung(Baustelle b) {
        // zelt is only a flag, so several tent buildings still bring one semitrailer, while booths
        // are counted. Example: one tent, 2 rides and 4 booths give a semitrailer, 2 low-loaders,
        // 3 booth trucks, a box trailer and 3 caravans, 10 vehicles in all.
        boolean zelt = false;
        int buden = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            Bauablauf.Rolle r = Bauablauf.zustaendig(w.name(), Bauablauf.Abschnitt.HUELLE);
            if (r == Bauablauf.Rolle.ZELTBAUER) {
                zelt = true;
            } else if (r == Bauablauf.Rolle.SCHAUSTELLER) {
                buden++;
            }
        }
        return FuhrparkRegeln.aufstellung(zelt, Grundriss.fahrten(b.layout()).size(), buden);
    }

    /** Wo die Wagen stehen — im abgesteckten Fuhrpark, sonst in einer Reihe hinter den Flächen. */
    static List<FuhrparkRegeln.Stellplatz> stellplaetze(Baustelle b) {
        // A marked FUHRPARK plot wins. Otherwise the row starts at the smallest x and lies behind
        // the rearmost z of all areas, and a layout without areas falls back to 0, 0.
        var platz = b.layout().platz(Festwiesenplan.Stand.FUHRPARK);
        if (platz.isPresent()) {
            return FuhrparkRegeln.imFuhrpark(aufstellung(b), platz.get().x(), platz.get().z(), platz.get().drehung());
        }
        // Kleinstes x und hinterstes z aller Flächen.
        int xVon = Integer.MAX_VALUE, zHinten = Integer.MIN_VALUE;
        for (Grundriss.Flaeche f : Grundriss.flaechen(b.layout())) {
            xVon = Math.min(xVon, f.xVon());
            zHinten = Math.max(zHinten, f.zBis());
        }
        return FuhrparkRegeln.stellplaetze(aufstellung(b), xVon == Integer.MAX_VALUE ? 0 : xVon,
                zHinten == Integer.MIN_VALUE ? 0 : zHinten);
    }

    /**
     * Vor Ort: fehlende Fahrzeuge parken — bei der ersten Ankunft sofort, sonst im Takt —
     * und fehlende Arbeiter für Zelt und Geschäfte holen.
     */
    public static void vorOrt(ServerLevel level, Baustelle b, String dorfname, int arbeiter) {
        // Slots are recomputed on every call, so layout changes take effect at once.
        List<FuhrparkRegeln.Stellplatz> plaetze = stellplaetze(b);
        // Sofort, solange noch kein Helfer der Fremdfirmen da ist.
        boolean ersteAnkunft = Festaufbau.helferAnzahl(b.zentrum(), Bauablauf.Rolle.ZELTBAUER)
                + Festaufbau.helferAnzahl(b.zentrum(), Bauablauf.Rolle.SCHAUSTELLER) == 0;
        // Outside the first arrival, parking happens only when the server tick count is a multiple
        // of 200. A call that misses such a tick waits for the next one.
        if (ersteAnkunft || level.getServer().getTickCount() % PARK_TAKT == 0) {
            parken(level, b, plaetze, dorfname);
        }
        // Arbeiter nur für die Firmen, die auch mit einem Fahrzeug kommen.
        boolean zelt = plaetze.stream().anyMatch(p -> p.art() == Fahrzeugart.SATTELZUG_ZELTBAU);
        // Caravans also count as showmen's vehicles here, so any showman's slot brings
        // SCHAUSTELLER workers.
        boolean schausteller = plaetze.stream().anyMatch(p -> p.art() != Fahrzeugart.SATTELZUG_ZELTBAU);
        if (zelt) {
            arbeiterHolen(level, b, plaetze, Bauablauf.Rolle.ZELTBAUER, arbeiter);
        }
        if (schausteller) {
            arbeiterHolen(level, b, plaetze, Bauablauf.Rolle.SCHAUSTELLER, arbeiter);
        }
    }

    private static void parken(ServerLevel level, Baustelle b, List<FuhrparkRegeln.Stellplatz> plaetze,
                               String dorfname) {
        // Slot numbers already taken by living vehicles of this site. Only these slots are filled
        // again, which prevents duplicate vehicles.
        Set<Integer> da = new HashSet<>();
        for (FahrzeugEntity e : level.getEntities(FAHRZEUG, e -> e.isAlive() && e.anker().equals(b.zentrum()))) {
            da.add(e.nummer());
        }
        boolean neu = false;
        int rang = 0;
        for (FuhrparkRegeln.Stellplatz p : plaetze) {
            // The site counts as present, so only the abbau and fertig state decides whether the
            // slot's type is still wanted.
            if (da.contains(p.nummer())
                    || !FuhrparkRegeln.bleibt(p.art(), true, b.abbau(), b.fertig())) {
                continue;
            }
            BlockPos front = Festaufbau.welt(b, p.x(), 0, p.z());
            // Unloaded or groundless slots are skipped without marking anything and are retried on
            // a later call.
            if (!level.isLoaded(front)) {
                continue;
            }
            BlockPos boden = boden(level, front, b.ursprung().getY());
            if (boden == null) {
                continue;
            }
            // Heck um die Drehung des Stellplatzes im Uhrzeigersinn gedreht.
            Direction heck = b.vorwaerts();
            // The rear points along the site's forward direction turned a quarter clockwise per
            // drehung step. For example, drehung 2 makes it the opposite direction.
            for (int i = 0; i < p.drehung(); i++) {
                heck = heck.getClockWise();
            }
            FahrzeugEntity e = FahrzeugEntity.erstellen(level, p.art(), b.zentrum(), p.nummer(),
                    boden.getX() + 0.5, boden.getY(), boden.getZ() + 0.5, heck.toYRot());
            // rang grows only for vehicles that really drive in, so each animated arrival asks
            // Fahrt.strecke for its own distance.
            if (FahrzeugEntity.zuschauer(level, boden)) {
                // Schaut jemand zu, fährt der Wagen sichtbar an, so weit es frei ist.
                int strecke = anfahrtStrecke(level, boden, heck.toYRot(),
                        Fahrt.strecke(rang), FahrzeugEntity.laenge(p.art()));
                if (strecke > 0) {
                    // Ohne freie Strecke steht der Wagen gleich auf seinem Platz.
                    e.anfahren(strecke);
                    rang++;
                }
            }
            level.addFreshEntity(e);
            neu = true;
        }
        // The announcement goes to every player, and only when this run spawned something while no
        // vehicle of the site existed before.
        if (neu && da.isEmpty()) {
            level.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE_ANKUNFT, dorfname).withStyle(ChatFormatting.GOLD), false);
        }
    }

    /** Die nächste passende Bodenspalte um `spalte`; null, wenn keine in Reichweite taugt. */
    static BlockPos boden(ServerLevel level, BlockPos spalte, int basis) {
        // parkspalte searches rings of up to 8 columns and accepts heights at most 3 above or 6
        // below basis. Integer.MIN_VALUE marks unloaded columns, which it never accepts. The
        // result is the heightmap position of the chosen column, the first block above a surface
        // that ignores leaves.
        int[] s = FuhrparkRegeln.parkspalte(spalte.getX(), spalte.getZ(), basis,
                (x, z) -> {
                    // Ungeladenes Land zählt nicht.
                    BlockPos p = new BlockPos(x, basis, z);
                    return level.isLoaded(p)
                            ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                            : Integer.MIN_VALUE;
                });
        return s == null ? null
                : new BlockPos(s[0], level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s[0], s[1]), s[1]);
    }

    /**
     * Wie weit ein Wagen zu seinem Parkplatz anfahren kann: reicht die freie Strecke abzüglich
     * Nachlauf nicht für den Wunsch, diese (mindestens 12), sonst die längste Strecke, deren
     * Startpunkt geladen ist. 0, wenn keine taugt.
     */
    public static int anfahrtStrecke(ServerLevel level, BlockPos park, float heck, int wunsch, double nachlauf) {
        // Clearance is probed for the wish plus the trailing length, and that length is then
        // subtracted. Example: wish 40, length 8 and 30 free give frei 22, returned because it is
        // at least 12, while 10 free would give 0. Enough room tries 40, 30, 20 until a start
        // point is loaded.
        int frei = (int) Math.floor(FahrzeugEntity.freieFahrt(level, park, heck, wunsch + nachlauf) - nachlauf);
        if (frei < wunsch) {
            return frei >= 12 ? frei : 0;
        }
        // Der Startpunkt der Anfahrt muss geladen sein.
        for (int s = wunsch; s >= 12; s -= 10) {
            double[] start = FahrzeugEntity.anfahrtStart(park.getX() + 0.5, park.getZ() + 0.5, heck, s);
            if (level.isLoaded(BlockPos.containing(start[0], park.getY(), start[1]))) {
                return s;
            }
        }
        return 0;
    }

    /**
     * True while a living vehicle of this site numbered below 1000 is still driving in and matches
     * the role: the semitrailer for ZELTBAUER, all other kinds for SCHAUSTELLER. Workers then wait
     * until it arrives.
     */
    private static boolean unterwegs(ServerLevel level, Baustelle b, Bauablauf.Rolle rolle) {
        return !level.getEntities(FAHRZEUG, e ->
                e.isAlive() && e.faehrtAn() && e.anker().equals(b.zentrum())
                        && e.nummer() < 1000
                        && (e.art() == Fahrzeugart.SATTELZUG_ZELTBAU) == (rolle == Bauablauf.Rolle.ZELTBAUER)
        ).isEmpty();
    }

    private static void arbeiterHolen(ServerLevel level, Baustelle b,
                                      List<FuhrparkRegeln.Stellplatz> plaetze,
                                      Bauablauf.Rolle rolle, int soll) {
        // Zero or negative means enough helpers are already there.
        int fehlen = soll - Festaufbau.helferAnzahl(b.zentrum(), rolle);
        if (fehlen <= 0 || unterwegs(level, b, rolle)) {
            return;
        }
        FuhrparkRegeln.Stellplatz p = plaetze.stream()
                .filter(s -> (s.art() == Fahrzeugart.SATTELZUG_ZELTBAU) == (rolle == Bauablauf.Rolle.ZELTBAUER))
                .findFirst().orElse(null);
        // Ankunft einen Schritt hinter dem ersten passenden Stellplatz, sonst hinter dem Ursprung.
        int[] vor = p == null ? new int[]{0, 1} : FuhrparkRegeln.vorwaerts(p.drehung());
        // The arrival point lies one step against the slot's forward vector, for example one x
        // lower at drehung 1. Without a matching slot it lies 4 blocks behind the origin.
        BlockPos ankunft = p == null
                ? b.ursprung().relative(b.vorwaerts().getOpposite(), 4)
                : Festaufbau.welt(b, p.x() - vor[0], 0, p.z() - vor[1]);
        if (!level.isLoaded(ankunft)) {
            return;
        }
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // Each worker gets a sideways offset from -2 to 2, because nextInt excludes 3. A failed
        // spawn or missing ground skips that worker, who is asked for again on the next call.
        for (int i = 0; i < fehlen; i++) {
            // Versetzt, damit sie nicht alle auf einem Punkt landen.
            BlockPos spalte = ankunft.relative(b.vorwaerts().getClockWise(), zufall.nextInt(-2, 3));
            if (!level.isLoaded(spalte)) {
                spalte = ankunft;
            }
            BlockPos pos = boden(level, spalte, b.ursprung().getY());
            if (pos == null) {
                continue;
            }
            Villager v = EntityTypes.VILLAGER.spawn(level, pos, EntitySpawnReason.EVENT);
            if (v == null) {
                continue;
            }
            // A villager spawned as an adult nitwit takes no job of its own.
            v.setBaby(false);
            v.setVillagerData(v.getVillagerData().withProfession(
                    BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NITWIT)));
            // The persisted and synced role tag is what rolle later reads, and anwerben binds the
            // villager to the site centre.
            v.setAttached(FIRMA, rolle.name());
            v.setCustomName(Component.translatable(rolle == Bauablauf.Rolle.ZELTBAUER
                    ? NAME_ZELTBAUER : NAME_SCHAUSTELLER));
            Festaufbau.anwerben(v, b.zentrum());
        }
    }

}
