package io.github.galvoto.schuetzenfest.generation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.gliederung.Dienstgrad;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.mitfeiern.MitfeiernRegeln;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Die Generation eines Schützen: woher er kommt, und welche Stufe er erreicht hat.
 *
 * <p>Die Generation ist <strong>kein gespeichertes Feld</strong>, sondern eine Buchhaltung
 * über Feste, die schon stattfanden: {@code erlebteFeste = dorf.feste -
 * herkunft.geborenBei}. Aus dieser Zahl folgt direkt die Stufe (Kind, Jungschütze,
 * Schütze). {@link #pflegen(ServerLevel, Villager, Dorf, Map)} vergibt die Herkunft,
 * hält das Alter, setzt das Jungschützen-Band und pflegt die Namen.
 */
public final class Generation {

    // ── Regeln ───────────────────────────────────────────────────────────────────

    /** Takt der Alters- und Stufen-Pflege (2 Sekunden). */
    public static final int TAKT = 40;

    /**
     * Radius, in dem der nächste Erwachsene als Elternteil eines frisch Geborenen gilt.
     */
    public static final double ELTERN_RADIUS = 6.0;

    /** Horizontaler Radius in Blöcken. */
    public static final double AUFNAHME_RADIUS = 48.0;

    /** Villager-Alter, auf das Kinder zurückgesetzt werden. */
    static final int KIND_ALTER = -24000;

    /** Wird ein Kind älter als dies, wird es auf {@link #KIND_ALTER} zurückgesetzt. */
    static final int KIND_GRENZE = -12000;

    /** Übersetzungsschlüssel für den Namen eines Jungschützen. */
    public static final String JUNGSCHUETZE = "generation.schuetzenfest.jungschuetze";

    /** Übersetzungsschlüssel für den Namen eines Altkönigs. */
    public static final String ALTKOENIG = "generation.schuetzenfest.altkoenig";

    /** Übersetzungsschlüssel, wenn ein Kinderkönig König wird. */
    public static final String KINDERKOENIG_GEWORDEN = "generation.schuetzenfest.kinderkoenig_wird_koenig";

    /**
     * Tag für Villager aus dem Kinderpaar: sie werden benannt, sobald sie keine Kinder mehr
     * sind, und tragen danach den Mitfeiern-Namen-Tag.
     */
    public static final String KINDERPAAR_TAG = "schuetzenfest.kinderpaar";

    // ── Daten ────────────────────────────────────────────────────────────────────

    /**
     * Herkunft eines NPCs. {@code geborenBei} ist die Anzahl der gefeierten Feste im Dorf
     * zum Zeitpunkt der Geburt — die erlebten Feste sind damit {@code dorf.feste
     * - geborenBei}. {@code eltern} ist gesetzt, wenn der Nachname geerbt wurde.
     */
    public record Herkunft(BlockPos dorf, int geborenBei, String nachname,
            Optional<UUID> eltern) {

        /**
         * The field names are the saved keys, so renaming them loses stored data. "eltern" is left
         * out when no parent was found.
         */
        public static final Codec<Herkunft> CODEC = RecordCodecBuilder.create(i -> i.group(
                        BlockPos.CODEC.fieldOf("dorf").forGetter(Herkunft::dorf),
                        Codec.INT.fieldOf("geboren_bei").forGetter(Herkunft::geborenBei),
                        Codec.STRING.fieldOf("nachname").forGetter(Herkunft::nachname),
                        UUIDUtil.CODEC.optionalFieldOf("eltern")
                                .forGetter(Herkunft::eltern))
                .apply(i, Herkunft::new));
    }

    /** Die Herkunft am Villager — wird beim ersten Pflege-Tick gesetzt. */
    public static final AttachmentType<Herkunft> HERKUNFT =
            AttachmentRegistry.create(Schuetzenfest.id("herkunft"),
                    builder -> builder.persistent(Herkunft.CODEC));

    /**
     * Das Jungschützen-Band: trägt, wer gerade Jungschütze ist. Wird in {@link #pflegen}
     * gesetzt und entfernt und zum Client synchronisiert.
     */
    public static final AttachmentType<Boolean> BAND = AttachmentRegistry.create(
            Schuetzenfest.id("jungschuetzen_band"),
            builder -> builder.persistent(Codec.BOOL).syncWith(
                    ByteBufCodecs.BOOL,
                    AttachmentSyncPredicate.all()));

    /** Kinderkönig-Marker am Villager. */
    public static final AttachmentType<Integer> KINDERKOENIG = AttachmentRegistry.create(
            Schuetzenfest.id("kinderkoenig"), builder -> builder.persistent(Codec.INT));

    private Generation() {
    }

    // ── Lesen ────────────────────────────────────────────────────────────────────

    /** Stufe eines Villagers — ohne Herkunft oder Dorf: Babys sind Kinder, sonst Schützen. */
    public static GenerationsRegeln.Stufe stufe(Villager v) {
        Herkunft h = v.getAttached(HERKUNFT);
        // On the client the level is not a ServerLevel, so this fallback always applies there. The
        // fallback never yields JUNGSCHUETZE.
        if (h != null && v.level() instanceof ServerLevel level) {
            Optional<Dorf> dorf = Schuetzendorf.lesen(level.getServer()).dorfBei(h.dorf());
            if (dorf.isPresent()) return stufe(h, dorf.get());
        }
        return v.isBaby() ? GenerationsRegeln.Stufe.KIND : GenerationsRegeln.Stufe.SCHUETZE;
    }

    /** Stufe mit bereits bekanntem Dorf. */
    static GenerationsRegeln.Stufe stufe(Herkunft h, Dorf dorf) {
        return GenerationsRegeln.stufe(GenerationsRegeln.erlebt(dorf.feste(), h.geborenBei()));
    }

    /** Ist dieser Villager gerade Jungschütze? */
    public static boolean jungschuetze(Villager v) {
        return stufe(v) == GenerationsRegeln.Stufe.JUNGSCHUETZE;
    }

    // ── Namen ────────────────────────────────────────────────────────────────────

    /**
     * Reiner Name ohne Dienstgrad-Präfix: Vorname aus der UUID
     * ({@link MitfeiernRegeln#vorname}), Nachname aus der Herkunft
     * ({@link Herkunft#nachname()}), ohne Herkunft aus der UUID
     * ({@link MitfeiernRegeln#nachname}).
     */
    public static String basisName(Villager v) {
        Herkunft h = v.getAttached(HERKUNFT);
        return MitfeiernRegeln.vorname(v.getUUID()) + " " + (h != null
                ? h.nachname() : MitfeiernRegeln.nachname(v.getUUID()));
    }

    /** Familienname aus der Herkunft, ohne Herkunft aus der UUID. */
    public static String nachname(Villager v) {
        Herkunft h = v.getAttached(HERKUNFT);
        return h != null ? h.nachname() : MitfeiernRegeln.nachname(v.getUUID());
    }

    /**
     * Wie man dieses Wesen in der Rede nennt: bei Villagern mit Mitfeiern-Namen der
     * Basisname, sonst der normale Name.
     */
    public static String name(LivingEntity e) {
        // The same tag that benennen checks and removes.
        if (e instanceof Villager v && v.entityTags().contains("schuetzenfest.mitfeiern_name")) {
            return basisName(v);
        }
        return e.getName().getString();
    }

    // ── Das Jahr ─────────────────────────────────────────────────────────────────

    static void tick(MinecraftServer server) {
        // Runs only every TAKT ticks. At 20 ticks per second, 40 ticks is every 2 seconds, so an
        // age reset or a rename can lag by up to that long.
        if (server.getTickCount() % TAKT != 0) return;
        // Only villagers in the overworld are looked after.
        ServerLevel level = server.overworld();
        DorfRegister register = Schuetzendorf.lesen(server);
        if (register.doerfer().isEmpty()) return;
        // Computed once per pass and shared by all villagers.
        Map<UUID, Integer> alt = GenerationsRegeln.altkoenige(KoenigsRegister.lesen(server));

        for (Villager v : level.getEntities(EntityTypes.VILLAGER,
                x -> x.isAlive() && !x.isRemoved())) {
            // A villager with a Herkunft stays bound to its recorded village even after wandering
            // off. Only villagers without one are matched by their current position.
            Herkunft h = v.getAttached(HERKUNFT);
            // Ohne Herkunft gilt das Dorf an der aktuellen Position.
            Optional<Dorf> dorf = h != null
                    ? register.dorfBei(h.dorf()) : register.dorfUm(v.blockPosition());
            dorf.ifPresent(d -> pflegen(level, v, d, alt));
        }
    }

    /**
     * Pflegt einen Villager im Dorf: Herkunft vergeben, Alter halten, das Band setzen,
     * Namen halten.
     */
    public static void pflegen(ServerLevel level, Villager v, Dorf dorf,
            Map<UUID, Integer> altkoenige) {
        // Präsident und Festgäste bekommen keine Herkunft, kein Band und keinen Namen.
        if (Praesident.ist(v) || v.hasAttached(Festbesuch.GAST)) return;
        Herkunft h = v.getAttached(HERKUNFT);
        if (h == null && v.isBaby()) {
            // Neugeborene erben den Nachnamen eines Elternteils.
            h = herkunftVergeben(level, v, dorf);
        } else if (h == null) {
            // Erwachsene ohne Herkunft bekommen eine nachträgliche.
            h = new Herkunft(dorf.zentrum(),
                    GenerationsRegeln.geborenBeiNachtraeglich(v.getUUID(), dorf.feste()),
                    MitfeiernRegeln.nachname(v.getUUID()), Optional.empty());
            v.setAttached(HERKUNFT, h);
        }

        GenerationsRegeln.Stufe stufe = h == null
                ? GenerationsRegeln.Stufe.SCHUETZE : stufe(h, dorf);
        if (stufe == GenerationsRegeln.Stufe.KIND) {
            // Kinder wachsen nicht von selbst heraus, sondern mit den Festen.
            if (v.isBaby() && v.getAge() > KIND_GRENZE) v.setAge(KIND_ALTER);
        } else if (v.isBaby() && h != null) {
            // Setting the age to 0 makes a baby grow up at once when the festivals have moved it
            // past KIND.
            v.setAge(0);
        }

        boolean band = stufe == GenerationsRegeln.Stufe.JUNGSCHUETZE;
        // Writes the synced attachment only when it changes, not on every pass.
        if (band != v.hasAttached(BAND)) {
            if (band) v.setAttached(BAND, true);
            else v.removeAttached(BAND);
        }
        // This is null unless the villager is an Altkönig. Otherwise it is the highest term.
        benennen(v, stufe, altkoenige.get(v.getUUID()));
    }

    /**
     * Herkunft für ein Neugeborenes: Nachname von einem Elternteil, ohne Elternteil aus
     * der UUID.
     */
    static Herkunft herkunftVergeben(ServerLevel level, Villager kind, Dorf dorf) {
        Optional<Villager> elternteil = elternteil(level, kind);
        String nachname = elternteil.map(Generation::nachname)
                .orElseGet(() -> MitfeiernRegeln.nachname(kind.getUUID()));
        // geborenBei is the current festival count, so erlebt starts at 0 and the newborn is a
        // KIND.
        Herkunft h = new Herkunft(dorf.zentrum(), dorf.feste(), nachname,
                elternteil.map(Entity::getUUID));
        kind.setAttached(HERKUNFT, h);
        // Keeps the newborn from despawning, since its Herkunft is bookkeeping tied to this one
        // entity.
        kind.setPersistenceRequired();
        return h;
    }

    /**
     * Elternteil eines Kindes: der nächste Erwachsene im {@link #ELTERN_RADIUS}, sonst ein
     * zufälliger Erwachsener im weiteren Umkreis. Festgäste und der Präsident zählen nicht.
     */
    static Optional<Villager> elternteil(ServerLevel level, Villager kind) {
        // The search area is a box around the child's bounding box, not a sphere. The nearest
        // candidate is chosen by squared distance.
        List<Villager> nah = level.getEntitiesOfClass(Villager.class,
                kind.getBoundingBox().inflate(ELTERN_RADIUS),
                x -> x != kind && x.isAlive() && !x.isBaby()
                        && !x.hasAttached(Festbesuch.GAST)
                        && !Praesident.ist(x));
        if (!nah.isEmpty()) {
            return nah.stream().min(Comparator.comparingDouble(x -> x.distanceToSqr(kind)));
        }
        // The fallback box reaches 48 blocks horizontally and 16 vertically. The pick is random,
        // but it happens only once because the Herkunft is stored.
        List<Villager> weiter = level.getEntitiesOfClass(Villager.class,
                new AABB(kind.blockPosition()).inflate(AUFNAHME_RADIUS, 16, AUFNAHME_RADIUS),
                x -> x != kind && x.isAlive() && !x.isBaby()
                        && !x.hasAttached(Festbesuch.GAST)
                        && !Praesident.ist(x));
        return weiter.isEmpty() ? Optional.empty()
                : Optional.of(weiter.get(ThreadLocalRandom.current().nextInt(weiter.size())));
    }

    // ── Namen pflegen ────────────────────────────────────────────────────────────

    /**
     * Schreibt den Namen eines Villagers stufengerecht: Dienstgrad-Präfix und Basisname,
     * dazu der Jungschützen- oder Altkönig-Titel. Trägt der Villager einen Namen, der nicht
     * von hier stammt, wird er nicht überschrieben und der Mitfeiern-Tag entfällt.
     */
    static void benennen(Villager v, GenerationsRegeln.Stufe stufe, Integer alt) {
        boolean kinderpaar = v.entityTags().contains(KINDERPAAR_TAG);
        if (kinderpaar && stufe == GenerationsRegeln.Stufe.KIND) return;
        // Nur Villager mit Mitfeiern-Namen oder aus dem Kinderpaar werden benannt.
        if (!v.entityTags().contains("schuetzenfest.mitfeiern_name") && !kinderpaar) return;
        // Kinderpaar villagers skip this check, so an existing name tag on them is overwritten.
        if (!kinderpaar && !eigenerName(v, alt)) {
            // Without the tag, the check above returns early from now on, so this villager is
            // never renamed again.
            v.removeTag("schuetzenfest.mitfeiern_name");
            return;
        }
        Component soll = anzeigeName(
                Gliederungen.dienstgrad(v)
                        .praefix() + basisName(v), stufe, alt);
        // Renames only on change, so the name isn't rewritten every pass.
        if (!soll.equals(v.getCustomName())) {
            v.setCustomName(soll);
            v.setCustomNameVisible(true);
        }
        // Ab jetzt wird der Kinderpaar-Villager wie ein Mitfeiern-Villager gepflegt.
        if (kinderpaar) {
            v.removeTag(KINDERPAAR_TAG);
            v.addTag("schuetzenfest.mitfeiern_name");
        }
    }

    /**
     * Fehlt das Namensschild oder könnte es von hier geschrieben worden sein? Alles andere
     * wurde von Hand vergeben und wird nicht überschrieben.
     */
    static boolean eigenerName(Villager v, Integer alt) {
        // Returning true means the name may be overwritten. This includes villagers with no name
        // tag at all.
        Component jetzt = v.getCustomName();
        if (jetzt == null) return true;
        // Alle Namen, die hier entstanden sein könnten — mit jedem Dienstgrad-Präfix.
        List<Component> moeglich = new ArrayList<>();
        for (Dienstgrad d : Dienstgrad.values()) {
            String basis = d.praefix() + basisName(v);
            moeglich.add(Component.literal(
                    d.praefix() + MitfeiernRegeln.name(v.getUUID())));
            moeglich.add(Component.literal(basis));
            moeglich.add(anzeigeName(basis, GenerationsRegeln.Stufe.JUNGSCHUETZE, null));
            if (alt != null) {
                moeglich.add(anzeigeName(basis, GenerationsRegeln.Stufe.SCHUETZE, alt));
            }
            // Altkönig-Titel aus jeder Amtszeit dieses Villagers.
            if (v.level() instanceof ServerLevel level) {
                KoenigsRegister.lesen(level.getServer())
                        .eintraege().stream()
                        .filter(e -> e.koenig().equals(v.getUUID()))
                        .forEach(e -> moeglich.add(anzeigeName(basis,
                                GenerationsRegeln.Stufe.SCHUETZE, e.amtszeit())));
            }
        }
        return moeglich.contains(jetzt);
    }

    /**
     * Der Anzeigename: bei Altkönigen golden mit Amtszeit, bei Jungschützen grün, sonst
     * nur der Name. Die Bezeichnungen leben in den Übersetzungen.
     */
    static Component anzeigeName(String name, GenerationsRegeln.Stufe stufe, Integer alt) {
        // The Altkönig title takes precedence over the stage, so an Altkönig in the Jungschütze
        // stage is still shown in gold with the term.
        if (alt != null) return Component.translatable(
                ALTKOENIG, name, alt).withStyle(ChatFormatting.GOLD);
        if (stufe == GenerationsRegeln.Stufe.JUNGSCHUETZE) {
            return Component.translatable(JUNGSCHUETZE, name)
                    .withStyle(ChatFormatting.GREEN);
        }
        return Component.literal(name);
    }

    /** Ist dieser Villager Altkönig, also früherer und nicht amtierender König? */
    public static boolean altkoenig(Villager v) {
        // The reigning king is excluded, so this is false for him during his reign.
        return v.level() instanceof ServerLevel level
                && GenerationsRegeln.altkoenige(KoenigsRegister.lesen(level.getServer()))
                        .containsKey(v.getUUID());
    }

    // ── Lebenszyklus ─────────────────────────────────────────────────────────────

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Generation::tick);
        Altkoenige.register();
    }
}
