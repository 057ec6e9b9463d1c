package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.bedienung.BedienungsRegeln;
import io.github.galvoto.schuetzenfest.bedienung.Saalkellner;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.festplatz.Ausschank;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.Kellner;
import io.github.galvoto.schuetzenfest.festplatz.NpcRausch;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.sitzen.SitzEntity;
import io.github.galvoto.schuetzenfest.sitzen.Sitzen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Frühschoppen im Saal: Dorfbewohner setzen sich auf Stühle, holen sich an der
 * Kanone Erbsensuppe, klönen und werden von Saalkellnern mit Bier bedient.
 */
public final class Fruehschoppenhalle {
    /**
     * Tagged villagers are never invited as guests.
     */
    public static final String KELLNER_TAG = "schuetzenfest_fruehschoppen_kellner";

    /** Einladung/Rückfiltern maximal alle so viele Sekunden. */
    private static final long NEU_ETAKT = 15L;

    /** Was Stillstand bedeutet: so wenig soll ein Gast pro Etappe dichter kommen. */
    private static final double MIN_GEWINN = 1.0;

    /**
     * Seconds without real progress toward the seat before we get suspicious.
     * See {@link #festgehangen}.
     */
    private static final int HAENGT_FEST_NACH = 25;

    /** Sichtweite: so nah darf kein Spieler sein, wenn ein Gast versetzt wird. */
    private static final double SICHT = 48.0;

    /** Distance within which a guest counts as standing at the entrance. */
    private static final double AM_EINGANG = 6.0;

    /**
     * A guest further than this from both the entrance and the chair no longer
     * counts as arrived.
     */
    private static final double WEIT_VOM_EINGANG = 20.0;

    /**
     * This is null while no hall is open, and the per-second step then only advances the clock.
     */
    private static Saal saal;

    enum Schritt {
        ANMARSCH,
        SITZEN,
        SUPPE_HOLEN,
        LOEFFELN,
        TRINKEN
    }

    enum Dienst {
        BEREIT,
        /** Krug wird gezapft; danach wird der Weg zum Gast gerechnet. */
        ZAPFEN,
        BRINGEN,
        ZURUECK
    }

    /** Der aktuell geöffnete Saal. */
    static final class Saal {
        final ServerLevel level;
        final AABB grenzen;
        final BlockPos kanone;
        /** Eingang, über den Gäste von draußen hereingeführt werden. */
        final BlockPos eingang;
        final Supplier<List<Villager>> kandidaten;
        /** Gefundene Stühle im Saal. */
        final List<BlockPos> stuehle = new ArrayList<>();
        final List<BlockPos> heime = new ArrayList<>();

        Saal(ServerLevel level, AABB grenzen, BlockPos kanone, BlockPos eingang, Supplier<List<Villager>> kandidaten) {
            this.level = level;
            this.grenzen = grenzen;
            this.kanone = kanone.immutable();
            this.eingang = eingang.immutable();
            this.kandidaten = kandidaten;
        }

        /**
         * The hall's XZ bounds apply, together with a band from 2 below to 4 above the cannon; the
         * box's own Y is ignored.
         */
        boolean innen(Vec3 p) {
            return p.x >= grenzen.minX && p.x <= grenzen.maxX && p.z >= grenzen.minZ && p.z <= grenzen.maxZ
                    && p.y >= kanone.getY() - 2 && p.y <= kanone.getY() + 4;
        }

        boolean innen(int x, int z) {
            return x >= grenzen.minX && x <= grenzen.maxX && z >= grenzen.minZ && z <= grenzen.maxZ;
        }
    }

    static final class Gast {
        final Villager v;
        Schritt schritt = Schritt.ANMARSCH;
        /**
         * stuhlWaehlen sets this before a guest enters GAESTE, so every stored guest has a chair.
         */
        BlockPos stuhl;
        /** Second in which the current leg started. */
        long seit;
        long bis;
        /**
         * MAX_VALUE means nothing has been measured yet, so the first distance always counts as
         * progress.
         */
        double bester = Double.MAX_VALUE;
        /** The last second the guest got closer to the target. */
        long fortschritt;
        int teller;
        boolean mitSuppe;
        /** Hat Durst auf den Kellner und klönt bis dahin weiter. */
        boolean durst;
        Getraenk sorte = Getraenk.PILS;
        /** Inside the hall or at the entrance; walks straight to the chair. */
        boolean angekommen;

        Gast(Villager v) {
            this.v = v;
        }
    }

    static final class Arbeit {
        final Villager v;
        final BlockPos heim;
        Dienst dienst = Dienst.BEREIT;
        List<BedienungsRegeln.Feld> weg = List.of();
        /**
         * Index of the next field in weg; it equals weg.size() once the walk is done.
         */
        int schritt;
        /** Gast oder Spieler, für den gerade gezapft oder gebracht wird. */
        UUID fuer;
        long bis;

        Arbeit(Villager v, BlockPos heim) {
            this.v = v;
            this.heim = heim;
        }
    }

    private static final Map<UUID, Gast> GAESTE = new LinkedHashMap<>();
    private static final List<Arbeit> KELLNER = new ArrayList<>();
    /** Spieler, die bis zur gespeicherten Sekunde nicht erneut bedient werden. */
    private static final Map<UUID, Long> SPIELER_BEDIENT = new HashMap<>();
    /** Türen, die Kellner geöffnet haben; beim Schließen des Saals gehen sie wieder zu. */
    private static final Set<BlockPos> TUEREN = new HashSet<>();
    /**
     * Counts calls of sekunde, including those from sekundeJetzt. It is never reset, and all
     * stored deadlines use it.
     */
    private static long sekunde;
    private static long gesucht = -1L;

    private Fruehschoppenhalle() {}

    public static boolean gast(Villager v) {
        return GAESTE.containsKey(v.getUUID());
    }

    public static int gaeste() {
        return GAESTE.size();
    }

    public static int sitzende() {
        return (int) GAESTE.values().stream().filter(g -> g.v.getVehicle() instanceof SitzEntity).count();
    }

    public static int kellner() {
        return KELLNER.size();
    }

    /** Anzahl der Kellnerplätze; {@code -1} ohne geöffneten Saal. */
    public static int kellnerplaetze() {
        return saal == null ? -1 : saal.heime.size();
    }

    public static int teller(Villager v) {
        Gast g = GAESTE.get(v.getUUID());
        return g == null ? 0 : g.teller;
    }

    /** Öffnet den Saal neu; ein zuvor offener Saal wird vorher geschlossen. */
    public static void oeffnen(ServerLevel level, AABB grenzen, BlockPos kanone, BlockPos eingang,
            Supplier<List<Villager>> kandidaten) {
        schliessen();
        saal = new Saal(level, grenzen, kanone, eingang, kandidaten);
        gesucht = -1L;
    }

    public static Optional<BlockPos> kanone() {
        Saal s = saal;
        return s == null ? Optional.empty() : Optional.of(s.kanone);
    }

    /** Lässt die Gäste aufstehen, entfernt die Kellner und schließt die geöffneten Türen. */
    public static void schliessen() {
        for (Gast g : GAESTE.values()) {
            aufstehen(g);
        }
        GAESTE.clear();
        for (Arbeit a : KELLNER) {
            a.v.discard();
        }
        KELLNER.clear();
        SPIELER_BEDIENT.clear();
        // Recorded doors are closed only while a hall is set, since its level is needed.
        if (saal != null) {
            for (BlockPos p : TUEREN) {
                tuerZu(saal.level, p);
            }
        }
        TUEREN.clear();
        saal = null;
    }

    /** Prüft, ob ein Kellner von {@code von} aus bis an den Platz kommt. */
    public static boolean bedienbar(ServerLevel level, HallenLage lage, BlockPos kanone, BlockPos von, BlockPos platz) {
        // This temporary Saal, with the cannon as entrance and no candidates, serves only the path
        // check and leaves the open hall untouched.
        return wegZumGast(new Saal(level, Orte.saal(lage, kanone), kanone, kanone, List::of), von, platz) != null;
    }

    /** Führt sofort einen Sekundentakt aus. */
    public static void sekundeJetzt() {
        sekunde();
    }

    /** Lässt die Kellner die angegebene Zahl Ticks gehen. */
    public static void ticksJetzt(int ticks) {
        // Moves only the waiters; guests are not held in IDLE here.
        for (int i = 0; i < ticks; i++) {
            KELLNER.forEach(Fruehschoppenhalle::gehen);
        }
    }

    // ---- Takt ----

    static void sekunde() {
        sekunde++;
        Saal s = saal;
        if (s == null) {
            return;
        }
        // Ist die Kanone nicht geladen, ruht der Saal.
        if (!s.level.isLoaded(s.kanone)) {
            return;
        }

        // gesucht is -1 right after oeffnen, so a newly opened hall scans chairs and invites in
        // its first second. After that it does so every 15 seconds.
        if (gesucht < 0 || sekunde - gesucht >= NEU_ETAKT) {
            gesucht = sekunde;
            suchen(s);
            einladen(s);
        }

        // Guests are removed through the iterator because GAESTE changes during the loop. Removing
        // through the map would throw ConcurrentModificationException.
        Iterator<Gast> it = GAESTE.values().iterator();
        while (it.hasNext()) {
            Gast g = it.next();
            if (!g.v.isAlive() || g.v.isRemoved() || g.v.isSleeping()
                    || g.v.isBaby()) {
                aufstehen(g);
                it.remove();
                continue;
            }
            steuern(s, g);
        }

        kellnerAnpassen(s);
        for (Arbeit a : KELLNER) {
            arbeiten(s, a);
        }
    }

    // ---- Stühle, Plätze, Einladung ----

    /** Sucht Stühle auf Kanonenhöhe (einen Block darüber und darunter) und Kellnerplätze um die Kanone. */
    static void suchen(Saal s) {
        s.stuehle.clear();
        s.heime.clear();
        int y0 = s.kanone.getY();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The bounds are floored and both ends included, so a box from 0.0 to 9.9 scans x = 0 to
        // 9.
        for (int x = (int) Math.floor(s.grenzen.minX); x <= (int) Math.floor(s.grenzen.maxX); x++) {
            for (int z = (int) Math.floor(s.grenzen.minZ); z <= (int) Math.floor(s.grenzen.maxZ); z++) {
                for (int y = y0 - 1; y <= y0 + 1; y++) {
                    p.set(x, y, z);
                    if (s.level.isLoaded(p) && s.level.getBlockState(p).is(FestschmuckBloecke.STUHL)) {
                        s.stuehle.add(p.immutable());
                    }
                }
            }
        }
        // Bis zu 8 Kellnerplätze in Ringen um die Kanone, nicht direkt neben ihr.
        for (int r = 1; r <= 4 && s.heime.size() < 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r || s.heime.size() >= 8) {
                        continue;
                    }
                    BlockPos h = s.kanone.offset(dx, 0, dz);
                    if (s.innen(h.getX(), h.getZ()) && Saalkellner.frei(s.level, h)
                            && !vorDerKanone(s, h)) {
                        s.heime.add(h);
                    }
                }
            }
        }
    }

    /** Direkt neben der Kanone holen sich die Gäste ihre Suppe. */
    private static boolean vorDerKanone(Saal s, BlockPos p) {
        return p.distManhattan(s.kanone) == 1;
    }

    static void einladen(Saal s) {
        if (s.stuehle.isEmpty()) {
            return;
        }
        // At most 64 guests and never more than there are chairs. With 10 chairs and 7 guests, 3
        // invitations remain.
        int platz = Math.min(64, s.stuehle.size()) - GAESTE.size();
        if (platz <= 0) {
            return;
        }
        for (Villager v : s.kandidaten.get()) {
            if (platz <= 0) {
                break;
            }
            if (GAESTE.containsKey(v.getUUID())
                    || v.entityTags().contains(KELLNER_TAG)
                    || Zeltfeier.feiert(v)) {
                continue;
            }
            Gast g = new Gast(v);
            if (!stuhlWaehlen(s, g)) {
                // If no free chair is left for this villager, none is left for the following ones
                // either, so the loop stops.
                break;
            }
            GAESTE.put(v.getUUID(), g);
            platz--;
        }
    }

    /** Neuer Stuhl setzt Anmarsch und Fortschrittsmessung zurück. */
    static boolean stuhlWaehlen(Saal s, Gast g) {
        return stuhlWaehlen(s, g, null);
    }

    /**
     * Wählt den nächsten freien Stuhl für einen Gast.
     *
     * <p>{@code ohne} schließt den Stuhl aus, an dem er gerade festhängt, solange
     * es noch einen anderen freien Stuhl gibt.
     */
    private static boolean stuhlWaehlen(Saal s, Gast g, BlockPos ohne) {
        // A chair assigned to another guest counts as taken while that guest is still walking, so
        // two guests never head for the same chair.
        Set<BlockPos> vergeben = new HashSet<>();
        for (Gast a : GAESTE.values()) {
            if (a != g && a.stuhl != null) {
                vergeben.add(a.stuhl);
            }
        }
        List<BlockPos> frei = s.stuehle.stream()
                .filter(b -> !vergeben.contains(b) && !Sitzen.besetzt(s.level, b))
                .toList();
        if (frei.isEmpty()) {
            return false;
        }
        // Den ausgeschlossenen Stuhl nur, wenn es wirklich keinen anderen gibt.
        List<BlockPos> andere = frei.stream().filter(b -> !b.equals(ohne)).toList();
        BlockPos hier = g.v.blockPosition();
        g.stuhl = (andere.isEmpty() ? frei : andere).stream().min((a, b) -> Double.compare(a.distSqr(hier), b.distSqr(hier)))
                .orElseThrow();
        g.schritt = Schritt.ANMARSCH;
        g.seit = sekunde;
        g.bester = Double.MAX_VALUE;
        g.fortschritt = sekunde;
        return true;
    }

    // ---- Gast ----

    static void steuern(Saal s, Gast g) {
        Villager v = g.v;
        switch (g.schritt) {
            case ANMARSCH -> {
                // Der Stuhl kann abgebaut worden sein. Dann wird ein neuer gewählt.
                if (!s.level.getBlockState(g.stuhl).is(FestschmuckBloecke.STUHL) && !stuhlWaehlen(s, g)) {
                    // If the chair is gone and no other is free, the guest keeps the old chair and
                    // this check repeats every second.
                    return;
                }
                double d = abstand(v, g.stuhl);
                // Close enough to sit means within 1.6 blocks of the chair centre horizontally and
                // less than 1.5 blocks in height.
                boolean amStuhl = d <= 1.6 && Math.abs(v.getY() - g.stuhl.getY()) < 1.5;
                if (amStuhl) {
                    if (Sitzen.hinsetzen(s.level, g.stuhl, v)) {
                        v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                        if (g.mitSuppe) {
                            g.schritt = Schritt.LOEFFELN;
                            g.bis = sekunde + 10;
                        } else {
                            kloenen(g);
                        }
                    } else {
                        // Stuhl besetzt, aber wir steuern ihn gerade an. Neu wählen.
                        stuhlWaehlen(s, g);
                    }
                    return;
                }
                // Until the guest is inside the hall or at the entrance, they are
                // handed a waypoint towards the entrance instead of the chair.
                hinGehen(v, zumStuhl(s, g) ? g.stuhl : etappe(s, v, s.eingang));
                festgehangen(s, g, d);
            }
            case SITZEN -> {
                // A guest who stood up walks back to a chair, and pending soup and thirst are
                // dropped.
                if (!v.isPassenger()) {
                    g.schritt = Schritt.ANMARSCH;
                    g.mitSuppe = false;
                    g.durst = false;
                    return;
                }
                schunkeln(v);
                // Wer auf sein Bier wartet oder noch klönt, bleibt sitzen.
                if (g.durst || sekunde < g.bis) {
                    return;
                }
                ThreadLocalRandom z = ThreadLocalRandom.current();
                // The first plate is always fetched. A second one is fetched with a 40 percent
                // chance each time a chat ends, and never more than two.
                if (g.teller < 2
                        && (g.teller == 0 || z.nextDouble() < 0.4)) {
                    v.stopRiding();
                    g.schritt = Schritt.SUPPE_HOLEN;
                    g.seit = sekunde;
                    g.bester = Double.MAX_VALUE;
                    g.fortschritt = sekunde;
                } else if (NpcRausch.trinktNoch(v)) {
                    g.durst = true;
                    g.seit = sekunde;
                } else {
                    kloenen(g);
                }
            }
            case SUPPE_HOLEN -> {
                double d = abstand(v, s.kanone);
                if (d <= 2.0) {
                    // An der Kanone gibt es den Teller.
                    v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Festprogramm.ERBSENSUPPE));
                    s.level.playSound(null, s.kanone, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.6F, 0.7F);
                    g.teller++;
                    g.mitSuppe = true;
                    // mitSuppe makes the next sitting start LOEFFELN for 10 seconds instead of a
                    // chat.
                    g.schritt = Schritt.ANMARSCH;
                    g.bester = Double.MAX_VALUE;
                    g.fortschritt = sekunde;
                } else {
                    // Zur nächsten freien Seite der Kanone.
                    hinGehen(v, anDerKanone(s, v));
                    // The 50 seconds count from standing up (seit). Because giving up also raises
                    // teller, there are at most two fetch attempts.
                    if (sekunde - g.seit > 50) {
                        // Nach 50 Sekunden aufgeben; der Teller zählt trotzdem.
                        g.teller++;
                        g.schritt = Schritt.ANMARSCH;
                        g.fortschritt = sekunde;
                    }
                }
            }
            case LOEFFELN -> {
                // A guest pushed off the chair keeps mitSuppe, so he eats again for 10 seconds
                // once he is seated.
                if (!v.isPassenger()) {
                    g.schritt = Schritt.ANMARSCH;
                    return;
                }
                // Blick nach unten auf den Teller.
                v.getLookControl().setLookAt(v.getX(), v.getEyeY() - 0.6, v.getZ() + 0.4);
                // The eating sound plays every other second, five times over the 10 seconds.
                if (sekunde % 2 == 0) {
                    s.level.playSound(null, v.blockPosition(), SoundEvents.GENERIC_EAT.value(),
                            SoundSource.NEUTRAL, 0.5F, 1.0F);
                }
                if (sekunde >= g.bis) {
                    if (v.getMainHandItem().is(Festprogramm.ERBSENSUPPE)) {
                        v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    }
                    s.level.playSound(null, v.blockPosition(), SoundEvents.PLAYER_BURP,
                            SoundSource.NEUTRAL, 0.6F, 0.9F);
                    g.mitSuppe = false;
                    kloenen(g);
                }
            }
            // This step checks no seat. NpcRausch counts the drink only if the guest still holds
            // that exact drink.
            case TRINKEN -> {
                v.getLookControl().setLookAt(v.getX(), v.getEyeY() + 1.0, v.getZ() + 0.1);
                if (sekunde >= g.bis) {
                    if (v.getMainHandItem().is(FestplatzItems.getraenk(g.sorte))) {
                        v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                        NpcRausch.ausgetrunken(v, g.sorte);
                        s.level.playSound(null, v.blockPosition(), SoundEvents.WANDERING_TRADER_DRINK_MILK,
                                SoundSource.NEUTRAL, 0.7F, 1.1F);
                    }
                    kloenen(g);
                }
            }
        }
    }

    private static void kloenen(Gast g) {
        g.schritt = Schritt.SITZEN;
        g.durst = false;
        // A chat lasts 15 to 45 seconds, because nextInt leaves out 46. Clearing durst also drops
        // a pending wait for beer.
        g.bis = sekunde + ThreadLocalRandom.current().nextInt(15, 46);
    }

    /**
     * Tracks progress towards the chair. Without getting at least
     * {@link #MIN_GEWINN} closer for {@link #HAENGT_FEST_NACH} seconds, an
     * arrived guest picks another chair; a guest still outside is moved to the
     * entrance while no player is watching.
     */
    private static void festgehangen(Saal s, Gast g, double d) {
        // Only a gain of more than one block counts. With bester at 10.0, a distance of 9.5 is not
        // progress; 8.9 is, and it becomes the new best.
        if (d < g.bester - MIN_GEWINN) {
            g.bester = d;
            g.fortschritt = sekunde;
            return;
        }
        if (sekunde - g.fortschritt < HAENGT_FEST_NACH) {
            return;
        }
        // Resetting both values starts a fresh 25-second window, so a guest who is still stuck is
        // handled again only 25 seconds later.
        g.fortschritt = sekunde;
        g.bester = Double.MAX_VALUE;
        Villager v = g.v;
        // An arrived guest tries another chair. A guest still outside is moved only when no player
        // is within 48 blocks of him or of the entrance; otherwise nothing happens until the next
        // window.
        if (g.angekommen) {
            // Stuck at the piece of furniture: try another spot.
            stuhlWaehlen(s, g, g.stuhl);
        } else if (unbemerkt(s.level, v.position()) && unbemerkt(s.level, Vec3.atCenterOf(s.eingang))) {
            // Still outside and stuck: back to the entrance, but only while no
            // player is near the guest or the entrance.
            v.getNavigation().stop();
            v.snapTo(s.eingang.getX() + 0.5, s.eingang.getY(), s.eingang.getZ() + 0.5,
                    v.getYRot(), v.getXRot());
        }
    }

    /**
     * Inside the hall or at the entrance counts as arrived; only a guest further
     * than {@link #WEIT_VOM_EINGANG} from both the entrance and the chair loses
     * that state again.
     */
    private static boolean zumStuhl(Saal s, Gast g) {
        Villager v = g.v;
        // This is hysteresis. A guest counts as arrived within 6 blocks of the entrance and loses
        // that only beyond 20 blocks from both entrance and chair. A guest between the two limits
        // therefore does not switch targets every second.
        if (s.innen(v.position()) || amEingang(s, v)) {
            g.angekommen = true;
        } else if (abstand(v, s.eingang) > WEIT_VOM_EINGANG
                && abstand(v, g.stuhl) > WEIT_VOM_EINGANG) {
            g.angekommen = false;
        }
        // In between: keep what we already decided.
        return g.angekommen;
    }

    private static boolean amEingang(Saal s, Villager v) {
        return abstand(v, s.eingang) <= AM_EINGANG && Math.abs(v.getY() - s.eingang.getY()) < 3.0;
    }

    /** Kein Spieler innerhalb von {@link #SICHT} Blöcken. */
    private static boolean unbemerkt(ServerLevel level, Vec3 wo) {
        return level.getNearestPlayer(wo.x, wo.y, wo.z, SICHT, false) == null;
    }

    /** The point we actually path to: an intermediate waypoint towards the target. */
    private static BlockPos etappe(Saal s, Villager v, BlockPos ziel) {
        int[] xz = FruehschoppenRegeln.zwischenziel(v.getX(), v.getZ(), ziel.getX(), ziel.getZ(), 20);
        // If the helper already returns the target, the target keeps its own height. Only
        // intermediate waypoints take the surface height.
        if (xz[0] == ziel.getX() && xz[1] == ziel.getZ()) {
            return ziel;
        }
        // Surface height at the waypoint, not the cannon's height.
        int y = s.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, xz[0], xz[1]);
        return new BlockPos(xz[0], y, xz[1]);
    }

    /** Nächste freie Seite der Kanone; ohne freie Seite die Kanone selbst. */
    private static BlockPos anDerKanone(Saal s, Villager v) {
        BlockPos best = s.kanone;
        double bestAbstand = Double.MAX_VALUE;
        // Only the four sides count. These are the cells vorDerKanone keeps free of waiter homes.
        for (Direction r : Direction.Plane.HORIZONTAL) {
            BlockPos n = s.kanone.relative(r);
            if (!Saalkellner.frei(s.level, n)) {
                continue;
            }
            double d = n.distSqr(v.blockPosition());
            if (d < bestAbstand) {
                bestAbstand = d;
                best = n;
            }
        }
        return best;
    }

    /** Gelegentliches Kopfdrehen – ab und zu, nicht jede Sekunde. */
    private static void schunkeln(Villager v) {
        // The head turns about one second in four, 30 degrees one way on even seconds and the
        // other way on odd ones.
        if (ThreadLocalRandom.current().nextInt(4) != 0) {
            return;
        }
        v.setYHeadRot(v.getYRot() + (sekunde % 2 == 0 ? 30F : -30F));
    }

    private static void aufstehen(Gast g) {
        Villager v = g.v;
        if (v.getVehicle() instanceof SitzEntity) {
            v.stopRiding();
        }
        // Only the festival items are cleared; anything else in hand stays.
        if (v.getMainHandItem().is(Festprogramm.ERBSENSUPPE)
                || v.getMainHandItem().is(FestplatzItems.getraenk(g.sorte))) {
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    /**
     * Horizontal distance to the block centre; height is ignored.
     */
    private static double abstand(Villager v, BlockPos p) {
        double dx = v.getX() - (p.getX() + 0.5);
        double dz = v.getZ() - (p.getZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static void hinGehen(Villager v, BlockPos ziel) {
        // Speed modifier 0.6, with arrival within 1 block.
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, 0.6F, 1));
    }

    // ---- Kellner ----

    /**
     * Passt die Zahl der Kellner an die Gäste und die freien Kellnerplätze an.
     * Kellner haben keine KI; bewegt werden sie von {@link #gehen}.
     */
    static void kellnerAnpassen(Saal s) {
        KELLNER.removeIf(a -> !a.v.isAlive() || a.v.isRemoved());
        // There are never more waiters than homes. Surplus waiters are removed from the end of the
        // list, the most recently added first.
        int soll = Math.min(FruehschoppenRegeln.kellner(GAESTE.size()), s.heime.size());
        while (KELLNER.size() > soll) {
            Arbeit a = KELLNER.remove(KELLNER.size() - 1);
            a.v.discard();
        }
        Set<BlockPos> belegt = new HashSet<>();
        KELLNER.forEach(a -> belegt.add(a.heim));
        for (BlockPos heim : s.heime) {
            if (KELLNER.size() >= soll) {
                break;
            }
            if (belegt.contains(heim)) {
                continue;
            }
            Villager v = EntityTypes.VILLAGER.create(s.level, EntitySpawnReason.EVENT);
            if (v == null) {
                continue;
            }
            v.addTag(KELLNER_TAG);
            v.snapTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0F, 0F);
            // The waiter joins KELLNER before addFreshEntity because the ENTITY_LOAD listener
            // discards any tagged villager it cannot find in KELLNER. Listed only afterwards, the
            // new waiter would be removed by that listener. If spawning fails, the entry is taken
            // out again.
            KELLNER.add(new Arbeit(v, heim));
            if (!s.level.addFreshEntity(v)) {
                KELLNER.remove(KELLNER.size() - 1);
                continue;
            }
            v.setVillagerData(v.getVillagerData()
                    .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(Kellner.BERUF)));
            v.setVillagerXp(1);
            // Position and facing come only from gehen and schauen.
            v.setNoAi(true);
            v.setCustomName(Component.translatable("name.schuetzenfest.saalkellner"));
        }
    }

    /**
     * Ein Sekundenschritt eines Kellners: wartend einen Durstigen suchen, zwei
     * Sekunden zapfen, das Bier bringen und wieder an seinen Platz zurückgehen.
     */
    static void arbeiten(Saal s, Arbeit a) {
        switch (a.dienst) {
            case BEREIT -> {
                schauen(a.v, Vec3.atCenterOf(s.eingang));
                Durstiger d = naechsterDurstiger(s, a);
                if (d != null) {
                    a.fuer = d.id;
                    a.dienst = Dienst.ZAPFEN;
                    a.bis = sekunde + 2;
                    s.level.playSound(null, a.heim, SoundEvents.BOTTLE_FILL, SoundSource.NEUTRAL, 0.6F, 1.0F);
                }
            }
            case ZAPFEN -> {
                if (sekunde < a.bis) {
                    return;
                }
                BlockPos ziel = zielVon(s, a.fuer);
                // The path starts at the waiter's current cell at cannon height, not at his home.
                List<BedienungsRegeln.Feld> weg = ziel == null ? null : wegZumGast(s, start(s, a.v), ziel);
                if (weg == null) {
                    // Kein Ziel mehr oder kein Weg dorthin: nichts bringen.
                    if (ziel != null) {
                        vergeblich(a.fuer);
                    }
                    a.fuer = null;
                    a.dienst = Dienst.BEREIT;
                    return;
                }
                // Every waiter carries a Pils. A guest's Alt is chosen only at hand-over in
                // ausgeben.
                a.v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FestplatzItems.getraenk(Getraenk.PILS)));
                losgehen(a, weg, Dienst.BRINGEN);
            }
            case BRINGEN -> {
                // gehen advances schritt each tick, and this step only waits for the last field.
                if (a.schritt < a.weg.size()) {
                    return;
                }
                ausgeben(s, a);
                a.v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                a.fuer = null;
                // With nah 0 the way back ends on the home cell itself. Without such a way, the
                // waiter is put straight home.
                List<BedienungsRegeln.Feld> zurueck = weg(s, start(s, a.v), a.heim, 0);
                if (zurueck == null) {
                    a.v.snapTo(a.heim.getX() + 0.5, a.heim.getY(), a.heim.getZ() + 0.5, 0F, 0F);
                    a.dienst = Dienst.BEREIT;
                } else {
                    losgehen(a, zurueck, Dienst.ZURUECK);
                }
            }
            case ZURUECK -> {
                if (a.schritt >= a.weg.size()) {
                    a.dienst = Dienst.BEREIT;
                }
            }
        }
    }

    record Durstiger(UUID id) {}

    private static Durstiger naechsterDurstiger(Saal s, Arbeit fuer) {
        // A target already claimed by another waiter is skipped, so each thirsty guest or player
        // has only one waiter at a time.
        Set<UUID> unterwegs = new HashSet<>();
        KELLNER.forEach(a -> {
            if (a.fuer != null) {
                unterwegs.add(a.fuer);
            }
        });
        // Erst die durstigen Gäste im Saal, wer am längsten wartet zuerst.
        Gast best = null;
        for (Gast g : GAESTE.values()) {
            // seit was set when the guest became thirsty, so the smallest value has waited
            // longest. On a tie the earlier invited guest wins, because GAESTE keeps insertion
            // order.
            if (g.durst && g.schritt == Schritt.SITZEN && !unterwegs.contains(g.v.getUUID())
                    && (best == null || g.seit < best.seit)) {
                best = g;
            }
        }
        if (best != null) {
            return new Durstiger(best.v.getUUID());
        }
        // Dann die Spieler auf unseren Stühlen ohne Pils, mit Cooldown.
        for (ServerPlayer p : s.level.players()) {
            // A player qualifies only while sitting on a hall chair inside the hall, with the
            // cooldown over and no Pils in the inventory.
            if (unterwegs.contains(p.getUUID())
                    || !(p.getVehicle() instanceof SitzEntity sitz)
                    || !s.innen(p.position())
                    || !s.level.getBlockState(sitz.block()).is(FestschmuckBloecke.STUHL)) {
                continue;
            }
            Long bis = SPIELER_BEDIENT.get(p.getUUID());
            if ((bis == null || sekunde >= bis)
                    && Ausschank.zaehlen(p, FestplatzItems.getraenk(Getraenk.PILS)) == 0) {
                return new Durstiger(p.getUUID());
            }
        }
        return null;
    }

    private static BlockPos zielVon(Saal s, UUID id) {
        if (id == null) {
            return null;
        }
        Gast g = GAESTE.get(id);
        if (g != null) {
            // A guest is a target only while he is still thirsty and seated. Otherwise null
            // cancels the delivery.
            return g.durst && g.v.isPassenger() ? g.stuhl : null;
        }
        ServerPlayer p = s.level.getServer().getPlayerList().getPlayer(id);
        return p != null && p.getVehicle() instanceof SitzEntity sitz ? sitz.block() : null;
    }

    private static void vergeblich(UUID id) {
        Gast g = GAESTE.get(id);
        if (g != null) {
            kloenen(g);
        } else {
            // Spieler: eine Minute Pause, bevor es erneut versucht wird.
            SPIELER_BEDIENT.put(id, sekunde + 60);
        }
    }

    private static void ausgeben(Saal s, Arbeit a) {
        Gast g = a.fuer == null ? null : GAESTE.get(a.fuer);
        if (g != null) {
            // Nur wer noch sitzt und wartet, bekommt sein Bier.
            if (g.durst && g.schritt == Schritt.SITZEN && g.v.isPassenger()) {
                g.sorte = ThreadLocalRandom.current().nextDouble() < 0.25
                        ? Getraenk.ALT : Getraenk.PILS;
                g.v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FestplatzItems.getraenk(g.sorte)));
                g.schritt = Schritt.TRINKEN;
                g.durst = false;
                g.bis = sekunde + 5;
            }
            return; // Wer in der Zwischenzeit aufgestanden ist, kriegt keins.
        }
        ServerPlayer p = a.fuer == null ? null : s.level.getServer().getPlayerList().getPlayer(a.fuer);
        if (p != null && p.isPassenger()) {
            Ausschank.geben(p, new ItemStack(FestplatzItems.getraenk(Getraenk.PILS)));
            // The player is not offered another beer for 60 seconds.
            SPIELER_BEDIENT.put(p.getUUID(), sekunde + 60);
        }
    }

    private static BlockPos start(Saal s, Villager v) {
        // Paths run at the cannon's height, whatever the waiter's own Y is.
        return BlockPos.containing(v.getX(), s.kanone.getY(), v.getZ());
    }

    /** Erst bis auf ein Feld an den Platz heran, notfalls bis auf drei. */
    private static List<BedienungsRegeln.Feld> wegZumGast(Saal s, BlockPos von, BlockPos platz) {
        // The closest approach is tried first, and each further try allows one more field of
        // distance, up to three.
        for (int nah = 1; nah <= 3; nah++) {
            List<BedienungsRegeln.Feld> weg = weg(s, von, platz, nah);
            if (weg != null) {
                return weg;
            }
        }
        return null;
    }

    /**
     * Weg im Saal auf Kanonenhöhe, auch durch Holztüren ({@link #begehbar}). Er
     * endet höchstens {@code nah} Felder vom Ziel entfernt; bei {@code nah > 0}
     * nicht auf dem Ziel selbst.
     */
    private static List<BedienungsRegeln.Feld> weg(Saal s, BlockPos von, BlockPos ziel, int nah) {
        int y = s.kanone.getY();
        // The goal is the Chebyshev distance to the target. For nah above zero the target cell is
        // excluded, because the chair stands there.
        return BedienungsRegeln.weg(
                new BedienungsRegeln.Feld(von.getX(), von.getZ()),
                f -> s.innen(f.x(), f.z()) && begehbar(s.level, new BlockPos(f.x(), y, f.z())),
                f -> Math.max(Math.abs(f.x() - ziel.getX()), Math.abs(f.z() - ziel.getZ())) <= nah
                        && (f.x() != ziel.getX() || f.z() != ziel.getZ() || nah <= 0),
                4096);
    }

    /**
     * Frei, oder die untere Hälfte einer Holztür mit festem Boden darunter; ob die
     * Tür offen oder geschlossen ist, spielt keine Rolle.
     */
    private static boolean begehbar(ServerLevel level, BlockPos p) {
        if (Saalkellner.frei(level, p)) {
            return true;
        }
        if (!level.isLoaded(p)) {
            return false;
        }
        BlockState s = level.getBlockState(p);
        BlockPos unten = p.below();
        // The upper half must be the same door block, and the floor below must have a collision
        // shape.
        return s.getBlock() instanceof DoorBlock && DoorBlock.isWoodenDoor(s)
                && s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                && level.getBlockState(p.above()).is(s.getBlock())
                && !level.getBlockState(unten).getCollisionShape(level, unten).isEmpty();
    }

    /** Öffnet eine geschlossene Holztür auf dem Weg und merkt sie sich. */
    private static void tuerAuf(Saal s, Villager v, BedienungsRegeln.Feld f) {
        BlockPos p = new BlockPos(f.x(), s.kanone.getY(), f.z());
        if (!s.level.isLoaded(p)) {
            return;
        }
        BlockState st = s.level.getBlockState(p);
        if (st.getBlock() instanceof DoorBlock tuer && DoorBlock.isWoodenDoor(st) && !tuer.isOpen(st)) {
            // Nur unsere eigenen schließen wir wieder - eine Tür, die schon offen
            // war, bleibt es auch ohne uns.
            tuer.setOpen(v, s.level, st, p, true);
            // Only doors opened here are recorded, so schliessen closes these and no others.
            TUEREN.add(p);
        }
    }

    private static void tuerZu(ServerLevel level, BlockPos p) {
        if (!level.isLoaded(p)) {
            return;
        }
        BlockState st = level.getBlockState(p);
        if (st.getBlock() instanceof DoorBlock tuer && tuer.isOpen(st)) {
            tuer.setOpen(null, level, st, p, false);
        }
    }

    private static void losgehen(Arbeit a, List<BedienungsRegeln.Feld> weg, Dienst dienst) {
        a.weg = weg;
        a.schritt = 0;
        a.dienst = dienst;
    }

    /** Bewegt den Kellner pro Tick ein Stück entlang seines Wegs. */
    static void gehen(Arbeit a) {
        if (a.schritt >= a.weg.size()) {
            return;
        }
        Villager v = a.v;
        BedienungsRegeln.Feld f = a.weg.get(a.schritt);
        Saal s = saal;
        if (s != null) {
            tuerAuf(s, v, f);
        }
        double zx = f.x() + 0.5;
        double zz = f.z() + 0.5;
        double dx = zx - v.getX();
        double dz = zz - v.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        double tempo = 0.2; // ~4 Blöcke/Sekunde
        // Within one step of the field centre the waiter is placed exactly on it and takes the
        // next field on the following tick, so he never overshoots or swings back and forth.
        if (d <= tempo) {
            v.setPos(zx, v.getY(), zz);
            a.schritt++;
        } else {
            v.setPos(v.getX() + dx / d * tempo, v.getY(), v.getZ() + dz / d * tempo);
        }
        schauen(v, new Vec3(zx, v.getY(), zz));
    }

    private static void schauen(Villager v, Vec3 wohin) {
        // Subtracting 90 turns the atan2 angle from +X into Minecraft yaw, where 0 faces +Z. A
        // target straight along +Z gives 90 − 90 = 0; one along +X gives 0 − 90 = −90.
        float blick = (float) (Math.toDegrees(Math.atan2(wohin.z - v.getZ(), wohin.x - v.getX())) - 90.0);
        v.setYRot(blick);
        v.setYHeadRot(blick);
        v.setYBodyRot(blick);
    }

    /** Hält die Gäste in {@code Activity.IDLE}. */
    private static void wachHalten() {
        // Runs every tick; a guest whose brain has left IDLE is switched back where possible.
        for (Gast g : GAESTE.values()) {
            Brain<Villager> brain = g.v.getBrain();
            if (!brain.isActive(Activity.IDLE)) {
                brain.setActiveActivityIfPossible(Activity.IDLE);
            }
        }
    }

    static void register() {
        // Einmal pro Sekunde der Takt; jeden Tick gehen die Kellner und die
        // Gäste werden im Leerlauf gehalten.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 7, 27, 47 and so on, so at 20 ticks per second the clock advances once
            // per second.
            if (server.getTickCount() % 20 == 7) {
                sekunde();
            }
            // Waiters move every tick, so the 0.2 blocks in gehen add up to one field in five
            // ticks.
            KELLNER.forEach(Fruehschoppenhalle::gehen);
            wachHalten();
        });

        // Geladene Kellner, die zu keiner laufenden Arbeit gehören, werden entfernt.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // KELLNER lives only in memory, so tagged villagers loaded from the world belong to no
            // Arbeit and are removed here. Waiters spawned by kellnerAnpassen are already listed
            // when they load.
            if (entity.entityTags().contains(KELLNER_TAG)
                    && KELLNER.stream().noneMatch(a -> a.v == entity)) {
                entity.discard();
            }
        });

        // Stopping the server closes the hall, so waiters are discarded and opened doors shut
        // while the worlds are still loaded.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> schliessen());
    }
}
