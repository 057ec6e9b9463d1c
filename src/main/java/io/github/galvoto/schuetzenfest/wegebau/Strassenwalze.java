package io.github.galvoto.schuetzenfest.wegebau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Strassennetze;
import io.github.galvoto.schuetzenfest.dorf.Wegausbesserung;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.strassen.Wegbau;
import io.github.galvoto.schuetzenfest.strassen.Wegpflege;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Die Straßenwalze. Arbeitet die Aufträge der Wegpflege ab, solange Spieler in der
 * Nähe zuschauen: eine Walze fährt die Stellen ab und walzt ringsum, zwei
 * Straßenbauer mit Schaufel bessern einzelne Stellen nach.
 *
 * Ohne Zuschauer wartet ein Auftrag; ist er zu alt und keine Walze unterwegs,
 * werden seine Stellen sofort ausgebessert. Ist niemand auf dem Server, wird
 * schon beim Planen sofort ausgebessert.
 */
public final class Strassenwalze {

    /** Tag der angeheuerten Straßenbauer. */
    public static final String TAG = "schuetzenfest_strassenbau";

    /**
     * Value attached to each worker under Fuhrpark.FIRMA.
     */
    public static final String FIRMA = "ERDBAU";
    /**
     * Translation key for the workers' name.
     */
    public static final String NAME = "wegebau.schuetzenfest.strassenbauer";
    /** Die Durchsage, wenn die Walze anrückt. */
    public static final String ANSAGE = "wegebau.schuetzenfest.ansage";

    /** Umkreis, in dem Spieler als Zuschauer gelten. */
    static final double ZUSCHAUER = 96;
    /** So lange darf ein Auftrag ohne Zuschauer warten, bevor er sofort ausgefuehrt wird. */
    static final long WARTEN_MAX = 24000L;
    /** Strassenbauer je Kette. */
    static final int ARBEITER = 2;
    /** Bloecke je Tick. */
    static final double FAHRT_JE_TICK = 0.12D;
    /**
     * Blocks per tick on foot.
     */
    static final double GEHEN_JE_TICK = 0.14D;
    /** Walzradius um die Walze - der Block unter dem Auto reicht nicht. */
    static final double WALZ_RADIUS = 2.5D;
    static final int WALZEN = 20;
    /** Pause nach jedem Schaufelschlag, in Ticks. */
    static final int SCHAUFEL_PAUSE = 30;
    /** Abstand, aus dem die Walze an die erste Stelle heranfährt. */
    static final int ANFAHRT = 16;
    /**
     * Ints per stelle: art, x, z, alt, neu.
     */
    static final int FELDER = 5;

    /** Stellenliste als ein flaches Zahlenfeld (5 je Stelle) - kompakt im Speicher und beim Speichern. */
    private static final Codec<int[]> FELD = Codec.INT_STREAM
            .xmap(IntStream::toArray, Arrays::stream);

    /**
     * stellen holds FELDER ints per stelle in the order art ordinal, x, z, alt, neu. seit is the
     * game time when the mitte was first planned.
     */
    public record Auftrag(BlockPos mitte, int stil, int[] stellen, long seit) {
        public static final Codec<Auftrag> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("mitte").forGetter(Auftrag::mitte),
                Codec.INT.fieldOf("stil").forGetter(Auftrag::stil),
                FELD.fieldOf("stellen").forGetter(Auftrag::stellen),
                Codec.LONG.fieldOf("seit").forGetter(Auftrag::seit)
        ).apply(i, Auftrag::new));

        /**
         * Integer division drops an incomplete trailing group. For example, 12 ints give 2
         * stellen.
         */
        int anzahl() {
            return stellen.length / FELDER;
        }

        Wegpflege.Massnahme stelle(int i) {
            int j = i * FELDER;
            // floorMod maps any stored number, even a negative one, into the enum range. With 4
            // kinds, 5 becomes 1 and -1 becomes 3.
            return new Wegpflege.Massnahme(
                    Wegpflege.Art.values()[Math.floorMod(stellen[j], Wegpflege.Art.values().length)],
                    stellen[j + 1], stellen[j + 2], stellen[j + 3], stellen[j + 4]);
        }

        Wegbau.Stil stilArt() {
            return Wegbau.Stil.values()[Math.floorMod(stil, Wegbau.Stil.values().length)];
        }

        /** Neuer Auftrag mit allen Stellen außer diesen Indizes (Stil und Startzeit bleiben). */
        Auftrag ohne(List<Integer> fertig) {
            if (fertig.isEmpty()) return this;
            boolean[] weg = new boolean[anzahl()];
            fertig.forEach(idx -> weg[idx] = true);
            // fertig must hold distinct indices below anzahl(); the length of rest counts each
            // entry once, so a repeated index leaves the copy loop without room.
            int[] rest = new int[stellen.length - fertig.size() * FELDER];
            int k = 0;
            for (int i = 0; i < weg.length; i++) {
                if (!weg[i]) {
                    System.arraycopy(stellen, i * FELDER, rest, k, FELDER);
                    k += FELDER;
                }
            }
            return new Auftrag(mitte, stil, rest, seit);
        }
    }

    /** Offene Auftraege, gespeichert am Level. */
    public static final AttachmentType<List<Auftrag>> AUFTRAEGE = AttachmentRegistry.create(
            Schuetzenfest.id("wegebau_auftraege"),
            b -> b.persistent(Auftrag.CODEC.listOf()).initializer(List::of));

    /** Laufzustand je Auftrag, nur im Speicher. */
    private static final class Lauf {
        boolean zuschauer;
        boolean angesagt;
        FahrzeugEntity walze;
        double[] ziel;
        long pauseBis;
        double[] abfahrt;
        final List<UUID> arbeiter = new ArrayList<>();
    }

    private static final class Arbeiter {
        int[] stelle;
        long pauseBis;
    }

    /**
     * Both maps exist only in memory and are keyed by mitte or UUID. After loading, the roller is
     * found again by its anchor.
     */
    private static final Map<Long, Lauf> LAEUFE = new HashMap<>();
    private static final Map<UUID, Arbeiter> ARBEITER_STAND = new HashMap<>();

    private Strassenwalze() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Strassenwalze::tick);
    }

    /**
     * Plant die Maßnahmen für eine Mitte ein. Ist kein Spieler auf dem Server, wird
     * sofort ausgebessert; sonst werden die Stellen dem Auftrag der Walze angehängt.
     *
     * Liefert die Anzahl der sofort ausgebesserten Stellen.
     */
    public static int planen(ServerLevel level, BlockPos mitte, List<Wegpflege.Massnahme> plan,
                             Wegbau.Stil stil) {
        if (plan.isEmpty()) return 0;

        // With no players online, nothing is queued. The return value counts successful repairs
        // only.
        if (level.getServer().getPlayerList().getPlayerCount() == 0) {
            int n = 0;
            for (Wegpflege.Massnahme m : plan) {
                if (Wegausbesserung.ausfuehren(level, m, stil)) n++;
            }
            if (n > 0) {
                Schuetzenfest.LOGGER.info("Wegpflege bei {}: {} Felder sofort ausgebessert", mitte, n);
            }
            return n;
        }

        // The attached list is immutable and is copied before editing.
        List<Auftrag> liste = new ArrayList<>(level.getAttachedOrElse(AUFTRAEGE, List.of()));

        // Bereits eingetragene Stellen bleiben, nur neue werden angehängt.
        Map<Long, Wegpflege.Massnahme> stellen = new LinkedHashMap<>();
        // A LinkedHashMap keeps stellen already queued first and appends only new keys.
        int index = -1;
        for (int i = 0; i < liste.size(); i++) {
            if (liste.get(i).mitte().equals(mitte)) {
                index = i;
                Auftrag a = liste.get(i);
                for (int j = 0; j < a.anzahl(); j++) {
                    Wegpflege.Massnahme m = a.stelle(j);
                    stellen.put(m.schluessel(), m);
                }
            }
        }
        int vorher = stellen.size();
        for (Wegpflege.Massnahme m : plan) stellen.putIfAbsent(m.schluessel(), m);
        // If nothing new was added, the order, including seit, stays unchanged.
        if (stellen.size() == vorher) return 0;

        int[] feld = new int[stellen.size() * FELDER];
        int k = 0;
        for (Wegpflege.Massnahme m : stellen.values()) {
            feld[k++] = m.art().ordinal();
            feld[k++] = m.x();
            feld[k++] = m.z();
            feld[k++] = m.alt();
            feld[k++] = m.neu();
        }
        // Ein bestehender Auftrag behält seine Startzeit.
        Auftrag neu = new Auftrag(mitte, stil.ordinal(), feld,
                index >= 0 ? liste.get(index).seit() : level.getGameTime());
        if (index >= 0) liste.set(index, neu);
        else liste.add(neu);
        level.setAttached(AUFTRAEGE, List.copyOf(liste));

        Schuetzenfest.LOGGER.info("Wegpflege bei {}: {} Stellen für die Straßenwalze", mitte, stellen.size());
        return 0;
    }

    public static boolean hatAuftrag(ServerLevel level, BlockPos mitte) {
        return level.getAttachedOrElse(AUFTRAEGE, List.<Auftrag>of()).stream()
                .anyMatch(a -> a.mitte().equals(mitte));
    }

    /** Wie viele Stellen für diese Mitte noch offen sind. */
    public static int offen(ServerLevel level, BlockPos mitte) {
        return level.getAttachedOrElse(AUFTRAEGE, List.<Auftrag>of()).stream()
                .filter(a -> a.mitte().equals(mitte))
                .mapToInt(Auftrag::anzahl).sum();
    }

    /** Führt alle offenen Aufträge sofort aus. Liefert die Anzahl der ausgebesserten Stellen. */
    public static int allesSofort(ServerLevel level) {
        int n = 0;
        for (Auftrag a : level.getAttachedOrElse(AUFTRAEGE, List.<Auftrag>of())) {
            for (int i = 0; i < a.anzahl(); i++) {
                if (Wegausbesserung.ausfuehren(level, a.stelle(i), a.stilArt())) n++;
            }
            // Walze und Arbeiter des Auftrags entfernen.
            aufloesen(level, a);
        }
        level.setAttached(AUFTRAEGE, List.of());
        return n;
    }

    private static void tick(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // This runs every 200 ticks (10 seconds). Only the overworld's orders are handled.
        if (server.getTickCount() % 200 == 0) aufraeumen(level);

        List<Auftrag> liste = level.getAttachedOrElse(AUFTRAEGE, List.of());
        if (liste.isEmpty()) return;

        List<Auftrag> neu = new ArrayList<>(liste.size());
        boolean geaendert = false;
        for (Auftrag a : liste) {
            Auftrag b = arbeiten(level, a);
            // This is an identity check. arbeiten returns the same instance when nothing changed,
            // and ohne returns this for an empty list, so the attachment is only rewritten on a
            // real change or a removal (null).
            geaendert |= b != a;
            if (b != null) neu.add(b);
        }
        if (geaendert) level.setAttached(AUFTRAEGE, List.copyOf(neu));
    }

    /** @return der weitergeführte Auftrag, oder {@code null}, wenn die Fahrt zu Ende ist. */
    private static Auftrag arbeiten(ServerLevel level, Auftrag a) {
        Lauf l = LAEUFE.computeIfAbsent(a.mitte().asLong(), k -> new Lauf());
        long jetzt = level.getGameTime();

        if (l.walze != null && l.walze.isRemoved()) l.walze = null;

        // The roller lookup and the spectator check run once per second, so zuschauer can be up to
        // 19 ticks stale. A fresh Lauf starts without spectators.
        if (jetzt % 20 == 0) {
            // Nach dem Speichern und Laden gibt es das Auto zwar noch, unsere Referenz aber nicht mehr.
            if (l.walze == null) {
                BlockPos mitte = a.mitte();
                l.walze = level.getEntities(Fuhrpark.FAHRZEUG,
                                e -> e.isAlive() && e.art() == Fahrzeugart.WALZE && e.anker().equals(mitte))
                        .stream().findFirst().orElse(null);
            }
            // Zuschauer an der Mitte oder an der Walze.
            l.zuschauer = zuschauer(level, a.mitte())
                    || (l.walze != null && zuschauer(level, l.walze.blockPosition()));
        }

        // Alles erledigt: Arbeiter weg, Walze fährt ab.
        if (a.anzahl() == 0) {
            // The departure runs before the spectator check, so the roller leaves even when nobody
            // is watching.
            if (abfahren(level, a, l)) {
                Strassennetze.vergessen(level, a.mitte());
                return null;
            }
            return a;
        }

        if (!l.zuschauer) {
            // Zu lange ohne Zuschauer gewartet und keine Walze unterwegs: sofort ausbessern.
            if (jetzt - a.seit() > WARTEN_MAX && l.walze == null) {
                for (int i = 0; i < a.anzahl(); i++) Wegausbesserung.ausfuehren(level, a.stelle(i), a.stilArt());
                aufloesen(level, a);
                Strassennetze.vergessen(level, a.mitte());
                return null;
            }
            return a;
        }

        // Die Kette rollt erst an, wenn Zuschauer anwesend sind.

        if (l.walze == null) {
            if (jetzt % 20 == 0) anruecken(level, a, l);
            return a;
        }

        if (jetzt % 20 == 0) arbeiterHolen(level, l);
        a = walzen(level, a, l, jetzt);
        return schaufeln(level, a, l, jetzt);
    }

    private static boolean zuschauer(ServerLevel level, BlockPos pos) {
        // Any player within 96 blocks counts, with height included in the distance.
        return level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ZUSCHAUER, e -> true) != null;
    }

    /** Index der nächsten Stelle, die nicht nahe an einer belegten liegt, oder -1. */
    static int naechste(Auftrag a, double x, double z, List<int[]> belegt) {
        int beste = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < a.anzahl(); i++) {
            int j = i * FELDER;
            int sx = a.stellen()[j + 1], sz = a.stellen()[j + 2];

            boolean frei = true;
            for (int[] b : belegt) {
                // Manhattan distance below 4 counts as occupied. (0,0) blocks (2,1), whose sum is
                // 3, but not (2,2), whose sum is 4. Ties in distance keep the lower index.
                if (Math.abs(b[0] - sx) + Math.abs(b[1] - sz) < 4) {
                    frei = false;
                    break;
                }
            }
            if (!frei) continue;

            double dx = sx + 0.5 - x, dz = sz + 0.5 - z;
            double d = dx * dx + dz * dz;
            if (d < best) {
                best = d;
                beste = i;
            }
        }
        // The result is -1 when the order is empty or every stelle is occupied.
        return beste;
    }

    /** Die Walze erscheint ein Stück vor der nächsten Stelle und fährt von dort heran. */
    private static void anruecken(ServerLevel level, Auftrag a, Lauf l) {
        int i = naechste(a, a.mitte().getX() + 0.5, a.mitte().getZ() + 0.5, List.of());
        if (i < 0) return;
        Wegpflege.Massnahme m = a.stelle(i);

        double dx = m.x() + 0.5 - a.mitte().getX(), dz = m.z() + 0.5 - a.mitte().getZ();
        // The max of 1 avoids dividing by a near-zero length when the stelle lies at the mitte.
        // Otherwise the roller starts ANFAHRT (16) blocks back along the line from mitte to
        // stelle.
        double len = Math.max(1, Math.sqrt(dx * dx + dz * dz));
        double x = m.x() + 0.5 - dx / len * ANFAHRT;
        double z = m.z() + 0.5 - dz / len * ANFAHRT;
        if (!level.isLoaded(BlockPos.containing(x, m.alt(), z))) {
            x = m.x() + 0.5;
            z = m.z() + 0.5;
        }
        // If neither point is loaded, nothing spawns. The caller retries at the next full second.
        if (!level.isLoaded(BlockPos.containing(x, m.alt(), z))) return;

        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
        FahrzeugEntity e = FahrzeugEntity.erstellen(level, Fahrzeugart.WALZE, a.mitte(), 0, x, y, z, heck(dx, dz));
        level.addFreshEntity(e);
        l.walze = e;

        if (!l.angesagt) {
            l.angesagt = true;
            Component text = Component.translatable(ANSAGE).withStyle(ChatFormatting.GOLD);
            // Nur an Spieler in der Nähe.
            for (ServerPlayer p : level.players()) {
                // closerThan compares squared block distance, so players up to 144 blocks away
                // hear the announcement, beyond the 96-block spectator radius. It is sent once per
                // Lauf, and again after a restart.
                if (p.blockPosition().closerThan(a.mitte(), 144.0)) p.sendSystemMessage(text);
            }
        }
    }

    /** Gierwinkel für die Fahrtrichtung (dx, dz). */
    static float heck(double dx, double dz) {
        // Returns 0 for travel towards -Z, 90 towards +X and ±180 towards +Z. abfahren inverts
        // this as (sin, -cos).
        return (float) Math.toDegrees(Math.atan2(dx, -dz));
    }

    /** Die Walze fährt zur nächsten Stelle, walzt dort ringsum und hält kurz. */
    private static Auftrag walzen(ServerLevel level, Auftrag a, Lauf l, long jetzt) {
        FahrzeugEntity walze = l.walze;
        if (jetzt < l.pauseBis) return a;

        if (l.ziel == null) {
            // With no worker excluded, the roller ignores its own position and target and only
            // avoids the workers' stellen.
            int i = naechste(a, walze.getX(), walze.getZ(), belegt(l, null));
            if (i < 0) return a;
            var m = a.stelle(i);
            l.ziel = new double[]{m.x() + 0.5, m.z() + 0.5};
        }

        // The target is kept until it is reached, even if a worker finished that stelle meanwhile.
        // The halt then repairs whatever else is in the radius.
        if (!fahren(level, walze, l.ziel)) return a;

        l.ziel = null;
        l.pauseBis = jetzt + 20; // eine Sekunde halten

        // Alle Stellen im Walzradius sind mit diesem Halt erledigt.
        List<Integer> fertig = new ArrayList<>();
        // Höchstens drei Staubwolken je Halt.
        int staub = 0;
        for (int i = 0; i < a.anzahl(); i++) {
            var m = a.stelle(i);
            double dx = m.x() + 0.5 - walze.getX(), dz = m.z() + 0.5 - walze.getZ();
            // The limit is 6.25 squared blocks. A centre offset of (2, 1.5) gives exactly 6.25 and
            // is included, while (2, 2) gives 8 and is skipped.
            if (dx * dx + dz * dz > WALZ_RADIUS * WALZ_RADIUS) continue;

            fertig.add(i);
            // Every stelle in the radius is removed even if ausfuehren fails. staub only counts
            // successful repairs, due to short-circuiting.
            if (Wegausbesserung.ausfuehren(level, m, a.stilArt()) && staub++ < 3) krumen(level, m);
        }
        return a.ohne(fertig);
    }

    private static void krumen(ServerLevel level, Wegpflege.Massnahme m) {
        BlockPos p = new BlockPos(m.x(),
                level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m.x(), m.z()) - 1, m.z());
        var s = level.getBlockState(p);
        if (!s.isAir()) level.levelEvent(2001, p, Block.getId(s));
    }

    /**
     * Ein Schritt geradeaus zum Ziel (ohne Kollision, ohne Pfadsuche), der Geländehöhe
     * darunter folgend.
     *
     * @return {@code true}, wenn angekommen.
     */
    private static boolean fahren(ServerLevel level, FahrzeugEntity walze, double[] ziel) {
        double dx = ziel[0] - walze.getX(), dz = ziel[1] - walze.getZ();
        double weg = Math.sqrt(dx * dx + dz * dz);
        // Movement always heads straight at the target. The yaw only turns visually, at most 4
        // degrees per tick.
        if (weg <= FAHRT_JE_TICK) return true;

        // Höchstens 4 Grad Drehung je Tick.
        float soll = heck(dx, dz);
        float diff = Mth.wrapDegrees(soll - walze.getYRot());
        float yaw = walze.getYRot() + Mth.clamp(diff, -4f, 4f);
        // Bei großer Abweichung vom Kurs nur langsam vorwärts.
        double schritt = Math.abs(diff) > 60f ? FAHRT_JE_TICK * 0.25D : FAHRT_JE_TICK;
        double x = walze.getX() + dx / weg * schritt;
        double z = walze.getZ() + dz / weg * schritt;
        double y = walze.getY();

        BlockPos spalte = BlockPos.containing(x, y, z);
        if (level.isLoaded(spalte)) {
            double boden = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ());
            // The height eases towards the surface by at most 0.25 per tick. In an unloaded column
            // it stays unchanged.
            y += Mth.clamp(boden - y, -0.25D, 0.25D);
        }
        walze.versetzen(x, y, z, yaw);
        // Arrival means the remaining distance is within one step. For example, 0.2 away minus
        // 0.12 leaves 0.08, which counts as arrived without landing exactly on the point.
        return weg - schritt <= FAHRT_JE_TICK;
    }

    // ---------------------------------------------------------------- Arbeiter

    /** Belegte Stellen eines Laufs: Walze und ihr Ziel (nur für Arbeiter) sowie die Stellen der anderen Arbeiter. */
    private static List<int[]> belegt(Lauf l, UUID ausser) {
        List<int[]> b = new ArrayList<>();
        if (l.walze != null && ausser != null) {
            b.add(new int[]{Mth.floor(l.walze.getX()), Mth.floor(l.walze.getZ())});
            if (l.ziel != null) b.add(new int[]{Mth.floor(l.ziel[0]), Mth.floor(l.ziel[1])});
        }
        for (UUID u : l.arbeiter) {
            Arbeiter st = ARBEITER_STAND.get(u);
            if (!u.equals(ausser) && st != null && st.stelle != null) b.add(st.stelle);
        }
        return b;
    }

    private static void arbeiterHolen(ServerLevel level, Lauf l) {
        // An unloaded worker also counts as gone here. Once its stand entry is removed, aufraeumen
        // discards it when it is loaded again.
        l.arbeiter.removeIf(u -> {
            Entity e = level.getEntity(u);
            boolean weg = e == null || e.isRemoved();
            if (weg) ARBEITER_STAND.remove(u);
            return weg;
        });

        FahrzeugEntity walze = l.walze;
        // Only missing workers are topped up to ARBEITER. n chooses the side, so a single
        // survivor's replacement always goes to the -90 side.
        for (int n = l.arbeiter.size(); n < ARBEITER; n++) {
            // Abwechselnd links und rechts neben der Walze.
            float yaw = walze.getYRot() + (n % 2 == 0 ? 90f : -90f);
            double x = walze.getX() - Mth.sin((float) Math.toRadians(yaw)) * 3.0F;
            double z = walze.getZ() + Mth.cos((float) Math.toRadians(yaw)) * 3.0F;
            BlockPos spalte = BlockPos.containing(x, walze.getY(), z);
            // If the spot is unloaded or the spawn fails, filling stops for this second.
            if (!level.isLoaded(spalte)) return;
            BlockPos pos = new BlockPos(spalte.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ()), spalte.getZ());

            Villager v = EntityTypes.VILLAGER.spawn(level, pos, EntitySpawnReason.EVENT);
            if (v == null) return;

            v.setBaby(false);
            v.setVillagerData(v.getVillagerData()
                    .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NITWIT)));
            v.setAttached(Fuhrpark.FIRMA, FIRMA);
            v.setCustomName(Component.translatable(NAME));
            v.addTag(TAG);
            // Ohne eigene KI, bewegt werden sie nur von hier aus.
            v.setNoAi(true);
            v.getNavigation().stop();
            v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SHOVEL));

            l.arbeiter.add(v.getUUID());
            ARBEITER_STAND.put(v.getUUID(), new Arbeiter());
        }
    }

    private static Auftrag schaufeln(ServerLevel level, Auftrag a, Lauf l, long jetzt) {
        for (UUID u : l.arbeiter) {
            if (!(level.getEntity(u) instanceof Villager v) || v.isRemoved()) continue;
            Arbeiter st = ARBEITER_STAND.computeIfAbsent(u, k -> new Arbeiter());
            if (jetzt < st.pauseBis) continue;

            // Freie Stelle suchen und hingehen.
            if (st.stelle == null) {
                int i = naechste(a, v.getX(), v.getZ(), belegt(l, u));
                if (i < 0) continue;
                var m = a.stelle(i);
                // The target is kept as x/z rather than as an index, because indices shift
                // whenever ohne removes a stelle, whether the roller or another worker removed it.
                st.stelle = new int[]{m.x(), m.z()};
            }
            if (!gehen(level, v, st.stelle[0] + 0.5, st.stelle[1] + 0.5)) continue;

            // Die Stelle ausbessern, falls sie noch offen ist - geschaufelt wird in jedem Fall.
            for (int i = 0; i < a.anzahl(); i++) {
                var m = a.stelle(i);
                if (m.x() != st.stelle[0] || m.z() != st.stelle[1]) continue;

                if (Wegausbesserung.ausfuehren(level, m, a.stilArt())) krumen(level, m);
                // a is reassigned so the next worker searches the shortened list. The loop breaks
                // at once because the remaining indices have just shifted.
                a = a.ohne(List.of(i));
                break;
            }

            v.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
            st.stelle = null;
            st.pauseBis = jetzt + SCHAUFEL_PAUSE;
        }
        return a;
    }

    /** Ein Schritt zu Fuss zur Stelle - dem Gelaende folgend, weder Pfadsuche noch Kollision. */
    private static boolean gehen(ServerLevel level, Villager v, double x, double z) {
        double dx = x - v.getX(), dz = z - v.getZ();
        double weg = Math.sqrt(dx * dx + dz * dz);
        // Within one block counts as arrived. Unlike the roller, the worker's height snaps
        // straight to the surface.
        if (weg <= 1) {
            v.setDeltaMovement(Vec3.ZERO);
            return true;
        }

        // Zu weit weg: direkt an die Stelle versetzen.
        double nx = weg > 24 ? x : v.getX() + dx / weg * GEHEN_JE_TICK;
        double nz = weg > 24 ? z : v.getZ() + dz / weg * GEHEN_JE_TICK;
        BlockPos spalte = BlockPos.containing(nx, v.getY(), nz);
        // Nicht geladen: stehen bleiben.
        if (!level.isLoaded(spalte)) return false;
        double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ());

        v.setPos(nx, y, nz);
        // Körper und Kopf in Gehrichtung drehen.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        v.setDeltaMovement(Vec3.ZERO);
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        v.setYHeadRot(yaw);
        // After a jump beyond 24 blocks this returns false, and the next tick reports arrival.
        return weg <= 1 + GEHEN_JE_TICK;
    }

    // ----------------------------------------------------------------- Abfahrt

    /** @return {@code true}, wenn das Auto wieder weg ist. */
    private static boolean abfahren(ServerLevel level, Auftrag a, Lauf l) {
        // Die Arbeiter werden entlassen.
        for (UUID u : l.arbeiter) {
            if (level.getEntity(u) instanceof Villager v) v.discard();
            ARBEITER_STAND.remove(u);
        }
        l.arbeiter.clear();

        FahrzeugEntity walze = l.walze;
        if (walze != null && !walze.isRemoved()) {
            if (l.abfahrt == null) {
                double vx = Mth.sin((float) Math.toRadians(walze.getYRot()));
                double vz = -Mth.cos((float) Math.toRadians(walze.getYRot()));
                // The exit point lies 24 blocks straight ahead in the current heading, and is
                // fixed once.
                l.abfahrt = new double[]{walze.getX() + vx * ANFAHRT * 1.5, walze.getZ() + vz * ANFAHRT * 1.5};
            }
            // Angekommen oder Ziel nicht geladen: die Walze verschwindet.
            boolean da = fahren(level, walze, l.abfahrt) || !level.isLoaded(BlockPos.containing(l.abfahrt[0], walze.getY(), l.abfahrt[1]));
            if (!da) return false;
            walze.discard();
        }

        LAEUFE.remove(a.mitte().asLong());
        return true;
    }

    private static void aufloesen(ServerLevel level, Auftrag a) {
        Lauf l = LAEUFE.remove(a.mitte().asLong());
        // Without a Lauf, no roller or worker of this run is known here.
        if (l == null) return;
        for (UUID u : l.arbeiter) {
            if (level.getEntity(u) instanceof Villager v) v.discard();
            ARBEITER_STAND.remove(u);
        }
        if (l.walze != null) l.walze.discard();
    }

    /** Von uns engagierte Arbeiter, die keiner mehr bezahlt (Auftrag abgegangen, Welt neu geladen): weg mit ihnen. */
    private static void aufraeumen(ServerLevel level) {
        // ARBEITER_STAND lives only in memory, so after a restart every tagged villager is
        // discarded here.
        for (Villager v : level.getEntities(EntityTypes.VILLAGER, e -> e.entityTags().contains(TAG))) {
            if (!ARBEITER_STAND.containsKey(v.getUUID())) v.discard();
        }
    }
}
