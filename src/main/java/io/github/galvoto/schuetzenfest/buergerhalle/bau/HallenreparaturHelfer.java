package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.bedienung.Saalkellner;
import io.github.galvoto.schuetzenfest.buergerhalle.Hallenwirte;
import io.github.galvoto.schuetzenfest.dorf.AntretenAmMarkt;
import io.github.galvoto.schuetzenfest.dorf.DorfParade;
import io.github.galvoto.schuetzenfest.dorf.DorfUmzug;
import io.github.galvoto.schuetzenfest.dorf.Fackelmarsch;
import io.github.galvoto.schuetzenfest.dorf.Festgang;
import io.github.galvoto.schuetzenfest.dorf.Festteilnehmer;
import io.github.galvoto.schuetzenfest.dorf.Marschschmuck;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.festabend.Liveband;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festbesuch.FashionWilli;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festbesuch.FotografEugen;
import io.github.galvoto.schuetzenfest.festprogramm.Fruehschoppenhalle;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Wählt die Dorfbewohner aus, die bei der Hallenreparatur helfen dürfen.
 */
final class HallenreparaturHelfer {

    /** So weit um die Halle herum werden Helfer gesucht. */
    static final double UMKREIS = 48.0;

    /** Präfix der Tags, mit denen das Modul Rollen vergibt. */
    static final String ROLLEN_TAG = "schuetzenfest_";

    /** Aktivitäten, bei denen ein Dorfbewohner nicht als Helfer genommen wird. */
    static final List<Activity> TAGESPLAN = List.of(
            Activity.PANIC, Activity.HIDE, Activity.RAID, Activity.PRE_RAID, Activity.REST
    );

    private HallenreparaturHelfer() {
    }

    /** Der Helfer für die Stelle: der bisherige, solange er taugt, sonst der nächste freie Dorfbewohner. */
    static @Nullable Villager helfer(final ServerLevel level, final HallenLage lage, final @Nullable Villager bisher, final BlockPos ziel, final Predicate<Villager> erlaubt) {
        // The search area is the hall outline grown by 48 blocks on every side.
        final AABB bereich = Hallenreparatur.umriss(lage).inflate(UMKREIS);
        // Den bisherigen Helfer behalten, solange er im Bereich, frei und erlaubt ist.
        if (bisher != null && bisher.level() == level && bereich.contains(bisher.position()) && frei(bisher) && erlaubt.test(bisher)) {
            return bisher;
        }
        final Vec3 bezug = Vec3.atCenterOf(ziel);
        // Otherwise the free, permitted villager whose feet are nearest the spot's centre is
        // chosen. The result is null when none qualifies.
        return level.getEntitiesOfClass(Villager.class, bereich,
                        v -> HallenreparaturHelfer.frei(v) && erlaubt.test(v)).stream()
                .min(Comparator.comparingDouble(v -> v.position().distanceToSqr(bezug)))
                .orElse(null);
    }

    /** Nimmt dem Dorfbewohner das Laufziel, außer er ist tot oder in Panik. */
    static void loslassen(final Villager v) {
        // A dead or panicking villager keeps its walk target, so a panic walk is not cut short.
        if (!v.isAlive() || v.getBrain().isActive(Activity.PANIC)) {
            return;
        }
        v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    /** Der nächste freie Dorfbewohner, dessen Augen höchstens {@code nah} von der Stelle entfernt sind. */
    static @Nullable Villager naechster(final ServerLevel level, final BlockPos ziel, final double nah) {
        final Vec3 mitte = Vec3.atCenterOf(ziel);
        // The box query is a prefilter; the distance filter trims it to a sphere of radius nah
        // around the eyes.
        return level.getEntitiesOfClass(Villager.class,
                        new AABB(ziel).inflate(nah), HallenreparaturHelfer::frei).stream()
                .filter(v -> v.getEyePosition().distanceToSqr(mitte) <= nah * nah)
                .min(Comparator.comparingDouble(v -> v.getEyePosition().distanceToSqr(mitte)))
                .orElse(null);
    }

    /** Darf der Dorfbewohner mithelfen? */
    static boolean frei(final Villager v) {
        // Any one of these checks excludes the villager; their order only affects cost.
        return Festteilnehmer.kannMitmachen(v) && !tagesplan(v) && !modBeruf(v) && !rolle(v);
    }

    /** Ist eine der Tagesplan-Aktivitäten aktiv? */
    private static boolean tagesplan(final Villager v) {
        for (final Activity a : TAGESPLAN) {
            if (v.getBrain().isActive(a)) {
                return true;
            }
        }
        return false;
    }

    /** Hat er einen Beruf aus diesem Modul? */
    private static boolean modBeruf(final Villager v) {
        // A villager with a profession in the schuetzenfest namespace is never a helper; a
        // profession without a key counts as not.
        return v.getVillagerData().profession().unwrapKey()
                .map(k -> k.identifier().getNamespace().equals("schuetzenfest"))
                .orElse(false);
    }

    /** Hat er eine Rolle im Festgeschehen? */
    private static boolean rolle(final Villager v) {
        if (Praesident.ist(v) || Hallenwirte.ist(v) || Saalkellner.ist(v)
                || Festbesuch.istGast(v) || FotografEugen.ist(v) || FashionWilli.ist(v)
                || Liveband.musiker(v) || Liveband.aufDerBuehne(v)
                || Zeltfeier.feiert(v) || Fruehschoppenhalle.gast(v)
                || Festaufbau.hilft(v) || Marschschmuck.hilft(v) || Festgang.geht(v)
                || DorfUmzug.marschiert(v) || DorfParade.marschiert(v)
                || AntretenAmMarkt.steht(v) || Fackelmarsch.steht(v)) {
            return true;
        }
        // Any entity tag starting with schuetzenfest_ marks a role, even without a matching check
        // above.
        for (final String tag : v.entityTags()) {
            if (tag.startsWith(ROLLEN_TAG)) {
                return true;
            }
        }
        return false;
    }
}
