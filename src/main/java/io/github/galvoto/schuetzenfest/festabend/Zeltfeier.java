package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.bedienung.Stammtisch;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festaufbau.Baustelle;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.Grundriss;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.FestzeltPlan;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.GetraenkItem;
import io.github.galvoto.schuetzenfest.festplatz.NpcRausch;
import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln;
import io.github.galvoto.schuetzenfest.festplatz.SchluckRegeln;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.generation.Altkoenige;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.kirmes.Schausteller;
import io.github.galvoto.schuetzenfest.sitzen.SitzEntity;
import io.github.galvoto.schuetzenfest.sitzen.Sitzen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Die Feier im Festzelt. Dorfbewohner aus der Umgebung kommen zum Pult,
 setzen sich auf die Bänke oder stellen sich dazu, holen sich an der Zapfanlage
 ihr Getränk ({@link FestplatzItems#getraenk}), trinken es Schluck für Schluck
 ({@link SchluckRegeln}) und tanzen ab und zu in Gruppen auf dem Tanzboden
 oder ziehen in einer Polonaise durchs Zelt. */
public final class Zeltfeier {

    private Zeltfeier() {}

    enum Schritt { ANKOMMEN, FEIERN, HOLEN, TRINKEN, TANZEN, POLONAISE }

    static final class Zelt {
        final ServerLevel level;
        final BlockPos pult;
        final List<BlockPos> baenke = new ArrayList<>();
        /** Stehplätze: Tanzbodenfelder und freie Plätze neben Stehtischen (ersatzweise neben den Pulten). */
        final List<BlockPos> stehplaetze = new ArrayList<>();
        final List<BlockPos> zapfanlagen = new ArrayList<>();
        final List<BlockPos> tanzboden = new ArrayList<>();
        /** Polonaise: Wegpunkte rund um Bänke und Tanzboden, die die Kette der Reihe nach abläuft. */
        final List<BlockPos> rundweg = new ArrayList<>();
        /**
         * −1 means never scanned. Otherwise it holds the sekunde of the last scan.
         */
        long gesucht = -1;
        boolean aktiv;
        /** Liegt eine Kirmes nahe genug, dass Gäste dorthin abwandern können? */
        boolean kirmesNah;
        boolean polonaise;
        long polonaiseRunde;
        /** Die mittanzenden Gäste, von der Spitze nach hinten. */
        final List<Gast> kette = new ArrayList<>();
        /** Spieler, die sich hinten an die Kette gehängt haben. */
        final List<java.util.UUID> kettenSpieler = new ArrayList<>();
        /**
         * Index into rundweg of the point the leader is heading for.
         */
        int wegpunkt;
        long wegpunktSeit;
        /** Zuletzt besuchte Positionen der Spitze {x, z, y}, die neueste vorne. */
        final java.util.ArrayDeque<double[]> spur = new java.util.ArrayDeque<>();
        boolean testFest;
        /**
         * −1 means no dance round is running.
         */
        long tanzrundeBis = -1;
        /**
         * −1 means no next round has been scheduled yet.
         */
        long naechsteTanzrunde = -1;
        long tanzRunde;
        /**
         * immutable() so that a MutableBlockPos handed in cannot move the tent later.
         */
        Zelt(ServerLevel level, BlockPos pult) { this.level = level; this.pult = pult.immutable(); }
    }

    static final class Gast {
        final Villager v;
        final Zelt zelt;
        Schritt schritt = Schritt.ANKOMMEN;
        BlockPos ziel;
        boolean sitzplatz;
        /**
         * Both are counted in sekunde: seit is when the current step or place began, bis when it
         * ends.
         */
        long seit, bis;
        Getraenk sorte = Getraenk.PILS;
        boolean trichter;
        Gast(Villager v, Zelt zelt) { this.v = v; this.zelt = zelt; }
    }

    static final int EINZUG_RADIUS = 56;
    static final int ZELT_RADIUS = 48;
    static final int TANZ_SUCHE = 14;
    /** Höchstzahl der Gäste je Zelt. */
    static final int MAX_GAESTE = 96;
    static final int NEU_SUCHEN = 30;
    static final int FEIERN_MIN = 25, FEIERN_MAX = 70;
    /** Trinkdauer eines Getränks in Sekunden. */
    static final int TRINKEN = 4;
    /** Sekunden, nach denen ein Gast ein unerreichtes Ziel aufgibt. */
    static final int GEDULD = 40;
    /** Anteil der alkoholfreien Getränke. */
    static final double ALKOHOLFREI = 0.1;
    static final Getraenk[] LIMOS = {Getraenk.COLA, Getraenk.FANTA, Getraenk.SPRITE, Getraenk.MEZZO_MIX};
    /** Anteil Alt unter den Bieren, der Rest ist Pils. */
    static final double ALT_ANTEIL = 0.25;

    /** Anteil der Gäste, die bei der Polonaise mitmachen. */
    static final double POLONAISE_ANTEIL = 0.75;
    static final double TANZRUNDE_ANTEIL = 0.35;

    /**
     * Keyed like in tick(): pult position combined with the dimension.
     */
    private static final Map<Long, Zelt> ZELTE = new HashMap<>();
    private static final Map<UUID, Gast> GAESTE = new HashMap<>();
    private static long sekunde;

    public static boolean feiert(Villager v) {
        return GAESTE.containsKey(v.getUUID());
    }

    public static int gaeste() {
        return GAESTE.size();
    }

    /** Die Pulte, an denen gefeiert wird: die aus {@link Feiern#pulte} und auf der Oberwelt während des Festzelt-Abends das Pult jedes fertigen, nicht im Abbau befindlichen Festzelts. */
    static Set<BlockPos> feierndePulte(ServerLevel level) {
        // Copied into a new set, so adding festzelt pults does not touch what Feiern.pulte
        // returned and duplicates collapse.
        Set<BlockPos> pulte = new HashSet<>(Feiern.pulte(level));
        MinecraftServer server = level.getServer();
        // Festzelt pults are only added in the overworld.
        if (level != server.overworld()) return pulte;
        Festzustand z = Festablauf.lesen(server);
        if (z.status() != Festzustand.Status.LAEUFT || z.phase() != FestPhase.FESTZELT_ABEND) return pulte;
        for (Baustelle b : Festaufbau.baustellen(server)) {
            Grundriss.Bauwerk zelt = Grundriss.festzelt(b.layout()).orElse(null);
            if (!b.fertig() || b.abbau() || zelt == null) continue;
            BlockPos p = Festaufbau.teilPos(b, zelt, FestzeltPlan.pult(Grundriss.zeltMasse(b.layout())));
            // An unloaded or replaced pult block is not counted.
            if (level.isLoaded(p) && level.getBlockState(p).getBlock() instanceof DjPultBlock) pulte.add(p);
        }
        return pulte;
    }

    /** Sucht Bänke, Zapfanlagen, Tanzboden und Stehplätze im Umkreis des Pults und legt danach den Rundweg fest. */
    static void suchen(Zelt z) {
        z.kirmesNah = Kirmesbummel.kirmesNah(z.level, z.pult);
        z.baenke.clear();
        z.stehplaetze.clear();
        z.zapfanlagen.clear();
        z.tanzboden.clear();
        List<BlockPos> pulte = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The scan covers 97 × 97 × 5 = 47,045 positions around the pult. It is repeated at most
        // every NEU_SUCHEN seconds.
        for (int dx = -ZELT_RADIUS; dx <= ZELT_RADIUS; dx++) {
            for (int dz = -ZELT_RADIUS; dz <= ZELT_RADIUS; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    p.set(z.pult.getX() + dx, z.pult.getY() + dy, z.pult.getZ() + dz);
                    if (!z.level.isLoaded(p)) continue;
                    BlockState s = z.level.getBlockState(p);
                    if (s.is(FestplatzBloecke.BIERBANK)) z.baenke.add(p.immutable());
                    else if (s.is(FestplatzBloecke.ZAPFANLAGE)) z.zapfanlagen.add(p.immutable());
                    else if (s.is(FestschmuckBloecke.TANZBODEN)) {
                        if (frei(z.level, p)) {
                            z.stehplaetze.add(p.immutable());
                            // The same position goes into both lists, so a tanzboden field can be
                            // a standing place as well as a dance spot.
                            z.tanzboden.add(p.immutable()); // freies Tanzbodenfeld zählt auch als Stehplatz
                        }
                    }
                    else if (s.is(FestplatzBloecke.STEHTISCH)) {
                        standNeben(z, p); // Stehplätze rund um den Stehtisch
                    } else if (s.getBlock() instanceof DjPultBlock) {
                        pulte.add(p.immutable());
                    }
                }
            }
        }
        // Weder Tanzboden noch Stehtisch gefunden: dann steht man neben den Pulten.
        if (z.stehplaetze.isEmpty()) for (BlockPos pult : pulte) standNeben(z, pult);
        rundwegSuchen(z);
        if (z.wegpunkt >= z.rundweg.size()) z.wegpunkt = 0;
    }

    /** Der Rundweg um Bänke und Tanzboden: ein Umlauf knapp außerhalb ihrer Fläche, jeder Punkt auf den nächsten begehbaren Platz gezogen. */
    static void rundwegSuchen(Zelt z) {
        z.rundweg.clear();
        List<BlockPos> flaeche = new ArrayList<>(z.baenke);
        flaeche.addAll(z.tanzboden);
        if (flaeche.isEmpty()) return; // ohne Bänke und Tanzboden gibt's nichts zu umlaufen
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos b : flaeche) {
            minX = Math.min(minX, b.getX()); minZ = Math.min(minZ, b.getZ());
            maxX = Math.max(maxX, b.getX()); maxZ = Math.max(maxZ, b.getZ());
        }
        // Höhe des Rundwegs: die des Tanzbodens, sonst die der Bänke.
        int y = (z.tanzboden.isEmpty() ? z.baenke : z.tanzboden).get(0).getY();
        double mx = (minX + maxX) / 2.0, mz = (minZ + maxZ) / 2.0;
        // The rectangle around benches and tanzboden is widened by one block on each side.
        for (int[] punkt : TanzRegeln.rundweg(minX - 1, minZ - 1, maxX + 1, maxZ + 1)) {
            BlockPos p = stehplatzNahe(z.level, punkt[0], y, punkt[1], mx, mz);
            // Points with no standable place are skipped. Only directly repeated points are
            // merged, so a position can still appear twice in the list.
            if (p != null && (z.rundweg.isEmpty() || !z.rundweg.getLast().equals(p))) z.rundweg.add(p);
        }
    }

    /** Geht bis zu vier Blöcke vom Punkt in Richtung Mitte und nimmt den ersten Platz, auf dem man stehen kann (auch einen Block höher oder tiefer). */
    private static BlockPos stehplatzNahe(ServerLevel level, int x, int y, int z, double mx, double mz) {
        for (int schritt = 0; schritt <= 4; schritt++) {
            // Step towards the centre, never past it. The cast truncates, so with x = 10 and mx =
            // 7.5 the distance counts as 2, and steps 0 to 4 give px = 10, 9, 8, 8, 8.
            int px = x + (int) Math.signum(mx - x) * Math.min(schritt, (int) Math.abs(mx - x));
            int pz = z + (int) Math.signum(mz - z) * Math.min(schritt, (int) Math.abs(mz - z));
            // Same height first, then one block up, then one down. The first standable height
            // wins.
            for (int dy : new int[]{0, 1, -1}) {
                BlockPos p = new BlockPos(px, y + dy, pz);
                if (level.isLoaded(p) && stehbar(level, p)) return p;
            }
        }
        return null;
    }

    private static boolean stehbar(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // The position itself may be air or tanzboden, with air above it and something solid
        // below.
        return (s.isAir() || s.is(FestschmuckBloecke.TANZBODEN)) && level.getBlockState(p.above()).isAir()
                && !level.getBlockState(p.below()).isAir();
    }

    /** Stehplätze an den vier Seiten von {@code p}: Luft mit Kopffreiheit und festem Boden darunter. */
    private static void standNeben(Zelt z, BlockPos p) {
        for (Direction r : Direction.Plane.HORIZONTAL) {
            BlockPos n = p.relative(r);
            // The neighbour must be air with two more air blocks above it (frei), and something
            // solid below.
            if (z.level.getBlockState(n).isAir() && frei(z.level, n)
                    && !z.level.getBlockState(n.below()).isAir()) z.stehplaetze.add(n.immutable());
        }
    }

    /** Zwei Blöcke Luft über {@code p}, genug Platz für einen Dorfbewohner. */
    private static boolean frei(ServerLevel level, BlockPos p) {
        return level.getBlockState(p.above()).isAir() && level.getBlockState(p.above(2)).isAir();
    }

    /** Die freien Tanzbodenfelder nah ums Pult. */
    public static List<BlockPos> tanzflaeche(ServerLevel level, BlockPos pult) {
        List<BlockPos> felder = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -TANZ_SUCHE; dx <= TANZ_SUCHE; dx++) {
            for (int dz = -TANZ_SUCHE; dz <= TANZ_SUCHE; dz++) {
                // Only at pult height or up to three blocks below. The area searched is 29 × 29
                // blocks.
                for (int dy = -3; dy <= 0; dy++) {
                    p.set(pult.getX() + dx, pult.getY() + dy, pult.getZ() + dz);
                    if (level.isLoaded(p) && level.getBlockState(p).is(FestschmuckBloecke.TANZBODEN)
                            && frei(level, p)) {
                        felder.add(p.immutable());
                    }
                }
            }
        }
        return felder;
    }

    private static void tick(MinecraftServer server) {
        sekunde += 1;
        Set<Long> gesehen = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (BlockPos pult : feierndePulte(level)) {
                // The key mixes the pult position with the dimension hash shifted left by one, so
                // equal coordinates in different dimensions get different keys. polonaiseSofort,
                // polonaiseDauerhaft, polonaiseLage, tanzrundeSofort, vergessen, sofortEinladen
                // and gaesteAm rebuild this formula; changing it here alone would leave them
                // finding no Zelt.
                long schluessel = pult.asLong() ^ ((long) level.dimension().hashCode() << 1);
                gesehen.add(schluessel);
                Zelt z = ZELTE.computeIfAbsent(schluessel, k -> new Zelt(level, pult));
                z.aktiv = true;
                // Scanning, and with it inviting, happens at most once every NEU_SUCHEN = 30
                // seconds per tent.
                if (z.gesucht >= 0 && sekunde - z.gesucht < NEU_SUCHEN) continue;
                suchen(z);
                z.gesucht = sekunde;
                einladen(z);
            }
        }
        // Zelte, deren Pult nicht mehr feiert, werden aufgelöst; Testzelte bleiben.
        ZELTE.entrySet().removeIf(e -> {
            if (gesehen.contains(e.getKey()) || e.getValue().testFest) return false;
            e.getValue().aktiv = false;
            polonaiseEnde(e.getValue());
            return true;
        });
        for (Zelt z : ZELTE.values()) tanzen(z);
        Iterator<Gast> it = GAESTE.values().iterator();
        while (it.hasNext()) {
            Gast g = it.next();
            // A guest leaves when the tent has been dissolved or the villager may no longer
            // celebrate.
            if (!g.zelt.aktiv || !darfFeiern(g.v)) {
                gehen(g);
                it.remove();
                continue;
            }
            if (zurKirmes(g)) { // der Gast zieht weiter zur Kirmes
                gehen(g);
                it.remove();
                continue;
            }
            steuern(g);
        }
    }

    /** Nur erwachsene, wache Dorfbewohner mit KI, die nicht im Dienst, im Hotel oder beim Aufbau sind und höchstens auf einem Sitz reiten. */
    static boolean darfFeiern(Villager v) {
        return v.isAlive() && !v.isRemoved()
                && !v.isBaby() && !v.isSleeping() && !v.isNoAi() && !Dienst.imDienst(v)
                && !Festbesuch.imHotel(v) && !Festaufbau.hilft(v)
                && (!v.isPassenger() || v.getVehicle() instanceof SitzEntity);
    }

    /** Zieht es den Gast zur nahen Kirmes? Nur beim Ankommen oder Feiern, nicht in Testzelten. */
    static boolean zurKirmes(Gast g) {
        return g.zelt.kirmesNah && !g.zelt.testFest
                && (g.schritt == Schritt.ANKOMMEN || g.schritt == Schritt.FEIERN)
                && Kirmesbummel.aufDerKirmes(g.v);
    }

    /** Schausteller und Kirmesbummler werden bei nahen Kirmessen nicht ins Zelt eingeladen. */
    static boolean bleibtDraussen(Zelt z, Villager v) {
        return z.kirmesNah && (Schausteller.ist(v) || Kirmesbummel.aufDerKirmes(v));
    }

    static void einladen(Zelt z) {
        long imZelt = GAESTE.values().stream().filter(gast -> gast.zelt == z).count();
        // && binds tighter than ||. No one is invited once the tent holds MAX_GAESTE, or when it
        // has neither benches nor standing places.
        if (imZelt >= MAX_GAESTE || z.baenke.isEmpty() && z.stehplaetze.isEmpty()) return;
        // The search box reaches EINZUG_RADIUS = 56 blocks horizontally and 16 vertically from the
        // pult block.
        AABB umkreis = new AABB(z.pult).inflate(EINZUG_RADIUS, 16, EINZUG_RADIUS);
        List<Villager> neue = z.level.getEntitiesOfClass(Villager.class, umkreis,
                x -> !GAESTE.containsKey(x.getUUID()) && darfFeiern(x) && !bleibtDraussen(z, x));
        for (Villager v : neue) {
            // The post-increment checks the count before adding this guest, so at most MAX_GAESTE
            // = 96 guests are taken across existing and new ones.
            if (imZelt++ >= MAX_GAESTE) break;
            Gast g = new Gast(v, z);
            platzWaehlen(g);
            GAESTE.put(v.getUUID(), g);
        }
    }

    private static void platzWaehlen(Gast g) {
        Zelt z = g.zelt;
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // Bänke, die weder besetzt noch als Stammtisch reserviert sind.
        List<BlockPos> frei = z.baenke.stream()
                .filter(b -> !Sitzen.besetzt(z.level, b) && !Stammtisch.reserviert(z.level, b))
                .toList();
        // The free benches are narrowed to what Altkoenige.ehrenbaenke returns. If that is empty,
        // the Altkönig stands.
        if (!frei.isEmpty() && Generation.altkoenig(g.v)) // Altkönige bekommen die Ehrenbänke
            frei = Altkoenige.ehrenbaenke(frei, z.pult);
        // Meistens eine Bank; Altkönige und Zelte ohne Stehplätze immer, wenn eine frei ist.
        boolean sitzen = !frei.isEmpty()
                && (z.stehplaetze.isEmpty() || zufall.nextDouble() < 0.7 || Generation.altkoenig(g.v));
        g.sitzplatz = sitzen;
        g.ziel = sitzen
                ? frei.get(zufall.nextInt(frei.size()))
                : z.stehplaetze.isEmpty() ? g.v.blockPosition()
                : z.stehplaetze.get(zufall.nextInt(z.stehplaetze.size()));
        g.schritt = Schritt.ANKOMMEN;
        g.seit = sekunde;
    }

    static void steuern(Gast g) {
        Villager v = g.v;
        ServerLevel level = g.zelt.level;
        switch (g.schritt) {
            case ANKOMMEN -> {
                // Die Zielbank ist verschwunden: anderen Platz suchen.
                if (g.sitzplatz && !level.getBlockState(g.ziel).is(FestplatzBloecke.BIERBANK)) {
                    platzWaehlen(g);
                    return;
                }
                // Arrival radius: 1.6 blocks for a bench, 1.2 for a standing place, both
                // horizontal.
                if (abstand(v, g.ziel) <= (g.sitzplatz ? 1.6 : 1.2)) {
                    // Someone else may have taken the bench meanwhile. In that case a new place is
                    // chosen.
                    if (g.sitzplatz && !Sitzen.hinsetzen(level, g.ziel, v)) { // Platz schon belegt
                        platzWaehlen(g);
                        return;
                    }
                    g.schritt = Schritt.FEIERN;
                    g.seit = sekunde;
                    g.bis = sekunde + ThreadLocalRandom.current().nextInt(FEIERN_MIN, FEIERN_MAX + 1);
                } else if (sekunde - g.seit > GEDULD) {
                    platzWaehlen(g); // zugestellt – dann eben woanders
                } else {
                    hinGehen(v, g.ziel);
                }
            }
            case FEIERN -> {
                feiern(g, level);
                // A guest still seated is served in place and never leaves the bench. The tap is
                // only used by those standing.
                if (sekunde >= g.bis && g.sitzplatz && v.isPassenger() && NpcRausch.trinktNoch(v)) {
                    einschenken(g, level, v.blockPosition()); // wer sitzt, bekommt am Platz eingeschenkt
                } else if (sekunde >= g.bis && !g.zelt.zapfanlagen.isEmpty() && NpcRausch.trinktNoch(v)) {
                    v.stopRiding(); // zur nächsten Zapfanlage
                    List<BlockPos> zapf = g.zelt.zapfanlagen;
                    // Nearest tap by squared distance. orElse is never reached, since the list was
                    // checked for being non-empty.
                    g.ziel = zapf.stream().min((a, b) -> Double.compare(a.distSqr(v.blockPosition()),
                            b.distSqr(v.blockPosition()))).orElse(zapf.get(0));
                    g.schritt = Schritt.HOLEN;
                    g.seit = sekunde;
                } else if (sekunde >= g.bis) {
                    // Nothing to drink, whether the tap is missing or NpcRausch says no: try again
                    // after FEIERN_MAX = 70 s.
                    g.bis = sekunde + FEIERN_MAX; // nichts zu trinken: später noch einmal versuchen
                }
            }
            case HOLEN -> {
                // The patience here counts from entering HOLEN.
                if (!level.getBlockState(g.ziel).is(FestplatzBloecke.ZAPFANLAGE) || sekunde - g.seit > GEDULD) {
                    platzWaehlen(g); // Anlage weg oder nicht erreicht
                } else if (abstand(v, g.ziel) <= 2.6) {
                    einschenken(g, level, g.ziel);
                } else {
                    hinGehen(v, vorDerTheke(level, g.ziel, v));
                }
            }
            case TRINKEN -> {
                v.getLookControl().setLookAt(v.getX(), v.getEyeY() + 1.0, v.getZ() + 0.1); // Kopf in den Nacken
                // While time remains, each second may take one sip off the glass.
                if (sekunde < g.bis) {
                    schluck(g);
                } else {
                    ausgetrunken(g, level);
                    if (g.sitzplatz && v.isPassenger()) { // sitzt noch: weiterfeiern
                        g.schritt = Schritt.FEIERN;
                        g.seit = sekunde;
                        g.bis = sekunde + ThreadLocalRandom.current().nextInt(FEIERN_MIN, FEIERN_MAX + 1);
                    } else {
                        platzWaehlen(g);
                    }
                }
            }
            case TANZEN -> {
                if (!level.getBlockState(g.ziel).is(FestschmuckBloecke.TANZBODEN)) {
                    platzWaehlen(g);
                    return;
                }
                if (abstand(v, g.ziel) > 1.2) {
                    if (sekunde - g.seit > GEDULD) platzWaehlen(g); else hinGehen(v, g.ziel);
                } else {
                    tanzschritt(v);
                }
            }
            case POLONAISE -> { } // die Kette wird in polonaiseFuehren() bewegt
        }
    }

    /** Schenkt ein: meist Pils oder Alt, manchmal eine Limo; bei alkoholischen Getränken gelegentlich ein Biertrichter. */
    private static void einschenken(Gast g, ServerLevel level, BlockPos wo) {
        Villager v = g.v;
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // About 10 % limo. Of the remaining 90 %, a quarter is Alt and the rest Pils: 22.5 % Alt
        // and 67.5 % Pils overall.
        if (zufall.nextDouble() < ALKOHOLFREI) g.sorte = LIMOS[zufall.nextInt(LIMOS.length)];
        else g.sorte = zufall.nextDouble() < ALT_ANTEIL ? Getraenk.ALT : Getraenk.PILS;
        // Biertrichter nur bei alkoholischen Getränken.
        g.trichter = g.sorte.alkoholisch() && zufall.nextDouble() < 0.15;
        // The drink replaces whatever the villager held in the main hand.
        v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(handItem(g)));
        v.getNavigation().stop();
        level.playSound(null, wo, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.6f, 1.0f);
        g.schritt = Schritt.TRINKEN;
        // The drink lasts TRINKEN = 4 seconds. seit is left unchanged.
        g.bis = sekunde + TRINKEN;
    }

    /** Der dem Dorfbewohner nächste freie Stehplatz ein bis zwei Blöcke vor der Zapfanlage, auf ihrer Höhe oder einen tiefer. */
    static BlockPos vorDerTheke(ServerLevel level, BlockPos zapf, Villager v) {
        // If no spot qualifies, the tap's own position is returned as the walk target.
        BlockPos best = zapf;
        double bestAbstand = Double.MAX_VALUE;
        // dy = −1 and −2 give above(0) and above(−1): the standing place is level with the tap or
        // one block lower, one or two blocks away on each of the four sides.
        for (int dy = -1; dy >= -2; dy--) {
            for (Direction r : Direction.Plane.HORIZONTAL) {
                for (int weit = 1; weit <= 2; weit++) {
                    BlockPos n = zapf.relative(r, weit).above(dy + 1);
                    if (level.getBlockState(n).isAir() && level.getBlockState(n.above()).isAir()
                            && !level.getBlockState(n.below()).isAir()) {
                        double d = n.distSqr(v.blockPosition());
                        if (d < bestAbstand) { bestAbstand = d; best = n; }
                    }
                }
            }
        }
        return best;
    }

    private static Item handItem(Gast g) {
        return g.trichter ? FestplatzItems.BIERTRICHTER : FestplatzItems.getraenk(g.sorte);
    }

    /** Leert das Glas nach dem Rhythmus aus {@link SchluckRegeln} Schluck für Schluck. */
    static void schluck(Gast g) {
        Villager v = g.v;
        ItemStack glas = v.getMainHandItem();
        // The funnel shows no level, and a glass that is no longer in hand is not refilled.
        if (g.trichter || !glas.is(handItem(g))) return; // Trichter (oder das Glas ist weg)
        // g.bis − sekunde counts down from 4 to 1 while drinking. SchluckRegeln derives the
        // remaining sips from it.
        int rest = SchluckRegeln.restNachZeit(g.sorte.schlucke(), g.bis - sekunde, TRINKEN);
        if (rest != GetraenkItem.rest(glas)) v.setItemSlot(EquipmentSlot.MAINHAND, GetraenkItem.mitRest(glas, rest));
    }

    /** Getränk ausgetrunken: Glas weg, Schluckgeräusch, und das Getränk wird dem Rausch angerechnet, beim Trichter mehrfach. */
    static void ausgetrunken(Gast g, ServerLevel level) {
        Villager v = g.v;
        // A drink that left the hand counts for nothing: no sound, and no credit towards the
        // Rausch.
        if (!v.getMainHandItem().is(handItem(g))) return;
        v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        level.playSound(null, v.blockPosition(), SoundEvents.WANDERING_TRADER_DRINK_MILK, SoundSource.NEUTRAL,
                0.8f, 1.1f);
        // Ein Trichter zählt mehrere Gläser, je nachdem, wie viel der Gast schon getrunken hat.
        int biere = g.trichter
                ? RauschRegeln.trichterGlaeser(3, NpcRausch.rausch(v).biere(), RauschRegeln.TRINKT_BIS) : 1;
        for (int i = 0; i < biere; i++) NpcRausch.ausgetrunken(v, g.sorte);
        if (g.trichter) {
            level.playSound(null, v.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.NEUTRAL, 1.0f, 0.7f);
        }
        // The funnel is reset, so the next drink starts without one unless einschenken draws it
        // again.
        g.trichter = false;
    }

    private static void feiern(Gast g, ServerLevel level) {
        Villager v = g.v;
        if (g.sitzplatz) {
            // Sitzend wiegt man den Kopf im Takt hin und her.
            float neigung = (sekunde % 2 == 0) ? 25 : -25;
            v.setYHeadRot(v.getYRot() + neigung);
        } else {
            v.getLookControl().setLookAt(Vec3.atCenterOf(g.zelt.pult)); // alle gucken zum Pult
            // Standing guests jump with a one-in-three chance each second.
            if (v.onGround() && ThreadLocalRandom.current().nextInt(3) == 0) v.getJumpControl().jump();
        }
    }

    static void gehen(Gast g) {
        Villager v = g.v;
        if (v.getVehicle() instanceof SitzEntity) v.stopRiding();
        // Only the drink or funnel this code handed out is taken away.
        if (v.getMainHandItem().is(handItem(g))) v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    private static double abstand(Villager v, BlockPos p) {
        // Horizontal distance to the block centre only. Height is ignored, so a villager one floor
        // above or below the target also counts as arrived.
        double dx = v.getX() - (p.getX() + 0.5);
        double dz = v.getZ() - (p.getZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static void hinGehen(Villager v, BlockPos ziel) {
        // Walk speed 0.6, counting as reached within one block.
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, 0.6f, 1));
    }

    /** Hält alle Gäste in der IDLE-Aktivität, damit ihr Brain sie nicht in andere Tagesabläufe schickt. */
    private static void wachHalten() {
        for (Gast g : GAESTE.values()) {
            Brain<Villager> brain = g.v.getBrain();
            // This runs every tick for all guests, whatever their step.
            if (!brain.isActive(Activity.IDLE)) brain.setActiveActivityIfPossible(Activity.IDLE);
        }
    }

    /** Tanzrunden: immer mal wieder stehen ein paar Gäste auf und tanzen; spielt die Band ein Polonaise-Lied, gibt es stattdessen eine Polonaise. */
    static void tanzen(Zelt z) {
        boolean polo = (z.testFest && z.polonaise)
                || (FestabendConfig.aktuell().polonaise() && !z.rundweg.isEmpty()
                    && Feiern.bandLiedAm(z.level, z.pult)
                        .map(lied -> TanzRegeln.polonaiseLied(lied.name())).orElse(false));
        // The dance round must end first: platzWaehlen puts its dancers back to ANKOMMEN, which
        // frei(Gast) accepts, so they can join the chain in the same call.
        if (polo && !z.polonaise) { tanzrundeEnde(z); polonaiseStarten(z); }
        else if (!polo && z.polonaise) polonaiseEnde(z); // das Lied ist vorbei

        if (z.polonaise) {
            // This runs every second while the polonaise lasts. Guests who become free later, for
            // instance after drinking, are appended at the back.
            polonaiseAuffuellen(z, POLONAISE_ANTEIL);
            return; // während der Polonaise keine Tanzrunden
        }
        if (z.tanzboden.isEmpty()) return;
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // The first round starts 60 to 150 s after the tent is first handled.
        if (z.naechsteTanzrunde < 0) z.naechsteTanzrunde = sekunde + zufall.nextInt(60, 151);
        if (z.tanzrundeBis >= 0 && sekunde >= z.tanzrundeBis) tanzrundeEnde(z);
        else if (z.tanzrundeBis < 0 && sekunde >= z.naechsteTanzrunde) tanzrundeStarten(z, TANZRUNDE_ANTEIL);
    }

    /** Wer mitmacht, entscheidet {@link TanzRegeln#machtMit} aus Gast und Runde. */
    static void tanzrundeStarten(Zelt z, double anteil) {
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        z.tanzRunde = sekunde;
        // A round lasts 40 to 80 s.
        z.tanzrundeBis = sekunde + zufall.nextInt(40, 81);
        for (Gast g : GAESTE.values()) {
            if (g.zelt == z && frei(g)
                    && TanzRegeln.machtMit(g.v.getUUID().getLeastSignificantBits(), z.tanzRunde, anteil)) {
                aufstehen(g);
                g.schritt = Schritt.TANZEN;
                g.ziel = z.tanzboden.get(zufall.nextInt(z.tanzboden.size()));
                g.seit = sekunde;
            }
        }
    }

    private static void tanzrundeEnde(Zelt z) {
        // A new gap of 120 to 300 s is only drawn if a round was actually running. When called
        // from polonaiseStarten with no round, naechsteTanzrunde stays as it was.
        if (z.tanzrundeBis >= 0) z.naechsteTanzrunde = sekunde + ThreadLocalRandom.current().nextInt(120, 301);
        z.tanzrundeBis = -1;
        for (Gast g : GAESTE.values()) {
            if (g.zelt == z && g.schritt == Schritt.TANZEN) platzWaehlen(g);
        }
    }

    /** Kann der Gast zum Tanzen aufstehen? Nicht, solange er Getränke holt, trinkt oder in der Polonaise ist. */
    private static boolean frei(Gast g) {
        return g.schritt == Schritt.ANKOMMEN || g.schritt == Schritt.FEIERN || g.schritt == Schritt.TANZEN;
    }

    private static void aufstehen(Gast g) {
        if (g.v.getVehicle() instanceof SitzEntity) g.v.stopRiding();
        g.sitzplatz = false;
    }

    /** Jeder tanzt seinen eigenen Takt ({@link TanzRegeln#schritt}). */
    private static void tanzschritt(Villager v) {
        TanzRegeln.Schritt s = TanzRegeln.schritt(sekunde, v.getUUID().getLeastSignificantBits());
        double rad = Math.toRadians(s.richtung());
        // The direction is in degrees. The look point lies 3 blocks away: 0° looks towards +z, 90°
        // towards −x.
        v.getLookControl().setLookAt(v.getX() - Math.sin(rad) * 3, v.getEyeY(), v.getZ() + Math.cos(rad) * 3);
        if (s.huepfen() && v.onGround()) v.getJumpControl().jump();
    }

    // ===================================================================
    //  Polonaise: Start, Kettenzug, mitgezogene Spieler
    // ===================================================================

    public static final String POLONAISE_LIED_MELDUNG = "meldung.schuetzenfest.polonaise.lied";

    private static void polonaiseStarten(Zelt z) {
        z.polonaise = true;
        z.polonaiseRunde = sekunde;
        z.kette.clear();
        z.kettenSpieler.clear();
        z.spur.clear();
        // The start is the middle entry of the tanzboden list in scan order, or the pult when
        // there is no tanzboden.
        BlockPos start = z.tanzboden.isEmpty() ? z.pult : z.tanzboden.get(z.tanzboden.size() / 2);
        z.wegpunkt = 0;
        // The leader sets off from the rundweg point nearest that start.
        for (int i = 1; i < z.rundweg.size(); i++) {
            if (z.rundweg.get(i).distSqr(start) < z.rundweg.get(z.wegpunkt).distSqr(start)) z.wegpunkt = i;
        }
        z.wegpunktSeit = sekunde;
        // The song name in the message is the first polonaise song in BandRegeln.LIEDER, or an
        // empty key if there is none.
        Component meldung = Component.translatable(POLONAISE_LIED_MELDUNG,
                Component.translatable(BandRegeln.LIEDER.stream()
                        .filter(l -> TanzRegeln.polonaiseLied(l.name())).findFirst()
                        .map(BandRegeln.Lied::sprachSchluessel).orElse("")))
                .withStyle(ChatFormatting.LIGHT_PURPLE);
        for (var p : z.level.players()) if (imZelt(z, p)) p.sendSystemMessage(meldung);
    }

    private static boolean imZelt(Zelt z, Entity e) {
        // A sphere of 48 blocks around the pult centre.
        return e.distanceToSqr(Vec3.atCenterOf(z.pult)) <= ZELT_RADIUS * ZELT_RADIUS;
    }

    /** Hängt die freien Gäste, die laut {@link TanzRegeln#machtMit} mitmachen, hinten an die Kette, jeweils den nächsten zum bisherigen Ende zuerst. */
    static void polonaiseAuffuellen(Zelt z, double anteil) {
        // Without a rundweg the chain gathers at the pult.
        BlockPos start = z.rundweg.isEmpty() ? z.pult : z.rundweg.get(z.wegpunkt);
        List<Gast> neu = new ArrayList<>();
        for (Gast g : GAESTE.values()) {
            if (g.zelt == z && frei(g) && TanzRegeln.machtMit(g.v.getUUID().getLeastSignificantBits(), z.polonaiseRunde, anteil)) neu.add(g);
        }
        // The chain is built greedily, each newcomer being the free guest closest to the current
        // tail.
        Vec3 vorne = z.kette.isEmpty() ? Vec3.atCenterOf(start) : z.kette.getLast().v.position();
        while (!neu.isEmpty()) {
            Gast naechster = neu.getFirst();
            for (Gast g : neu) if (g.v.distanceToSqr(vorne) < naechster.v.distanceToSqr(vorne)) naechster = g;
            neu.remove(naechster);
            aufstehen(naechster);
            naechster.schritt = Schritt.POLONAISE;
            naechster.seit = sekunde;
            z.kette.add(naechster);
            vorne = naechster.v.position();
        }
    }

    /** Führt jede laufende Polonaise einen Tick weiter. */
    private static void polonaiseTicken() {
        for (Zelt z : ZELTE.values()) if (z.polonaise) polonaiseFuehren(z);
    }

    /** Die Spur für den Kettenzug, der erste Punkt durch die aktuelle Position der Spitze ersetzt. */
    private static List<double[]> spurPunkte(Zelt z) {
        List<double[]> punkte = new ArrayList<>(z.spur);
        if (!punkte.isEmpty() && !z.kette.isEmpty()) {
            Villager spitze = z.kette.getFirst().v;
            punkte.set(0, new double[]{spitze.getX(), spitze.getZ(), spitze.getY()});
        }
        return punkte;
    }

    private static void polonaiseFuehren(Zelt z) {
        // Wer nicht mehr Gast, nicht mehr in der Polonaise oder tot ist, fällt aus der Kette.
        z.kette.removeIf(g -> GAESTE.get(g.v.getUUID()) != g || g.schritt != Schritt.POLONAISE || !g.v.isAlive());
        if (z.kette.isEmpty() || z.rundweg.isEmpty()) return;
        Villager spitze = z.kette.getFirst().v;

        BlockPos ziel = z.rundweg.get(z.wegpunkt);
        // Waypoint reached (within 1.5 blocks horizontally), or the leader has spent more than 12
        // s on it. Either way the leader moves on, wrapping round at the end of the rundweg.
        if (abstand(spitze, ziel) <= 1.5 || sekunde - z.wegpunktSeit > 12) { // da – oder festgefahren: weiter
            z.wegpunkt = (z.wegpunkt + 1) % z.rundweg.size();
            z.wegpunktSeit = sekunde;
            ziel = z.rundweg.get(z.wegpunkt);
        }
        // Die Spitze läuft den Rundweg ab; ein laufender Weg zum selben Ziel wird nicht neu gesetzt.
        Brain<Villager> hirn = spitze.getBrain();
        BlockPos wohin = ziel;
        boolean schonUnterwegs = hirn.getMemory(MemoryModuleType.WALK_TARGET)
                .map(w -> w.getTarget().currentBlockPosition().equals(wohin)).orElse(false);
        // The leader walks more slowly than catching-up followers (0.5 against 0.9) and must reach
        // the waypoint exactly.
        if (!schonUnterwegs) hirn.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, 0.5f, 0));

        // Spur nur weiterschreiben, wenn die Spitze sich bewegt hat — stehende Tänzer erzeugen keine Punkte.
        double[] neu = {spitze.getX(), spitze.getZ(), spitze.getY()};
        double[] zuletzt = z.spur.peekFirst();
        // A new point is recorded only after 0.3 blocks of horizontal movement. The spur is then
        // trimmed to the length KettenRegeln.spurPunkte allows for villagers plus attached
        // players.
        if (zuletzt == null || Math.hypot(neu[0] - zuletzt[0], neu[1] - zuletzt[1]) >= 0.3) {
            z.spur.addFirst(neu);
            while (z.spur.size() > KettenRegeln.spurPunkte(z.kette.size() + z.kettenSpieler.size())) z.spur.removeLast();
        }
        List<double[]> punkte = spurPunkte(z);
        double laenge = KettenRegeln.spurLaenge(punkte);
        for (int i = 1; i < z.kette.size(); i++) {
            Gast g = z.kette.get(i);
            Villager v = g.v;
            Villager vorne = z.kette.get(i - 1).v;
            // Die Spur reicht noch nicht bis zu diesem Platz: stehen bleiben und zur Spitze schauen.
            if (i * 1.2 > laenge + 2.5) {
                g.seit = sekunde;
                v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                v.getBrain().eraseMemory(MemoryModuleType.PATH);
                v.getNavigation().stop();
                v.getLookControl().setLookAt(spitze);
                continue;
            }
            double[] platz = KettenRegeln.punktHinter(punkte, i * 1.2);
            double d = Math.hypot(platz[0] - v.getX(), platz[1] - v.getZ());
            Brain<Villager> brain = v.getBrain();
            // More than 2.5 blocks away horizontally or 1.5 vertically: catch up by pathfinding.
            // Otherwise the villager is steered straight at the point.
            if (d > 2.5 || Math.abs(platz[2] - v.getY()) > 1.5) { // zu weit weg oder auf anderer Höhe
                if (sekunde - g.seit > GEDULD) {
                    platzWaehlen(g); // zu lange abgehängt: raus aus der Kette
                    continue;
                }
                // Per Wegfindung aufholen; ein laufender Weg zu einem nahen Ziel wird nicht unterbrochen.
                BlockPos hin = BlockPos.containing(platz[0], platz[2], platz[1]);
                boolean unterwegs = brain.getMemory(MemoryModuleType.WALK_TARGET)
                        .map(w -> w.getTarget().currentBlockPosition().distSqr(hin) <= 4).orElse(false);
                if (!unterwegs) brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(hin, 0.9f, 1));
            } else {
                g.seit = sekunde; // in der Kette
                // Nah am Platz: ohne Wegfindung direkt auf den Spurpunkt steuern.
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                brain.eraseMemory(MemoryModuleType.PATH);
                v.getNavigation().stop();
                double tempo = KettenRegeln.tempoDorfbewohner(d);
                // Spur points are stored as {x, z, y} and setWantedPosition takes x, y, z; hence
                // the index order 0, 2, 1.
                if (tempo > 0) v.getMoveControl().setWantedPosition(platz[0], platz[2], platz[1], tempo);
            }
            v.getLookControl().setLookAt(vorne);
        }
    }

    static void polonaiseEnde(Zelt z) {
        if (!z.polonaise) return;
        z.polonaise = false;
        z.spur.clear();
        for (Gast g : z.kette) {
            // Only guests still dancing in this chain and still registered as guests get a new
            // place.
            if (g.schritt == Schritt.POLONAISE && GAESTE.get(g.v.getUUID()) == g) platzWaehlen(g);
        }
        z.kette.clear();
        for (java.util.UUID id : z.kettenSpieler) {
            ServerPlayer p = z.level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.ende"));
        }
        z.kettenSpieler.clear();
    }

    /** Abstand eines mitgezogenen Spielers zu seinem Vordermann. */
    private static final double ZIEHABSTAND = 1.2;

    /** Hängt den Spieler hinten an die Kette, zu der {@code an} gehört. */
    public static boolean spielerAnhaengen(ServerPlayer wer, Entity an) {
        Zelt z = kettenZelt(an);
        if (z == null || z.kette.isEmpty()) return false;
        // Attaching again changes nothing and still counts as handled.
        if (z.kettenSpieler.contains(wer.getUUID())) return true; // hängt schon dran
        Entity vorne = z.kette.getLast().v;
        // vorne only names the one ahead in the message. The pull itself is worked out in
        // spielerZiehen.
        if (!z.kettenSpieler.isEmpty()) { // hinter den letzten angehängten Spieler
            ServerPlayer letzter = z.level.getServer().getPlayerList().getPlayer(z.kettenSpieler.getLast());
            if (letzter != null) vorne = letzter;
        }
        z.kettenSpieler.add(wer.getUUID());
        wer.sendSystemMessage(Component.translatable(
                "meldung.schuetzenfest.polonaise.angehaengt", vorne.getDisplayName()));
        return true;
    }

    /** Das Zelt, an dessen Kette {@code e} hängt — als tanzender Gast oder als angehängter Spieler. */
    private static Zelt kettenZelt(Entity e) {
        if (e instanceof Villager v) {
            Gast g = GAESTE.get(v.getUUID());
            return g != null && g.schritt == Schritt.POLONAISE && g.zelt.polonaise ? g.zelt : null;
        }
        for (Zelt z : ZELTE.values()) {
            if (z.polonaise && z.kettenSpieler.contains(e.getUUID())) return z;
        }
        return null;
    }

    /** Läuft im Zelt des Spielers eine Polonaise, an der er noch nicht hängt? */
    public static boolean polonaiseOhne(ServerPlayer spieler) {
        for (Zelt z : ZELTE.values()) {
            if (z.polonaise && z.level == spieler.level() && !z.kette.isEmpty()
                    && imZelt(z, spieler) && !z.kettenSpieler.contains(spieler.getUUID())) return true;
        }
        return false;
    }

    /** Alle 2 Ticks: zieht angehängte Spieler hinter der Kette her. Wer schleicht, zu weit zurückfällt, die Welt wechselt oder zuschaut, wird abgehängt. */
    private static void spielerZiehen(MinecraftServer server) {
        for (Zelt z : ZELTE.values()) {
            if (!z.polonaise || z.kettenSpieler.isEmpty()) continue;
            Entity vorne = z.kette.isEmpty() ? null : z.kette.getLast().v;
            List<double[]> punkte = spurPunkte(z);
            // Attached players take the spur places after the villagers. The first player stands
            // at place kette.size(), then each one 1.2 further back.
            int platz = z.kette.size(); // Spieler reihen sich hinter den Dorfbewohnern auf der Spur ein
            double laenge = KettenRegeln.spurLaenge(punkte);
            Iterator<java.util.UUID> it = z.kettenSpieler.iterator();
            while (it.hasNext()) {
                ServerPlayer p = server.getPlayerList().getPlayer(it.next());
                // With no villager left in the chain, every attached player is let go without a
                // message.
                if (p == null || p.level() != z.level || p.isSpectator() || vorne == null) { it.remove(); continue; }
                if (p.isShiftKeyDown()) {
                    p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.verlassen"));
                    it.remove();
                    continue;
                }
                double dx = p.getX() - vorne.getX(), dz = p.getZ() - vorne.getZ();
                double d = Math.hypot(dx, dz);
                // More than 10 blocks horizontally from the one ahead ends the pull.
                if (d > 10.0) { // zu weit zurückgefallen
                    p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.polonaise.abgehaengt"));
                    it.remove();
                    continue;
                }
                boolean aufDerSpur = !punkte.isEmpty() && platz * ZIEHABSTAND <= laenge + 2.5;
                // Off the spur, the target is 1.2 blocks from the one ahead, on the line towards
                // the player. If both stand at the same spot, the target is the one ahead itself,
                // which avoids dividing by zero.
                double[] ziel = aufDerSpur ? KettenRegeln.punktHinter(punkte, platz * ZIEHABSTAND)
                        : d < 0.001 ? new double[]{vorne.getX(), vorne.getZ()} // genau übereinander
                        : new double[]{vorne.getX() + dx / d * ZIEHABSTAND, vorne.getZ() + dz / d * ZIEHABSTAND};
                platz++;
                double[] zug = KettenRegeln.zug(new double[]{p.getX(), p.getZ()}, ziel);
                p.setDeltaMovement(zug[0], p.getDeltaMovement().y, zug[1]);
                // The server's change of motion reaches the player's client only through this
                // packet.
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(p));
                // Each player is measured against, and drawn towards, the player attached just
                // before them.
                vorne = p;
            }
        }
    }

    /** Startet sofort eine Polonaise, an der alle freien Gäste teilnehmen; gibt die Länge der Kette zurück. */
    public static int polonaiseSofort(ServerLevel level, BlockPos pult) {
        Zelt z = ZELTE.get(pult.asLong() ^ ((long) level.dimension().hashCode() << 1));
        if (z == null || z.rundweg.isEmpty()) return 0;
        polonaiseStarten(z);
        // A share of 1.0 lets every free guest join.
        polonaiseAuffuellen(z, 1.0);
        // One pass right away, so the returned length already excludes guests who dropped out.
        polonaiseFuehren(z);
        return z.kette.size();
    }

    /** Wie {@link #polonaiseSofort}, aber das Zelt wird zum Testzelt: die Polonaise läuft ohne passendes Lied weiter und das Zelt wird nicht aufgelöst. */
    public static int polonaiseDauerhaft(ServerLevel level, BlockPos pult) {
        Zelt z = ZELTE.get(pult.asLong() ^ ((long) level.dimension().hashCode() << 1));
        if (z == null) return 0;
        // The test flag stays set even if polonaiseSofort then returns 0 for lack of a rundweg.
        z.testFest = true;
        return polonaiseSofort(level, pult);
    }

    /** Zustand der Polonaise als {@code [größte Lücke, Spurlänge, Köpfe]}, oder {@code null}, wenn keine Kette aus mindestens zwei läuft. */
    public static double[] polonaiseLage(ServerLevel level, BlockPos pult) {
        Zelt z = ZELTE.get(pult.asLong() ^ ((long) level.dimension().hashCode() << 1));
        if (z == null || !z.polonaise || z.kette.size() < 2) return null;
        double luecke = 0;
        for (int i = 1; i < z.kette.size(); i++) {
            Villager a = z.kette.get(i - 1).v, b = z.kette.get(i).v;
            luecke = Math.max(luecke, Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ()));
        }
        double weg = 0;
        double[] vorher = null;
        // The spur runs newest first. Its length is summed over horizontal steps only.
        for (double[] p : z.spur) {
            if (vorher != null) weg += Math.hypot(p[0] - vorher[0], p[1] - vorher[1]);
            vorher = p;
        }
        return new double[]{luecke, weg, z.kette.size()};
    }

    /** Startet sofort eine Tanzrunde, an der alle freien Gäste teilnehmen; gibt die Zahl der Tanzenden zurück. */
    public static int tanzrundeSofort(ServerLevel level, BlockPos pult) {
        Zelt z = ZELTE.get(pult.asLong() ^ ((long) level.dimension().hashCode() << 1));
        if (z == null || z.tanzboden.isEmpty()) return 0;
        tanzrundeStarten(z, 1.0);
        return (int) GAESTE.values().stream().filter(g -> g.zelt == z && g.schritt == Schritt.TANZEN).count();
    }

    /** Vergisst das Zelt am Pult samt Gästen und Kette. */
    public static void vergessen(ServerLevel level, BlockPos pult) {
        Zelt z = ZELTE.remove(pult.asLong() ^ ((long) level.dimension().hashCode() << 1));
        if (z != null) {
            z.aktiv = false;
            polonaiseEnde(z);
            GAESTE.values().removeIf(g -> {
                if (g.zelt != z) return false;
                gehen(g);
                return true;
            });
        }
    }

    /** Durchsucht das Zelt sofort und lädt Gäste ein, ohne auf den nächsten Suchlauf zu warten. */
    public static void sofortEinladen(ServerLevel level, BlockPos pult) {
        sofortEinladen(level, pult, false);
    }

    /** Wie oben, aber {@code kirmesNah} wird nach dem Suchen fest vorgegeben. */
    public static void sofortEinladen(ServerLevel level, BlockPos pult, boolean kirmesNah) {
        long schluessel = pult.asLong() ^ ((long) level.dimension().hashCode() << 1);
        Zelt z = ZELTE.computeIfAbsent(schluessel, k -> new Zelt(level, pult));
        z.aktiv = true;
        suchen(z);
        // This overrides the value suchen has just computed.
        z.kirmesNah = kirmesNah;
        z.gesucht = sekunde; // der nächste Suchlauf folgt erst nach NEU_SUCHEN Sekunden
        einladen(z);
    }

    /** Wie viele Gäste feiern gerade im Zelt an diesem Pult? */
    public static int gaesteAm(ServerLevel level, BlockPos pult) {
        long schluessel = pult.asLong() ^ ((long) level.dimension().hashCode() << 1);
        Zelt z = ZELTE.get(schluessel);
        return z == null ? 0 : (int) GAESTE.values().stream().filter(g -> g.zelt == z).count();
    }

    static void register() {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
            // tick() runs once every 20 server ticks, so sekunde counts seconds and every duration
            // kept in Gast and Zelt (seit, bis, GEDULD, FEIERN_MIN/MAX, wegpunktSeit) is in these
            // seconds. The remainder 3 only picks which tick of the twenty it runs on.
            if (server.getTickCount() % 20 == 3) tick(server);
            // This runs every tick, but sekunde advances only in tick(). Within one second, each
            // call therefore sees the same time.
            polonaiseTicken(); // jeden Tick, damit die Kette flüssig läuft
            if (server.getTickCount() % 2 == 0) spielerZiehen(server);
            wachHalten();
        });
        // Rechtsklick mit leerer Hand auf einen Dorfbewohner in der Kette: Spieler hängt sich an.
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            // Only a main-hand click with an empty hand, not sneaking and not spectating, on a
            // villager.
            if (hand != net.minecraft.world.InteractionHand.MAIN_HAND || !spieler.getMainHandItem().isEmpty()
                    || spieler.isShiftKeyDown() || spieler.isSpectator() || !(ziel instanceof Villager)) {
                return InteractionResult.PASS;
            }
            // Die Ketten kennt nur der Server.
            return level.isClientSide() || !(spieler instanceof ServerPlayer wer)
                    ? InteractionResult.PASS
                    : spielerAnhaengen(wer, ziel) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            // All state is static. Clearing it when the server stops means the next start begins
            // with no tents or guests.
            ZELTE.clear();
            GAESTE.clear();
        });
    }
}
