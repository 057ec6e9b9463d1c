package io.github.galvoto.schuetzenfest.erdbau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Festgelaende;
import io.github.galvoto.schuetzenfest.dorf.Gelaendeausgleich;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.mitfeiern.MitfeiernRegeln;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Der Erdbau: vor Zuschauern rücken Bagger und Arbeiter an, tragen die geplanten Spalten ab
 * (siehe {@link Erdplan}) und bepflanzen die Beete danach selbst (Gras, Blumen, Sträucher, hier
 * und da ein Baum). Die Fahrwege plant {@link Baggerweg}, die Kettenbewegung {@link Kettenfahrt}.
 *
 * <p>Ohne Zuschauer wird nach einer Frist alles auf einmal fertig gebaut.</p>
 */
public final class Erdbau {

    private Erdbau() {}

    /** Tag der Arbeiter-Villager. */
    public static final String TAG = "schuetzenfest_erdbau";
    /** Der Firmenname. */
    public static final String FIRMA = "ERDBAU";
    /** Übersetzungsschlüssel des Arbeiternamens. */
    public static final String NAME = "erdbau.schuetzenfest.bauarbeiter";
    /** Die Ansage, wenn die Bagger anrücken. */
    public static final String ANSAGE = "erdbau.schuetzenfest.ansage";
    /** Reichweite, in der ein Spieler als Zuschauer gilt. */
    static final double ZUSCHAUER = 96.0;
    /** Nach dieser Frist ohne Zuschauer und ohne Bagger wird sofort fertig gebaut (Ticks). */
    static final long WARTEN_MAX = 24000L;
    /** Mindestabstand zu den Grabstellen anderer Bagger. */
    static final double SPERRE = 10.0;
    /** Nach so vielen Ticks gilt eine Fahrt als beendet. */
    static final int MAX_FAHRT = 600;
    /** Bis zu diesem Abstand wird ein neuer Plan an einen bestehenden Auftrag angehängt. */
    static final double ZUSAMMEN = 192.0;
    /** Geschritten wird so langsam, dass der Zuschauer die Arbeiter wirklich wandern SIEHT. */
    static final double GEHEN_JE_TICK = 0.14;
    /** Ticks zwischen zwei Spaten je Arbeiter. */
    static final int PFLANZ_PAUSE = 30;
    /** Der Bagger rückt so weit vom Stand an. */
    static final int ANFAHRT = 16;
    /** Radius, in dem ein Arbeiter die Beete auf einmal bepflanzt. */
    static final double BEET_RADIUS = 2.5;

    /**
     * Int arrays are saved as int streams. spalten uses stride 4 (x, z, height, code) and beete
     * stride 3 (x, z, abstand).
     */
    private static final Codec<int[]> FELD = Codec.INT_STREAM.xmap(IntStream::toArray, Arrays::stream);

    /** Ein Grundstück, das noch Erde sieht oder bepflanzt werden will. */
    public record Auftrag(BlockPos mitte, int[] spalten, int[] beete, long seit) {
        /** Speicherformat am Level. */
        public static final Codec<Auftrag> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("mitte").forGetter(Auftrag::mitte),
                FELD.fieldOf("spalten").forGetter(Auftrag::spalten),
                FELD.fieldOf("beete").forGetter(Auftrag::beete),
                Codec.LONG.fieldOf("seit").forGetter(Auftrag::seit)).apply(i, Auftrag::new));

        /** Fertig, wenn alle Spalten eingeebnet und alle Beete bepflanzt sind. */
        boolean fertig() {
            return spalten.length == 0 && beete.length == 0;
        }

        /**
         * Keeps mitte and seit; only the remaining work changes.
         */
        Auftrag mit(int[] neueSpalten, int[] neueBeete) {
            return new Auftrag(mitte, neueSpalten, neueBeete, seit);
        }
    }

    /**
     * Stored lists are immutable, so writers always replace the whole list through setAttached.
     */
    public static final AttachmentType<List<Auftrag>> AUFTRAEGE = AttachmentRegistry.create(
            Schuetzenfest.id("erdbau_auftraege"),
            builder -> builder.persistent(Auftrag.CODEC.listOf()).initializer(List::of));

    /** Flüchtiger Zustand je Auftrag. */
    private static final class Lauf {
        boolean zuschauer;
        boolean angesagt;
        final List<Baggerlauf> bagger = new ArrayList<>();
        final List<UUID> arbeiter = new ArrayList<>();
        /** Der erste Bagger, an dem sich die Arbeiter ausrichten. */
        FahrzeugEntity erster() {
            // Workers follow the first excavator in the list, and when it is removed the next one
            // takes over.
            return bagger.isEmpty() ? null : bagger.get(0).e;
        }
    }

    /** Ein Bagger mit seinem eigenen Spielplan. */
    private static final class Baggerlauf {
        final FahrzeugEntity e;
        /** Die Felder des aktuellen Hubs. {@code null} = neuen Hub suchen. */
        Set<Long> hub;
        /** Mitte des aktuellen Hubs. NaN = kein Hub. */
        double grabX = Double.NaN, grabZ;
        /** Der Weg zum nächsten Hub und wohin der Bagger am Ende einschwenkt. */
        List<double[]> weg = List.of();
        int wegI;
        float zielHeck = Float.NaN;
        /** Wie lange der Bagger schon unterwegs ist. */
        int fahrTicks;
        /** Seit wann der Hub läuft; -1 = noch unterwegs. */
        long hubStart = -1L;
        /** Ist im aktuellen Hub schon gegraben worden? */
        boolean gegraben;
        /** Wo zuletzt gegraben wurde — Ausgangspunkt der nächsten Suche. */
        double letztX = Double.NaN, letztZ;
        /** Ist die Abfahrt schon geplant? */
        boolean abfahrt;
        Baggerlauf(FahrzeugEntity e) { this.e = e; }
    }

    /** Ein Arbeiter: sein gewähltes Beet und bis wann er Pause macht. */
    private static final class Arbeiter {
        int[] beet;
        long pauseBis;
    }

    /**
     * Transient; it is rebuilt from the attachment and from the anker of existing excavators.
     */
    private static final Map<Long, Lauf> LAEUFE = new HashMap<>();
    /** Der Zustand jedes Arbeiters — nur Zustand, nie Pathfinding. */
    private static final Map<UUID, Arbeiter> ARBEITER_STAND = new HashMap<>();

    /** Sammelt während {@link #mitBagger} die Spalten und Beete einer Baustelle. */
    private static List<int[]> sammlung;
    private static List<int[]> sammlungBeete;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Erdbau::tick);
    }

    /**
     * Sammelt alle Spalten und Beete, die während {@code bau} vorgemerkt werden, zu einem Auftrag.
     */
    public static <T> T mitBagger(ServerLevel level, Supplier<T> bau) {
        // A nested call runs inside the outer collection, which also receives its columns. With no
        // player online nothing is collected, so vormerken returns false and bepflanzen plants
        // nothing.
        if (sammlung != null || level.getServer().getPlayerList().getPlayerCount() == 0) {
            return bau.get(); // verschachtelt nicht; und ohne Spieler rollt keine Maschine
        }
        sammlung = new ArrayList<>();
        sammlungBeete = new ArrayList<>();
        // The finally block turns whatever was collected into an order even when bau throws. The
        // fields are cleared first so that calls after this build are not collected.
        try {
            return bau.get();
        } finally {
            List<int[]> plan = sammlung;
            List<int[]> beete = sammlungBeete;
            sammlung = null;
            sammlungBeete = null;
            if (!plan.isEmpty() || !beete.isEmpty()) {
                auftragen(level, plan, beete);
            }
        }
    }

    /** Bepflanzt sofort — oder merkt die Beete für den laufenden Bau vor. */
    public static void bepflanzen(ServerLevel level, List<int[]> beete) {
        if (beete.isEmpty()) {
            return;
        }
        if (sammlungBeete != null) {
            sammlungBeete.addAll(beete);
            return;
        }
        if (level.getServer().getPlayerList().getPlayerCount() == 0) {
            return;
        }
        RandomSource zufall = level.getRandom();
        for (int[] b : beete) {
            pflanze(level, b[0], b[1], b[2], zufall);
        }
    }

    /**
     * Merkt {@code plan} für den laufenden Bau vor. {@code true}: übernommen;
     * {@code false}, wenn gerade nicht gesammelt wird.
     */
    public static boolean vormerken(ServerLevel level, List<int[]> plan, int x, int y, int z) {
        if (sammlung == null) {
            return false;
        }
        sammlung.addAll(plan);
        return true;
    }

    static void auftragen(ServerLevel level, List<int[]> plan, List<int[]> beete) {
        BlockPos mitte;
        if (!plan.isEmpty()) {
            // Columns are stored as x, z, height, code, so s[2] gives the y and s[1] the z of the
            // centre. Sums are taken as long and the division truncates toward zero: x values 10
            // and 13 give 23 / 2 = 11, and -10 and -13 give -11.
            mitte = new BlockPos((int) (plan.stream().mapToLong(s -> s[0]).sum() / plan.size()),
                    (int) (plan.stream().mapToLong(s -> s[2]).sum() / plan.size()),
                    (int) (plan.stream().mapToLong(s -> s[1]).sum() / plan.size()));
        } else {
            // Without columns the centre is averaged from the beds and placed at the surface
            // height.
            int x = (int) (beete.stream().mapToLong(b -> b[0]).sum() / beete.size());
            int z = (int) (beete.stream().mapToLong(b -> b[1]).sum() / beete.size());
            mitte = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
        int[] neueBeete = Erdplan.beete(beete);
        // The stored list is immutable and is copied before editing.
        List<Auftrag> liste = new ArrayList<>(level.getAttachedOrElse(AUFTRAEGE, List.of()));
        for (int i = 0; i < liste.size(); i++) {
            Auftrag a = liste.get(i);
            // The first order within ZUSAMMEN (192 blocks) absorbs the plan and keeps its own
            // mitte and seit, so merging never restarts the WARTEN_MAX wait.
            if (a.mitte().closerThan(mitte, ZUSAMMEN)) {
                liste.set(i, a.mit(Erdplan.zusammen(a.spalten(), plan), Erdplan.anhaengen(a.beete(), neueBeete)));
                level.setAttached(AUFTRAEGE, List.copyOf(liste));
                return;
            }
        }
        // A new order compacts its plan through Erdplan.zusammen and starts its wait at the
        // current game time.
        liste.add(new Auftrag(mitte, Erdplan.zusammen(new int[0], plan), neueBeete, level.getGameTime()));
        level.setAttached(AUFTRAEGE, List.copyOf(liste));
        Schuetzenfest.LOGGER.info("Erdbau bei {}: {} Spalten Böschung, {} Spalten Bepflanzung geplant",
                mitte, plan.size(), beete.size());
    }

    /** Steht für {@code mitte} noch ein Auftrag aus? */
    public static boolean hatAuftrag(ServerLevel level, BlockPos mitte) {
        // Matches mitte exactly. A plan merged into an older order keeps that order's mitte, so it
        // is not found by its own centre.
        return level.getAttachedOrElse(AUFTRAEGE, List.of()).stream()
                .anyMatch(a -> a.mitte().equals(mitte));
    }

    /** Macht alles fertig, jetzt und sofort; {@code true}, wenn nichts übrig bleibt. */
    public static boolean allesSofort(ServerLevel level) {
        List<Auftrag> rest = new ArrayList<>();
        for (Auftrag a : level.getAttachedOrElse(AUFTRAEGE, List.<Auftrag>of())) {
            Auftrag b = sofort(level, a);
            if (b.fertig()) {
                // A finished order also loses its Lauf, workers and excavators. An unfinished one
                // keeps only the columns that lay in unloaded chunks.
                aufloesen(level, a);
            } else {
                rest.add(b);
            }
        }
        level.setAttached(AUFTRAEGE, List.copyOf(rest));
        return rest.isEmpty();
    }

    private static void tick(MinecraftServer server) {
        // Only the overworld is processed.
        ServerLevel level = server.overworld();
        List<Auftrag> liste = level.getAttachedOrElse(AUFTRAEGE, List.of());
        // Runs every 200 ticks, even when there are no orders.
        if (server.getTickCount() % 200 == 0) {
            aufraeumen(level);
        }
        if (liste.isEmpty()) {
            return;
        }
        List<Auftrag> neu = new ArrayList<>(liste.size());
        boolean geaendert = false;
        for (Auftrag a : liste) {
            Auftrag b = arbeiten(level, a);
            // arbeiten returns the same instance when nothing changed and null when the order is
            // done; only then is the attachment rewritten.
            if (b != a) {
                geaendert = true;
            }
            if (b != null) {
                neu.add(b);
            }
        }
        if (geaendert) {
            level.setAttached(AUFTRAEGE, List.copyOf(neu));
        }
    }

    private static Auftrag arbeiten(ServerLevel level, Auftrag a) {
        // Lauf is transient and keyed by the packed mitte. It starts with zuschauer false, so an
        // order counts as unwatched until the next 20-tick check.
        Lauf l = LAEUFE.computeIfAbsent(a.mitte().asLong(), k -> new Lauf());
        long jetzt = level.getGameTime();
        l.bagger.removeIf(b -> b.e.isRemoved());

        if (jetzt % 20L == 0L) {
            // An empty list, for example after a restart, is refilled with the excavators whose
            // anker equals mitte.
            if (l.bagger.isEmpty()) {
                BlockPos anker = a.mitte();
                for (FahrzeugEntity e : level.getEntities(Fuhrpark.FAHRZEUG, e -> e.isAlive()
                        && e.art() == Fahrzeugart.BAGGER && e.anker().equals(anker))) {
                    l.bagger.add(new Baggerlauf(e));
                }
            }
            boolean sieht = zuschauer(level, a.mitte());
            for (Baggerlauf b : l.bagger) {
                sieht |= zuschauer(level, b.e.blockPosition());
            }
            l.zuschauer = sieht;
        }
        // Viewer state is refreshed only every 20 ticks and held in between. seit is the order's
        // creation time, and while excavators remain an unwatched order just waits.
        if (!l.zuschauer) {
            // Unbeobachtet: nach der Frist und ohne Bagger alles auf einmal fertig bauen.
            if (jetzt - a.seit() > WARTEN_MAX && l.bagger.isEmpty()) {
                Auftrag b = sofort(level, a);
                if (b.fertig()) {
                    aufloesen(level, a);
                    return null;
                }
                return b;
            }
            return a;
        }
        if (a.fertig()) {
            return abfahren(level, a, l) ? null : a;
        }
        // At most one excavator is added per 20-tick check, up to baggerZahl of the remaining
        // column count (four ints per column).
        if (jetzt % 20L == 0L && a.spalten().length > 0
                && l.bagger.size() < Erdplan.baggerZahl(a.spalten().length / 4)) {
            anruecken(level, a, l);
        }
        // An order with only beds goes on without an excavator, and the workers then gather around
        // mitte.
        if (l.bagger.isEmpty() && a.spalten().length > 0) {
            return a; // noch kein Bagger da — nächsten Takt vielleicht einer
        }
        if (jetzt % 20L == 0L) {
            arbeiterHolen(level, a, l);
        }
        // The order is handed from excavator to excavator, so each one sees the columns the
        // previous one dug this tick.
        for (Baggerlauf b : l.bagger) {
            a = baggern(level, a, l, b, jetzt);
            Baggerweg.aufsetzen(level, b.e);
        }
        return pflanzen(level, a, l, jetzt);
    }

    private static boolean zuschauer(ServerLevel level, BlockPos pos) {
        // Any player within 96 blocks of the block centre, in three dimensions, counts; the
        // predicate accepts every player.
        return level.getNearestPlayer(pos.getX() + .5, pos.getY(), pos.getZ() + .5, ZUSCHAUER, e -> true) != null;
    }

    /**
     * Lässt einen weiteren Bagger anrücken: der erste fährt zur Spalte nächst der Mitte, jeder
     * weitere zur Spalte, die am weitesten von den vorhandenen Baggern entfernt ist. Gestartet wird
     * {@value #ANFAHRT} Blöcke vom Stand entfernt.
     */
    private static void anruecken(ServerLevel level, Auftrag a, Lauf l) {
        int[] sp = a.spalten();
        if (sp.length == 0) {
            return;
        }
        List<double[]> andere = new ArrayList<>();
        for (Baggerlauf b : l.bagger) {
            andere.add(new double[]{b.e.getX(), b.e.getZ()});
        }
        // idx is a column index, and its values start at idx * 4.
        int idx = andere.isEmpty() ? Erdplan.naechste(sp, a.mitte().getX() + .5, a.mitte().getZ() + .5)
                : Erdplan.entfernteste(sp, andere);
        int i = idx * 4;
        double[] stand = standWaehlen(level, sp, idx, a.mitte());
        double[] m = Kettenfahrt.mitte(stand[0], stand[1], (float) stand[2]);
        // Startpunkt: erste Richtung um den Stand, in der der Bagger gut steht.
        double[] start = null;
        float startHeck = (float) stand[2];
        // Headings are tried in growing deviation from the stand's heading, 45 degrees apart. The
        // start lies ANFAHRT (16) blocks from the stand's middle.
        for (float dreh : new float[]{0, 45, -45, 90, -90, 135, -135, 180}) {
            float r = (float) stand[2] + dreh;
            double sx = m[0] + Kettenfahrt.hx(r) * ANFAHRT, sz = m[1] + Kettenfahrt.hz(r) * ANFAHRT;
            if (Baggerweg.stehtGut(level, sx, sz)) {
                start = new double[]{sx, sz};
                startHeck = r;
                break;
            }
        }
        if (start == null) {
            start = m; // nirgends guter Grund — dann direkt am Stand
        }
        // If the start lies in an unloaded chunk nothing spawns, and the next 20-tick check tries
        // again.
        if (!level.isLoaded(BlockPos.containing(start[0], a.mitte().getY(), start[1]))) {
            return;
        }
        // Planning uses the middle point, and the entity is placed at the point Kettenfahrt.spitze
        // derives from it.
        double[] o = Kettenfahrt.spitze(start[0], start[1], startHeck);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(start[0]), Mth.floor(start[1]));
        FahrzeugEntity e = FahrzeugEntity.erstellen(level, Fahrzeugart.BAGGER, a.mitte(), l.bagger.size(),
                o[0], y, o[1], startHeck);
        level.addFreshEntity(e);
        Baggerlauf b = new Baggerlauf(e);
        // The next hub search starts at the target column.
        b.letztX = sp[i] + .5;
        b.letztZ = sp[i + 1] + .5;
        l.bagger.add(b);
        // angesagt lives only in the transient Lauf. The announcement goes to players strictly
        // closer than 144 blocks to mitte.
        if (!l.angesagt) {
            l.angesagt = true;
            Component ansage = Component.translatable(ANSAGE).withStyle(ChatFormatting.GOLD);
            for (ServerPlayer p : level.players()) {
                if (p.blockPosition().closerThan(a.mitte(), 144)) {
                    p.sendSystemMessage(ansage);
                }
            }
        }
    }

    /**
     * Der Stand des Baggers an einer Spalte: die geplante Lage, sonst leicht gedreht, wo der
     * Bagger gut steht.
     */
    private static double[] standWaehlen(ServerLevel level, int[] sp, int idx, BlockPos mitte) {
        int i = idx * 4;
        double[] basis = Erdplan.stand(sp[i], sp[i + 1], Erdplan.richtung(sp[i + 3]), mitte.getX() + .5, mitte.getZ() + .5);
        // Turns of up to ±90 degrees in 30-degree steps, with the stand 4 blocks from the column
        // centre. If no heading finds good ground, the planned stand is used unchanged.
        for (float dreh : new float[]{0, 30, -30, 60, -60, 90, -90}) {
            float r = (float) basis[2] + dreh;
            double ox = sp[i] + .5 + Kettenfahrt.hx(r) * 4.0, oz = sp[i + 1] + .5 + Kettenfahrt.hz(r) * 4.0;
            double[] m = Kettenfahrt.mitte(ox, oz, r);
            if (Baggerweg.stehtGut(level, m[0], m[1])) {
                return new double[]{ox, oz, r};
            }
        }
        return basis;
    }

    private static Auftrag baggern(ServerLevel level, Auftrag a, Lauf l, Baggerlauf b, long jetzt) {
        FahrzeugEntity bagger = b.e;
        int[] sp = a.spalten();
        if (b.hub == null) {
            // baggerHub(-1) marks the excavator idle.
            if (sp.length == 0) {
                bagger.baggerHub(-1L);
                return a;
            }
            if (Double.isNaN(b.letztX)) {
                b.letztX = bagger.getX();
                b.letztZ = bagger.getZ();
            }
            // Nächster freier Hub, mit Abstand zu den Grabstellen der anderen Bagger.
            List<double[]> sperre = new ArrayList<>();
            for (Baggerlauf o : l.bagger) {
                if (o != b && !Double.isNaN(o.grabX)) {
                    sperre.add(new double[]{o.grabX, o.grabZ});
                }
            }
            // A negative result means every remaining column lies within SPERRE (10) of another
            // excavator's dig point.
            int mitte = Erdplan.naechsteFreie(sp, b.letztX, b.letztZ, sperre, SPERRE);
            if (mitte < 0) {
                bagger.baggerHub(-1L); // alles gesperrt — warten
                return a;
            }
            int i = mitte * 4;
            // The hub is kept as field keys, not indices. Every graben call, by any excavator,
            // shrinks the columns array and shifts indices, so Erdplan.indizes resolves the keys
            // against the current array when digging.
            b.hub = Erdplan.felder(sp, Erdplan.hub(sp, mitte));
            b.grabX = sp[i] + .5;
            b.grabZ = sp[i + 1] + .5;
            double[] stand = standWaehlen(level, sp, mitte, a.mitte());
            b.zielHeck = (float) stand[2];
            double[] von = Kettenfahrt.mitte(bagger.getX(), bagger.getZ(), bagger.getYRot());
            double[] nach = Kettenfahrt.mitte(stand[0], stand[1], b.zielHeck);
            b.weg = Baggerweg.suchen(level, von, bagger.getY(), nach);
            b.wegI = 0;
            b.fahrTicks = 0;
            b.letztX = b.grabX;
            b.letztZ = b.grabZ;
            b.hubStart = -1L;
            b.gegraben = false;
            bagger.baggerHub(-1L);
        }
        // While hubStart is -1 the excavator drives.
        if (b.hubStart < 0L) {
            if (fahren(b)) {
                b.hubStart = jetzt; // angekommen — der Hub beginnt
                bagger.baggerHub(jetzt);
            }
            return a;
        }
        long seit = jetzt - b.hubStart;
        // Nach 30 Ticks wird gegraben, nach 60 ist der Hub vorbei.
        if (!b.gegraben && seit >= 30) {
            b.gegraben = true;
            a = graben(level, a, Erdplan.indizes(a.spalten(), b.hub));
        }
        // Clearing grabX releases this dig point from the other excavators' SPERRE.
        if (seit >= 60) {
            b.hub = null;
            b.grabX = Double.NaN;
        }
        return a;
    }

    /** Trägt die Spalten des Hubs ab; ihre Beete kommen zu den Beeten des Auftrags. */
    private static Auftrag graben(ServerLevel level, Auftrag a, List<Integer> hub) {
        int[] sp = a.spalten();
        List<Integer> fertig = new ArrayList<>();
        List<int[]> beete = new ArrayList<>();
        int effekte = 0;
        for (int idx : hub) {
            // Indices resolved from the hub can lie beyond the current array and are skipped.
            if (idx * 4 >= sp.length) {
                continue;
            }
            int i = idx * 4;
            int x = sp[i], z = sp[i + 1];
            // Columns in unloaded chunks are not marked done and stay in the order for a later
            // hub.
            if (!level.isLoaded(new BlockPos(x, sp[i + 2], z))) {
                continue;
            }
            if (effekte < 4) { // höchstens vier Bruch-Effekte je Hub
                // WORLD_SURFACE minus one is the topmost non-air block, and the effect only shows
                // when it lies above the target height.
                BlockPos oben = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
                BlockState s = level.getBlockState(oben);
                if (oben.getY() > sp[i + 2] && Gelaendeausgleich.gelaende(s)) {
                    // Event 2001 plays the break particles and sound for the block state id
                    // passed.
                    level.levelEvent(2001, oben, Block.getId(s));
                    effekte++;
                }
            }
            Gelaendeausgleich.abtragen(level, x, z, sp[i + 2], true);
            fertig.add(idx);
            // Only columns with a positive abstand yield a bed.
            if (Erdplan.abstand(sp[i + 3]) > 0) {
                beete.add(new int[]{x, z, Erdplan.abstand(sp[i + 3])});
            }
        }
        int[] b = Arrays.copyOf(a.beete(), a.beete().length + beete.size() * 3);
        int j = a.beete().length;
        for (int[] e : beete) {
            b[j++] = e[0];
            b[j++] = e[1];
            b[j++] = e[2];
        }
        // Done columns are removed with stride 4, while the grown bed array keeps stride 3.
        return a.mit(Erdplan.ohne(sp, fertig, 4), b);
    }

    /** Ein Schritt auf dem Weg; {@code true}, wenn das Ziel erreicht ist oder die Fahrt zu lange dauert. */
    private static boolean fahren(Baggerlauf b) {
        FahrzeugEntity e = b.e;
        double[] m = Kettenfahrt.mitte(e.getX(), e.getZ(), e.getYRot());
        // With an empty path letzter is true and the waypoint is the excavator's own middle, so it
        // only turns toward zielHeck.
        boolean letzter = b.wegI >= b.weg.size() - 1;
        double[] wp = b.wegI < b.weg.size() ? b.weg.get(b.wegI) : m;
        Kettenfahrt.Lage lage = Kettenfahrt.schritt(m[0], m[1], e.getYRot(), wp[0], wp[1],
                letzter ? b.zielHeck : Float.NaN);
        double[] o = Kettenfahrt.spitze(lage.x(), lage.z(), lage.heck());
        e.versetzen(o[0], e.getY(), o[1], lage.heck());
        if (lage.da()) {
            if (letzter) {
                return true;
            }
            b.wegI++;
        }
        // A timeout counts as arrival: after MAX_FAHRT (600) steps the hub starts wherever the
        // excavator stands.
        return ++b.fahrTicks > MAX_FAHRT;
    }

    /**
     * Entfernt verschwundene Arbeiter und lässt neben dem ersten Bagger (oder der Mitte) so viele
     * neue erscheinen, wie der Auftrag braucht.
     */
    private static void arbeiterHolen(ServerLevel level, Auftrag a, Lauf l) {
        // getEntity also returns null for unloaded entities, so those workers are dropped here and
        // their villagers later discarded by aufraeumen.
        l.arbeiter.removeIf(u -> {
            Entity e = level.getEntity(u);
            boolean weg = e == null || e.isRemoved();
            if (weg) {
                ARBEITER_STAND.remove(u);
            }
            return weg;
        });
        double ax = l.erster() != null ? l.erster().getX() : a.mitte().getX() + .5;
        double az = l.erster() != null ? l.erster().getZ() : a.mitte().getZ() + .5;
        float basis = l.erster() != null ? l.erster().getYRot() : 0;
        // The target count comes from the remaining columns (stride 4) plus the beds (stride 3).
        int soll = Erdplan.arbeiter(a.spalten().length / 4 + a.beete().length / 3);
        for (int n = l.arbeiter.size(); n < soll; n++) {
            // Spawn points spiral outward: worker n stands at basis + 90 + 37n degrees and 2.5 + n
            // blocks away. For example, n = 2 stands at 164 degrees and 4.5 blocks. The signs
            // follow Minecraft yaw, where 0 faces +Z.
            float yaw = basis + 90 + n * 37;
            double r = 2.5 + n;
            double x = ax - Mth.sin((float) Math.toRadians(yaw)) * r;
            double z = az + Mth.cos((float) Math.toRadians(yaw)) * r;
            BlockPos spalte = BlockPos.containing(x, a.mitte().getY(), z);
            // An unloaded point or a failed spawn ends the loop, and the rest follow at the next
            // check.
            if (!level.isLoaded(spalte)) {
                return;
            }
            BlockPos pos = new BlockPos(spalte.getX(),
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ()),
                    spalte.getZ());
            Villager v = EntityTypes.VILLAGER.spawn(level, pos, EntitySpawnReason.EVENT);
            if (v == null) {
                return;
            }
            v.setBaby(false);
            v.setVillagerData(v.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION
                    .getOrThrow(n % 3 == 2 ? VillagerProfession.SHEPHERD : VillagerProfession.FARMER)));
            v.setCustomName(Component.literal(MitfeiernRegeln.name(v.getUUID())));
            v.addTag(TAG);
            // Keine KI: die Arbeiter werden nur von hier aus bewegt.
            v.setNoAi(true);
            v.getNavigation().stop();
            // Tools cycle with n: shovel, hoe, sapling. Every third worker is a shepherd.
            v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(switch (n % 3) {
                case 0 -> Items.IRON_SHOVEL;
                case 1 -> Items.IRON_HOE;
                default -> Items.OAK_SAPLING;
            }));
            l.arbeiter.add(v.getUUID());
            ARBEITER_STAND.put(v.getUUID(), new Arbeiter());
        }
    }

    private static Auftrag pflanzen(ServerLevel level, Auftrag a, Lauf l, long jetzt) {
        for (int n = 0; n < l.arbeiter.size(); n++) {
            UUID u = l.arbeiter.get(n);
            if (!(level.getEntity(u) instanceof Villager v) || v.isRemoved()) {
                continue;
            }
            Arbeiter st = ARBEITER_STAND.computeIfAbsent(u, k -> new Arbeiter());
            if (jetzt < st.pauseBis) {
                continue;
            }
            // With no free bed the worker gets null and follows the first excavator instead.
            if (st.beet == null && a.beete().length > 0) {
                st.beet = beetWaehlen(a.beete(), v.position(), l, u);
            }
            if (st.beet != null) {
                if (gehen(level, v, st.beet[0] + .5, st.beet[1] + .5)) {
                    // Every bed within BEET_RADIUS of the chosen one is planted at once.
                    a = a.mit(a.spalten(), beetPflanzen(level, a.beete(), st.beet[0], st.beet[1]));
                    v.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
                    st.beet = null;
                    st.pauseBis = jetzt + PFLANZ_PAUSE;
                }
            } else if (l.erster() != null) {
                // Ohne Beet gehen die Arbeiter seitlich neben dem ersten Bagger mit.
                FahrzeugEntity bagger = l.erster();
                // Even-indexed workers walk on one side and odd-indexed ones on the other, 3.5 + n
                // blocks out.
                float yaw = bagger.getYRot() + (n % 2 == 0 ? 90f : -90f);
                double r = 3.5 + n;
                double x = bagger.getX() - Mth.sin((float) Math.toRadians(yaw)) * r;
                double z = bagger.getZ() + Mth.cos((float) Math.toRadians(yaw)) * r;
                gehen(level, v, x, z);
            }
        }
        return a;
    }

    /**
     * Das nächste Beet, das nicht schon nahe am Beet eines anderen Arbeiters liegt.
     */
    private static int[] beetWaehlen(int[] beete, Vec3 von, Lauf l, UUID selbst) {
        int[] bestes = null;
        double best = Double.MAX_VALUE;
        // A trailing incomplete triple is ignored.
        for (int i = 0; i + 3 <= beete.length; i += 3) {
            boolean belegt = false;
            for (UUID u : l.arbeiter) {
                Arbeiter a = ARBEITER_STAND.get(u);
                // A Manhattan distance below 4 counts as taken. A bed within BEET_RADIUS is at
                // most about 3.54 away in Manhattan distance, so one worker's planting never takes
                // another worker's chosen bed.
                if (!u.equals(selbst) && a != null && a.beet != null
                        && Math.abs(a.beet[0] - beete[i]) + Math.abs(a.beet[1] - beete[i + 1]) < 4) {
                    belegt = true;
                    break;
                }
            }
            if (belegt) {
                continue;
            }
            double dx = beete[i] + .5 - von.x, dz = beete[i + 1] + .5 - von.z;
            double d = dx * dx + dz * dz;
            if (d < best) {
                best = d;
                bestes = new int[]{beete[i], beete[i + 1]};
            }
        }
        return bestes;
    }

    /** Bepflanzt alle Beete im Umkreis {@value #BEET_RADIUS}; gibt die übrigen zurück. */
    private static int[] beetPflanzen(ServerLevel level, int[] beete, int x, int z) {
        int[] rest = new int[beete.length];
        int j = 0;
        RandomSource zufall = level.getRandom();
        for (int i = 0; i + 3 <= beete.length; i += 3) {
            // 6.25 is BEET_RADIUS squared (2.5 × 2.5), so the two must change together.
            if ((beete[i] - x) * (double) (beete[i] - x) + (beete[i + 1] - z) * (double) (beete[i + 1] - z) <= 6.25) {
                pflanze(level, beete[i], beete[i + 1], beete[i + 2], zufall);
            } else {
                rest[j++] = beete[i];
                rest[j++] = beete[i + 1];
                rest[j++] = beete[i + 2];
            }
        }
        return Arrays.copyOf(rest, j);
    }

    private static final List<Block> BLUMEN = List.of(Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER,
            Blocks.OXEYE_DAISY, Blocks.AZURE_BLUET, Blocks.ALLIUM);

    /** Der Bepflanzungsmix: Gras, ein paar Blumen, ein Strauch — und hier und da ein Baum; auf Sand selten ein toter Busch. */
    static void pflanze(ServerLevel level, int x, int z, int abstand, RandomSource zufall) {
        if (!level.isLoaded(new BlockPos(x, 0, z))) {
            return;
        }
        // Smoothing runs first, so the surface height is read again for begruenen and for the
        // plant.
        glaetten(level, x, z);
        Gelaendeausgleich.begruenen(level, x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
        BlockPos auf = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        if (!level.getBlockState(auf).isAir()) {
            return; // schon belegt
        }
        BlockState unten = level.getBlockState(auf.below());
        if (unten.is(Blocks.SAND) || unten.is(Blocks.RED_SAND)) {
            if (zufall.nextFloat() < .03f) {
                level.setBlock(auf, Blocks.DEAD_BUSH.defaultBlockState(), 3);
            }
            return;
        }
        // Only a grass block gets plants.
        if (!unten.is(Blocks.GRASS_BLOCK)) {
            return;
        }
        switch (Erdplan.pflanze(zufall.nextDouble(), abstand)) {
            case GRAS -> level.setBlock(auf, (zufall.nextFloat() < .15f ? Blocks.FERN : Blocks.SHORT_GRASS).defaultBlockState(), 3);
            case BLUME -> level.setBlock(auf, BLUMEN.get(zufall.nextInt(BLUMEN.size())).defaultBlockState(), 3);
            case STRAUCH -> {
                // PERSISTENT keeps the lone leaves from decaying without a log nearby.
                BlockState laub = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
                level.setBlock(auf, laub, 3);
                if (zufall.nextFloat() < .3f && level.getBlockState(auf.above()).isAir()) {
                    level.setBlock(auf.above(), laub, 3);
                }
            }
            case BAUM -> baum(level, auf, zufall);
            default -> { }
        }
    }

    /**
     * Füllt eine Mulde gegenüber den vier Nachbarn auf, wenn {@link Erdplan#anheben} es verlangt:
     * der oberste Block wird Erde, darüber kommt ein Grasblock.
     */
    static void glaetten(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int[] nachbarn = new int[4];
        int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int k = 0; k < 4; k++) {
            BlockPos n = new BlockPos(x + d[k][0], y, z + d[k][1]);
            // Neighbours in unloaded chunks count as level with this column.
            nachbarn[k] = level.isLoaded(n)
                    ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, n.getX(), n.getZ()) : y;
        }
        if (!Erdplan.anheben(y, nachbarn)) {
            return;
        }
        // y is the first free height, so oben is the top block. The fill raises the column by one.
        BlockPos oben = new BlockPos(x, y - 1, z);
        BlockState s = level.getBlockState(oben);
        if (!Festgelaende.natuerlich(s) || !level.getBlockState(oben.above()).canBeReplaced()
                || !level.getBlockState(oben.above(2)).isAir()) {
            return; // kein natürlicher Boden oder kein Platz darüber
        }
        // Flag 2 only sends the dirt to clients without neighbour updates; the grass uses 3, which
        // also updates neighbours.
        level.setBlock(oben, Blocks.DIRT.defaultBlockState(), 2);
        level.setBlock(oben.above(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
    }

    private static void baum(ServerLevel level, BlockPos auf, RandomSource zufall) {
        boolean birke = zufall.nextFloat() < .35f;
        TreeGrower art = birke ? TreeGrower.BIRCH : TreeGrower.OAK;
        BlockState setzling = (birke ? Blocks.BIRCH_SAPLING : Blocks.OAK_SAPLING).defaultBlockState();
        // The sapling is set first because growTree grows from this position. If the tree does not
        // fit, the sapling stays.
        level.setBlock(auf, setzling, 3);
        art.growTree(level, level.getChunkSource().getGenerator(), auf, setzling, zufall);
    }

    /** Schritt mit Blickrichtung; {@code true}, wenn der Standort erreicht ist. */
    private static boolean gehen(ServerLevel level, Villager v, double x, double z) {
        double dx = x - v.getX(), dz = z - v.getZ();
        double weg = Math.sqrt(dx * dx + dz * dz);
        if (weg <= 1.0) {
            v.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        // Steps are 0.14 blocks, about 2.8 blocks per second at 20 ticks.
        double nx = weg > 24 ? x : v.getX() + dx / weg * GEHEN_JE_TICK; // zu weit weg: direkt hinsetzen
        double nz = weg > 24 ? z : v.getZ() + dz / weg * GEHEN_JE_TICK;
        BlockPos spalte = BlockPos.containing(nx, v.getY(), nz);
        // An unloaded next column ends the step without moving.
        if (!level.isLoaded(spalte)) {
            return false;
        }
        // The height snaps to the surface on every step.
        double ny = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ());
        v.setPos(nx, ny, nz);
        // atan2 gives 0 toward +X, while Minecraft yaw 0 faces +Z. A target straight along +Z
        // gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90f; // Bogenmaß in Minecraft-Grad
        v.setDeltaMovement(Vec3.ZERO);
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        v.setYHeadRot(yaw);
        // Reports arrival on the step that brings the worker within one block; after a direct jump
        // it reports on the next call.
        return weg <= 1.0 + GEHEN_JE_TICK;
    }

    /**
     * Feierabend: die Arbeiter verschwinden, jeder Bagger fährt geradeaus nach hinten vom Platz und
     * verschwindet dort. {@code true}, wenn alle fort sind.
     */
    private static boolean abfahren(ServerLevel level, Auftrag a, Lauf l) {
        for (UUID u : l.arbeiter) {
            if (level.getEntity(u) instanceof Villager v) {
                v.discard();
            }
            ARBEITER_STAND.remove(u);
        }
        l.arbeiter.clear();
        boolean alleFort = true;
        for (Baggerlauf b : l.bagger) {
            FahrzeugEntity bagger = b.e;
            if (bagger.isRemoved()) {
                continue;
            }
            bagger.baggerHub(-1L);
            if (!b.abfahrt) {
                b.abfahrt = true;
                double[] m = Kettenfahrt.mitte(bagger.getX(), bagger.getZ(), bagger.getYRot());
                // The target lies 24 blocks (ANFAHRT × 1.5) from the middle along the current
                // heading. An empty path falls back to a straight line.
                double[] nach = {m[0] + Kettenfahrt.hx(bagger.getYRot()) * ANFAHRT * 1.5,
                        m[1] + Kettenfahrt.hz(bagger.getYRot()) * ANFAHRT * 1.5};
                b.weg = Baggerweg.suchen(level, m, bagger.getY(), nach);
                if (b.weg.isEmpty()) {
                    b.weg = List.of(nach);
                }
                b.wegI = 0;
                b.fahrTicks = 0;
                b.zielHeck = Float.NaN;
            }
            // An excavator is removed when it arrives, times out after MAX_FAHRT, or stands in an
            // unloaded chunk.
            boolean da = fahren(b) || !level.isLoaded(bagger.blockPosition());
            Baggerweg.aufsetzen(level, bagger);
            if (da) {
                bagger.discard();
                continue;
            }
            alleFort = false;
        }
        if (!alleFort) {
            return false;
        }
        // The Lauf is dropped only once every excavator is gone. Until then the finished order is
        // kept and this runs again.
        LAEUFE.remove(a.mitte().asLong());
        return true;
    }

    /** Gräbt alle Spalten ab und bepflanzt alle Beete auf einmal. */
    private static Auftrag sofort(ServerLevel level, Auftrag a) {
        // Columns in unloaded chunks survive graben. The beds are all cleared, including those
        // that pflanze skipped because their chunk was not loaded.
        a = graben(level, a, IntStream.range(0, a.spalten().length / 4).boxed().toList());
        int[] beete = a.beete();
        RandomSource zufall = level.getRandom();
        for (int i = 0; i + 3 <= beete.length; i += 3) {
            pflanze(level, beete[i], beete[i + 1], beete[i + 2], zufall);
        }
        return a.mit(a.spalten(), new int[0]);
    }

    private static void aufloesen(ServerLevel level, Auftrag a) {
        Lauf l = LAEUFE.remove(a.mitte().asLong());
        if (l != null) {
            for (UUID u : l.arbeiter) {
                if (level.getEntity(u) instanceof Villager v) {
                    v.discard();
                }
                ARBEITER_STAND.remove(u);
            }
            for (Baggerlauf b : l.bagger) {
                b.e.discard();
            }
        }
    }

    /**
     * Entfernt markierte Arbeiter, die zu keinem bekannten Arbeiterstand gehören.
     */
    private static void aufraeumen(ServerLevel level) {
        // Tagged villagers missing from ARBEITER_STAND are discarded. The static map is empty
        // after a restart, and arbeiterHolen drops workers whose entity was not found. Only loaded
        // entities are scanned.
        for (Villager v : level.getEntities(EntityTypes.VILLAGER, e -> e.entityTags().contains(TAG))) {
            if (!ARBEITER_STAND.containsKey(v.getUUID())) {
                v.discard();
            }
        }
    }
}
