package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.ModItems;
import io.github.galvoto.schuetzenfest.dorf.Zugverteilung.Ausruestung;
import io.github.galvoto.schuetzenfest.dorf.Zugverteilung.Stab;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.festabend.FestabendItems;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festbesuch.Gast;
import io.github.galvoto.schuetzenfest.generation.Altkoenige;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.kleidung.FrauenKleidung;
import io.github.galvoto.schuetzenfest.musik.InstrumentItem;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.Formation.Ziel;
import io.github.galvoto.schuetzenfest.umzug.KutscheEntity;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung.Zugteil;
import io.github.galvoto.schuetzenfest.vereinsfahne.Tragefahne;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Festzug der Dorfbewohner: reiht Bewohner in den Umzug ein, bewegt sie auf ihre Plätze
 * und gibt sie am Ende wieder frei.
 */
public final class DorfUmzug {

    public static final String TAG = "schuetzenfest_umzug";
    /** Höchstzahl der Marschierer im Zug. */
    public static final int MAX_MARSCHIERER = 160;
    /** Höchstens so viele Präsidenten gehen im Vorstand. */
    public static final int MAX_VORSTAND = 3;
    /** Wer mitziehen soll, muss in der Nähe wohnen. */
    public static final int SAMMEL_RADIUS = 300;
    public static final int SAMMEL_HOEHE = 32;
    /** Grenzen der Schrittlänge je Tick beim Nachrücken auf den Platz. */
    static final double MIN_SCHRITT = 0.08;
    static final double MAX_SCHRITT = 0.35;
    /** Ab diesem Abstand zum Platz läuft der Anmarsch oder der Bewohner wird direkt abgesetzt. */
    static final double SPRUNG_ABSTAND = 24.0;
    static final double MAX_BODENSPRUNG = 3.0;
    /** Höchste Höhenänderung je Schritt. */
    static final double MAX_STEIGUNG = 0.6;

    /** Alle Bewohner, die gerade im Zug marschieren. */
    private static final Map<UUID, Villager> MARSCHIERER = new LinkedHashMap<>();
    public static final int MAX_KINDER = 16;
    public static final int MAX_ALTKOENIGE = 8;

    private DorfUmzug() {}

    public static int anzahl() {
        return MARSCHIERER.size();
    }

    public static boolean marschiert(Villager v) {
        return MARSCHIERER.containsKey(v.getUUID());
    }

    /**
     * Order matters: earlier marchers are released first, then the market assembly is read before
     * it is released, so its members can still be placed by their assembled part.
     */
    private static void gestartet(ServerLevel level, Route route) {
        alleFreigeben();
        Map<Villager, Zugteil> angetreten = AntretenAmMarkt.angetreten();
        AntretenAmMarkt.alleFreigeben();

        Vec3 start = route.positionBei(0);

        if (angetreten.isEmpty() && level.dimension() == Level.OVERWORLD) {
            Schuetzendorf.lesen(level.getServer())
                    .ausrichterDorf()
                    .ifPresent(d -> Schuetzendorf.festzuzug(level, d));
        }
        List<Villager> kandidaten =
                new ArrayList<>(ohneDamen(sammeln(level, dorfmitte(level, start), start)));
        // Children are enlisted before the adults, so they already count toward the size limit
        // checked below.
        kinderEinreihen(level, dorfmitte(level, start), start);
        // Altkönige gehen als Ehrengäste in einem eigenen Zugteil.
        List<Villager> altkoenige = new ArrayList<>();

        // Altkönige are chosen from the free candidates and the assembled villagers together, each
        // villager once, at most MAX_ALTKOENIGE.
        List<Villager> alle = new ArrayList<>(kandidaten);
        angetreten.keySet().stream().filter(w -> !alle.contains(w)).forEach(alle::add);
        Altkoenige.ehrengaesteAbziehen(
                level.getServer(), alle, altkoenige, MAX_ALTKOENIGE);
        kandidaten.removeAll(altkoenige);

        // Removed from the assembled map so they are not enlisted a second time under their
        // assembled part.
        for (Villager v : altkoenige) {
            angetreten.remove(v);
            if (!marschiert(v)) {
                einreihen(v, Zugteil.ALTKOENIGE, Ausruestung.NICHTS);
            }
        }

        if (angetreten.isEmpty()) {
            einreihen(kandidaten);
            return;
        }

        // A running counter per part gives each member an index 0, 1, 2… that selects equipment.
        // Free candidates continue from the assembled counts, so after two assembled members of a
        // part the next candidate gets index 2.
        Map<Zugteil, Integer> zaehler = new EnumMap<>(Zugteil.class);
        angetreten.forEach((w, t) -> {
            int nummer = zaehler.merge(t, 1, Integer::sum) - 1;
            einreihen(w, t, t == Zugteil.VORSTAND ? Ausruestung.NICHTS : Zugverteilung.ausruestung(t, nummer));
        });
        for (Villager v : kandidaten) {
            // This limit counts everyone already enlisted, including children, Altkönige and
            // assembled villagers.
            if (MARSCHIERER.size() >= MAX_MARSCHIERER) {
                break;
            }
            if (!marschiert(v)) {
                // In this path presidents go to VORSTAND without the MAX_VORSTAND cap of
                // einreihen(list).
                Zugteil teil = Praesident.ist(v) ? Zugteil.VORSTAND : Gliederungen.gliederung(v).zugteil();
                int index = zaehler.merge(teil, 1, Integer::sum) - 1;
                einreihen(
                        v,
                        teil,
                        teil == Zugteil.VORSTAND
                                ? Ausruestung.NICHTS
                                : teil == Zugteil.SPIELMANNSZUG
                                        ? Zugverteilung.ausruestung(teil, index)
                                        : Ausruestung.GEWEHR);
            }
        }
    }

    /** Reiht die Kinder des Dorfes in den Zugteil der Kinder ein, die nächsten zuerst. */
    static void kinderEinreihen(ServerLevel level, BlockPos mitte, Vec3 start) {
        // Children march only in the overworld and only where a registered village lies around the
        // centre.
        if (level.dimension() != Level.OVERWORLD
                || Schuetzendorf.lesen(level.getServer()).dorfUm(mitte).isEmpty()) {
            return;
        }
        AABB bereich = new AABB(mitte).inflate(SAMMEL_RADIUS, SAMMEL_HOEHE, SAMMEL_RADIUS);
        List<Villager> kinder = new ArrayList<>(level.getEntitiesOfClass(
                Villager.class,
                bereich,
                v -> v.isAlive()
                        && v.isBaby()
                        && !v.isSleeping()
                        && !v.isNoAi()
                        && !v.isPassenger()
                        && !v.hasAttached(Festbesuch.GAST)
                        && !marschiert(v)));
        // Nearest to the start first, so the cap of MAX_KINDER keeps the closest children.
        kinder.sort(Comparator.comparingDouble(v -> v.position().distanceToSqr(start)));
        for (int i = 0; i < Math.min(MAX_KINDER, kinder.size()); i++) {
            einreihen(kinder.get(i), Zugteil.KINDER, Ausruestung.NICHTS);
        }
    }

    /**
     * The host's centre wins, then the registered village around wo, otherwise the block at wo.
     * Outside the overworld it is always the block at wo.
     */
    static BlockPos dorfmitte(ServerLevel level, Vec3 wo) {
        BlockPos mitte = BlockPos.containing(wo);
        if (level.dimension() == Level.OVERWORLD) {
            MinecraftServer server = level.getServer();
            mitte = Schuetzendorf.ausrichter(server)
                    .or(() -> Schuetzendorf.lesen(server)
                            .dorfUm(BlockPos.containing(wo))
                            .map(Dorf::zentrum))
                    .orElse(mitte);
        }
        return mitte;
    }

    /**
     * A registered village supplies its residents without a count limit. Otherwise all matching
     * adults in the box are taken, nearest to the start first.
     */
    static List<Villager> sammeln(ServerLevel level, BlockPos mitte, Vec3 start) {
        if (level.dimension() == Level.OVERWORLD) {
            Optional<Dorf> dorf = Schuetzendorf.lesen(level.getServer()).dorfUm(mitte);
            if (dorf.isPresent()) {
                return new ArrayList<>(
                        Festteilnehmer.bewohner(level, dorf.get(), Integer.MAX_VALUE, start));
            }
        }

        // A one-block box grown by 300 horizontally and 32 vertically on each side: 601 blocks
        // wide and 65 high.
        AABB bereich = new AABB(mitte).inflate(SAMMEL_RADIUS, SAMMEL_HOEHE, SAMMEL_RADIUS);
        List<Villager> kandidaten = new ArrayList<>(level.getEntitiesOfClass(
                Villager.class,
                bereich,
                v -> v.isAlive()
                        && !v.isBaby()
                        && !v.isSleeping()
                        && !v.isNoAi()
                        && !v.isTrading()
                        && !v.isPassenger()));
        kandidaten.sort(Comparator.comparingDouble(v -> v.position().distanceToSqr(start)));
        return kandidaten;
    }

    /** Damen laufen im Festzug nicht mit. */
    public static List<Villager> ohneDamen(List<Villager> kandidaten) {
        return kandidaten.stream().filter(v -> !FrauenKleidung.dame(v)).toList();
    }

    /** Präsidenten kommen in den Vorstand, die übrigen nach ihrer Gliederung. */
    static void einreihen(List<Villager> kandidaten) {
        // The first three presidents in list order form the Vorstand; later presidents count among
        // the others.
        List<Villager> vorstand = new ArrayList<>();
        List<Villager> uebrige = new ArrayList<>();
        int belegt = MARSCHIERER.size();
        for (Villager v : kandidaten) {
            if (Praesident.ist(v) && vorstand.size() < MAX_VORSTAND) {
                vorstand.add(v);
            } else if (belegt + vorstand.size() + uebrige.size() < MAX_MARSCHIERER) {
                // Others are added only while the total stays below 160.
                uebrige.add(v);
            }
        }
        // Presidents found after the others can push the total above the limit. With 158 others
        // and then 3 presidents and nobody enlisted before, platz is 157 and the list is cut to 157.
        int platz = Math.max(0, MAX_MARSCHIERER - belegt - vorstand.size());
        if (uebrige.size() > platz) {
            uebrige = uebrige.subList(0, platz);
        }
        vorstand.forEach(v -> einreihen(v, Zugteil.VORSTAND, Ausruestung.NICHTS));

        // One part per entry is read by index, so teile must be at least as long as uebrige.
        List<Zugteil> teile = Gliederungen.zugteile(uebrige);
        Map<Zugteil, Integer> zaehler = new EnumMap<>(Zugteil.class);
        for (int i = 0; i < uebrige.size(); i++) {
            Zugteil teil = teile.get(i);
            int nummer = zaehler.merge(teil, 1, Integer::sum) - 1;
            einreihen(uebrige.get(i), teil, Zugverteilung.ausruestung(teil, nummer));
        }
    }

    /**
     * AI off, navigation stopped and motion zeroed so only bewegen moves them. The tag lets
     * ENTITY_LOAD recognise leftover marchers. The main hand is overwritten, with an empty stack
     * for no equipment.
     */
    public static void einreihen(Villager v, Zugteil teil, Ausruestung ausruestung) {
        v.addTag(TAG);
        v.setNoAi(true);
        v.getNavigation().stop();
        v.setDeltaMovement(Vec3.ZERO);
        v.setItemSlot(EquipmentSlot.MAINHAND, ausruestungsStack(v, ausruestung));
        MARSCHIERER.put(v.getUUID(), v);
        // Die Reihenfolge verwaltet der Zug, nicht die Bewohner: erst einreihen, dann losgehen.
        Umzug.anmelden(v.getUUID(), teil);
    }

    /** Gewehrträger tragen statt des Gewehrs eine Festfackel. */
    static boolean fackeln;
    /** Kopfdrehung bei „Augen rechts“. */
    static final float AUGEN_RECHTS_WINKEL = 60f;

    /** Das Stück für die Haupthand, je nach Ausrüstung; ohne Ausrüstung bleibt die Hand leer. */
    static ItemStack
            ausruestungsStack(Villager v, Ausruestung a) {
        // Priority: sabre, then torch for rifle bearers while fackeln is set, instrument, staff,
        // flag, rifle, else empty. A sabre therefore beats the torch.
        if (a.saebel()) return Gliederungen.saebel();
        if (fackeln && a.gewehr()) return new ItemStack(FestabendItems.FESTFACKEL);
        if (a.instrument().isPresent()) {
            return new ItemStack(FestInhalte.INSTRUMENTE.get(a.instrument().get()));
        }
        if (a.stab() != Stab.KEINER) {
            return new ItemStack(
                    a.stab() == Stab.DIRIGENT ? FestInhalte.TAKTSTOCK : FestInhalte.TAMBOURMAJORSTAB);
        }
        if (a.fahne()) {
            // Kompaniefahne, wenn eine Kompanie vergeben ist, sonst die Fahne des Schützenvereins.
            return a.kompanie() > 0 ? kompaniefahne(v, a.kompanie()) : vereinsfahne(v);
        }
        return a.gewehr() ? new ItemStack(ModItems.SCHUETZENGEWEHR) : ItemStack.EMPTY;
    }

    /** Die Fahne, unter der dieser Bewohner geht: die seines Dorfes und des Schützenvereins darin. */
    static ItemStack vereinsfahne(Villager v) {
        Heimat h = heimat(v);
        return Tragefahne.fuer(v.level().registryAccess(), DorfFarben.von(h.dorf()), h.name());
    }

    /** Die Fahne der Schützenrotte {@code kompanie} seines Dorfes — in deren Dorffarben. */
    static ItemStack kompaniefahne(Villager v, int kompanie) {
        Heimat h = heimat(v);
        return Tragefahne.fuer(
                v.level().registryAccess(),
                DorfFarben.von(h.dorf()),
                Gliederungen.kompaniefahne(
                        kompanie, h.name()));
    }

    /**
     * Wo dieser Bewohner zuhause ist: das Dorf und sein Name. Ein Gast gehört zu seinem
     * Heimatdorf; ist keins bekannt, gilt der Heimatname des Gastes, sonst bleibt der Name leer.
     */
    private record Heimat(Dorf dorf, String name) {}

    /**
     * A guest belongs to the village at its home, everyone else to the village around their block.
     * Outside the overworld the village is null and the name empty.
     */
    private static Heimat heimat(Villager v) {
        Dorf dorf = null;
        String name = "";
        if (v.level() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD) {
            DorfRegister register = Schuetzendorf.lesen(level.getServer());
            Gast gast = v.getAttached(Festbesuch.GAST);
            dorf = (gast != null ? register.dorfBei(gast.heimat()) : register.dorfUm(v.blockPosition()))
                    .orElse(null);
            name = dorf != null ? dorf.name() : gast != null ? gast.heimatName() : "";
        }
        return new Heimat(dorf, name);
    }

    /**
     * Deregistered first, then equipment dropped, AI restored and finally moved out of any block
     * they ended up in.
     */
    public static void freigeben(Villager v) {
        MARSCHIERER.remove(v.getUUID());
        Umzug.abmelden(v.getUUID());
        v.removeTag(TAG);
        ablegen(v);
        v.setNoAi(false);
        herausstellen(v);
    }

    /** Nimmt dem Bewohner die Zugausrüstung aus der Hand. */
    private static void ablegen(Villager v) {
        if (istAusruestung(v.getMainHandItem())) {
            v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    static boolean istAusruestung(ItemStack stack) {
        return stack.getItem() instanceof InstrumentItem
                || stack.is(FestInhalte.TAMBOURMAJORSTAB)
                || stack.is(FestInhalte.TAKTSTOCK)
                || Tragefahne.ist(stack)
                || stack.is(ModItems.SCHUETZENGEWEHR)
                || Gliederungen.istSaebel(stack)
                || stack.is(FestabendItems.FESTFACKEL);
    }

    /** Gibt alle Marschierer frei; bereits entfernte werden nur abgemeldet. */
    static void alleFreigeben() {
        // Iterates over a copy because freigeben removes entries from MARSCHIERER. Removed
        // entities are only deregistered and otherwise left alone.
        for (Villager v : List.copyOf(MARSCHIERER.values())) {
            if (v.isRemoved()) {
                MARSCHIERER.remove(v.getUUID());
                Umzug.abmelden(v.getUUID());
            } else {
                freigeben(v);
            }
        }
    }

    private static void tick(MinecraftServer server) {
        if (MARSCHIERER.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Villager>> it =
                MARSCHIERER.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Villager> e = it.next();
            Villager v = e.getValue();
            // Dead or removed marchers are dropped through the iterator and deregistered from the
            // Umzug; the rest get one step per tick.
            if (v.isRemoved() || !v.isAlive()) {
                it.remove();
                Umzug.abmelden(e.getKey());
                continue;
            }
            // While waiting at the start they head for their waiting spot, afterwards for their
            // place in the procession. Without a target they stay put.
            if (Umzug.wartetAmStart(e.getKey())) {
                AntretenAmMarkt.warteplatz(e.getKey()).ifPresent(ziel -> bewegen(v, ziel));
            } else {
                Umzug.platzFuer(e.getKey()).ifPresent(ziel -> bewegen(v, ziel));
            }
        }
    }

    /** Bewegt einen Teilnehmer einen Schritt auf seinen Platz im Zug zu. */
    public static void bewegen(LivingEntity v, Ziel ziel) {
        if (!(v.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 hier = v.position();
        // Ein erreichbarer Stand am Ziel, sonst das Ziel selbst.
        Vec3 p = v.noPhysics
                ? ziel.position()
                : erreichbar(level, v, ziel).orElse(ziel.position());
        double dx = p.x - hier.x;
        double dz = p.z - hier.z;
        double abstand = Math.sqrt(dx * dx + dz * dz);
        float yaw = ziel.yaw();

        // Weit weg: den Anmarsch laufen lassen.
        if (abstand > SPRUNG_ABSTAND && !v.noPhysics  && !(v instanceof KutscheEntity)) {
            // Single-element array as a mutable holder, because the anonymous class can only
            // capture effectively final locals. Carriages and noPhysics entities never take this
            // walking path.
            final Vec3[] blick = {null};
            Anmarsch.Ergebnis e = Anmarsch.schritt(level, v, p, new Anmarsch.Stellen() {
                @Override public double boden(double x, double z, double yNahe) {
                    return DorfUmzug.boden(level, x, z, yNahe);
                }

                @Override public boolean frei(double x, double y, double z) {
                    return DorfUmzug.frei(level, v, x, y, z);
                }

                @Override public void setzen(Vec3 neu, Vec3 richtung) {
                    v.setPos(neu.x, neu.y, neu.z);
                    blick[0] = richtung;
                }
            });
            if (e == Anmarsch.Ergebnis.GELAUFEN) {
                // Below a squared horizontal length of 1e-6 the walking direction gives no usable
                // yaw, so the target's yaw is kept.
                if (blick[0] != null && blick[0].horizontalDistanceSqr() > 1.0E-6) {
                    yaw = Formation.yaw(blick[0]);
                }
                v.setDeltaMovement(Vec3.ZERO);
                v.setYRot(yaw);
                v.setYBodyRot(yaw);
                v.setYHeadRot(yaw);
                return;
            }
        }

        // Within 24 blocks counts as arrived.
        if (abstand <= SPRUNG_ABSTAND) {
            // Nah genug: der Anmarsch ist beendet.
            Anmarsch.angekommen(v.getUUID());
        }

        // Absetzen
        if (abstand > SPRUNG_ABSTAND) {
            // Still more than 24 blocks away after the walking step: place them directly on the
            // target's ground, only if it is loaded and free, unless noPhysics.
            if (level.isLoaded(BlockPos.containing(p))) {
                double zy = boden(level, p.x, p.z, p.y);
                if (v.noPhysics || frei(level, v, p.x, zy, p.z)) {
                    v.setPos(p.x, zy, p.z);
                }
            }
        } else if (abstand > 0.001) {
            // Nahe: schrittweise nachrücken.
            double schritt = Math.min(abstand, Mth.clamp(abstand * 0.25, MIN_SCHRITT, MAX_SCHRITT));
            // Step is a quarter of the distance, clamped to 0.08–0.35 and never beyond the target:
            // 1.0 gives 0.25, 4.0 gives 0.35, and 0.05 gives 0.05.
            double nx = hier.x + dx / abstand * schritt;
            double nz = hier.z + dz / abstand * schritt;
            if (level.isLoaded(BlockPos.containing(nx, hier.y, nz))) {
                // Height may change by at most 0.6 per step, so even a large ground difference is
                // climbed over several ticks.
                double ny = hier.y + Mth.clamp(boden(level, nx, nz, p.y) - hier.y, -MAX_STEIGUNG, MAX_STEIGUNG);
                if (v.noPhysics || frei(level, v, nx, ny, nz)) {
                    v.setPos(nx, ny, nz);

                } else {
                    // Kein Durchkommen: direkt auf den Platz, wenn dort frei ist.
                    double zy = boden(level, p.x, p.z, p.y);
                    if (frei(level, v, p.x, zy, p.z)) {
                        v.setPos(p.x, zy, p.z);
                    }
                }
            }
            // Schaut, wohin er läuft. Auf den letzten Zentimetern liefe ihm die Richtung davon.
            if (abstand > 0.5) {
                // Only beyond half a block, so the facing does not flip on the last few
                // centimetres.
                yaw = Formation.yaw(new Vec3(dx, 0, dz));
            }
        }
        v.setDeltaMovement(Vec3.ZERO);
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        // Bei „Augen rechts“ dreht sich der Kopf zur Seite.
        v.setYHeadRot(Umzug.augenRechtsGilt(level.getServer()) ? yaw + AUGEN_RECHTS_WINKEL : yaw);
    }

    /**
     * Wo er steht, ohne festzusitzen: erst am Ziel selbst, dann an seiner Mitte. Passt er so
     * nirgends hin, bleibt das Ergebnis leer.
     */
    static Optional<Vec3> erreichbar(ServerLevel level, LivingEntity v, Ziel ziel) {
        // The target point is tried first, then the target's centre; unloaded points are skipped.
        for (Vec3 p : new Vec3[] {ziel.position(), ziel.mitte()}) {
            if (level.isLoaded(BlockPos.containing(p))) {
                double y = boden(level, p.x, p.z, p.y);
                if (frei(level, v, p.x, y, p.z)) {
                    return Optional.of(new Vec3(p.x, y, p.z));
                }
            }
        }
        return Optional.empty();
    }

    /** Die Standhöhe nahe der Routenhöhe; ohne Boden bleibt es bei der Routenhöhe. */
    private static double boden(ServerLevel level, double x, double z, double routenHoehe) {
        // The search starts at the route height rounded to the nearest block. Integer.MIN_VALUE
        // means no ground was found.
        int y = WeltGelaende.standhoehe(
                level, Mth.floor(x), Mth.floor(z), Mth.floor(routenHoehe + 0.5), 3);
        return y == Integer.MIN_VALUE ? routenHoehe : y;
    }

    /** Ob er an der Stelle ohne Kollision steht. */
    private static boolean frei(ServerLevel level, LivingEntity v, double x, double y, double z) {
        // The entity's box shifted by the offset, so collision is tested at the new position.
        return level.noCollision(v, v.getBoundingBox().move(x - v.getX(), y - v.getY(), z - v.getZ()));
    }

    /** Wo er geendet ist, dort bleibt er nicht stecken. */
    private static void herausstellen(Villager v) {
        // Only when colliding: moved up to the top of its column on the heightmap without leaves.
        if (v.level() instanceof ServerLevel level && !level.noCollision(v)) {
            int y = level.getHeight(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    v.getBlockX(),
                    v.getBlockZ());
            v.setPos(v.getX(), y, v.getZ());
        }
    }

    /**
     * Wer im Zug, beim Antreten, im Fackelmarsch oder in der Parade ist oder in einer Kutsche
     * sitzt, nimmt keinen Schaden.
     */
    public static boolean geschuetzt(Villager v) {
        return marschiert(v) || AntretenAmMarkt.steht(v) || Fackelmarsch.steht(v) || DorfParade.marschiert(v)
                || v.getVehicle() instanceof KutscheEntity;
    }

    public static void register() {
        // Reaching the end, an abort and server shutdown all release every marcher.
        UmzugEvents.START.register(DorfUmzug::gestartet);
        UmzugEvents.ZIEL.register((level, gesamt) -> alleFreigeben());
        UmzugEvents.ABGEBROCHEN.register(server -> alleFreigeben());
        ServerTickEvents.END_SERVER_TICK.register(DorfUmzug::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> alleFreigeben());

        // Beim Laden liegengebliebene Marschierer freigeben.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Because of short-circuiting, removeTag only runs once the other checks pass. It
            // returns true only if the tag was present, so only tagged villagers that no running
            // march, assembly or parade holds are released.
            if (entity instanceof Villager v
                    && !marschiert(v)
                    && !AntretenAmMarkt.steht(v)
                    && !DorfParade.marschiert(v)
                    && v.removeTag(TAG)) {
                freigeben(v);
            }
        });

        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, quelle, menge) -> {
            if (entity instanceof Villager v && geschuetzt(v)) {
                return false;
            }
            return true;
        });

        // Stirbt ein Marschierer, legt er die Zugausrüstung ab.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, quelle, schaden) -> {
            // Clears the hand while they still count as a marcher; death itself is never
            // prevented, and tick drops the entry once they are dead.
            if (entity instanceof Villager v && marschiert(v)) {
                ablegen(v);
            }
            return true;
        });
    }
}
