package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jspecify.annotations.Nullable;

/**
 * Ausnahmeorte der Hallenreparatur: Planstellen, die Spieler abgebaut haben
 * oder die beim Abbau mit verloren gingen. Sie stehen im Attachment
 * {@link Hallenreparatur#ABGEBAUT} und werden nicht repariert.
 */
public final class HallenreparaturAusnahmen {

    /** Umkreis um einen abgebauten Block, in dem Planstellen beobachtet werden. */
    public static final int UMKREIS = 2;

    /** Zwischengespeicherte Schlüsselmenge zur zuletzt gelesenen Liste. */
    private static @Nullable List<BlockPos> quelle;
    /**
     * This cache is valid only while the attached list is the same instance, checked by identity,
     * so every write has to store a new list.
     */
    private static Set<Long> menge = Set.of();

    // Planstellen, die vor dem laufenden Abbau rund um die Abbaustelle standen.
    // Fehlen sie danach, sind sie mit dem Abbau verloren gegangen.
    private static @Nullable BlockPos abbauStelle;
    private static List<BlockPos> vorher = new ArrayList<>();

    private HallenreparaturAusnahmen() {}

    /** Ist diese Stelle von der Reparatur ausgenommen? */
    public static boolean ausgenommen(ServerLevel level, BlockPos pos) {
        return menge(level).contains(schluessel(pos));
    }

    /**
     * Vor einem Abbau: merkt die Planstellen im {@link #UMKREIS}, an denen noch
     * der geplante Block steht.
     */
    public static void vorDemAbbau(ServerLevel level, HallenLage lage, BlockPos pos) {
        // With several halls this hook runs once per hall for the same break. The list is reset
        // only when the position changes, so entries from every hall collect together.
        if (!pos.equals(abbauStelle)) {
            // Neuer Abbau: die vorigen Stellen verwerfen.
            abbauStelle = pos.immutable();
            vorher = new ArrayList<>();
        }
        HallenPlan plan = Hallenbau.gespeichert();
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-UMKREIS, -UMKREIS, -UMKREIS),
                pos.offset(UMKREIS, UMKREIS, UMKREIS))) {
            BlockState soll = geplant(plan, lage, p);
            // Only the block type is compared, not the full state, so a block that is rotated or
            // opened still counts as standing.
            if (soll != null && level.getBlockState(p).is(soll.getBlock())) {
                vorher.add(p.immutable());
            }
        }
    }

    /** Nach einem Abbau: die abgebaute Planstelle und alle dabei verlorenen
     *  Stellen als Ausnahmen merken. */
    public static void nachDemAbbau(ServerLevel level, HallenLage lage, BlockPos pos,
            BlockState abgebaut) {
        HallenPlan plan = Hallenbau.gespeichert();
        List<BlockPos> neu = new ArrayList<>();
        BlockState soll = geplant(plan, lage, pos);
        // The position is recorded only if the broken block is the planned type.
        if (soll != null && abgebaut.is(soll.getBlock())) {
            neu.add(pos.immutable());
            // Bei Türen die andere Hälfte mitnehmen.
            if (soll.hasProperty(DoorBlock.HALF)) {
                // The plan's half decides, not the world's: a planned lower half means the other
                // half is above.
                neu.add(soll.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                        ? pos.above() : pos.below());
            }
        }
        // The saved positions are used only for this same break, then cleared. With several halls,
        // the first after-call uses all of them.
        if (pos.equals(abbauStelle)) {
            for (BlockPos p : vorher) {
                if (HallenreparaturBaustelle.fehlt(level.getBlockState(p))) neu.add(p);
            }
            abbauStelle = null;
            vorher = new ArrayList<>();
        }
        merken(level, neu);
    }

    /** Merkt alle Planstellen, an denen gerade nicht der geplante Block steht.
     *
     *  @return Zahl der neuen Ausnahmeorte, oder {@code -1}, wenn die Halle
     *          nicht ganz geladen ist */
    public static int uebernehmen(ServerLevel level, HallenLage lage) {
        // Returning -1 when not fully loaded keeps positions in unloaded chunks from being
        // recorded as missing.
        if (!Hallenreparatur.geladen(level, lage)) return -1;
        List<BlockPos> stellen = new ArrayList<>();
        for (HallenPlan.Eintrag e : Hallenbau.gespeichert().eintraege()) {
            // Air entries are skipped, so only solid plan blocks can become exceptions.
            if (e.zustand().isAir()) continue;
            BlockPos p = lage.welt(e.x(), e.y(), e.r());
            if (!level.getBlockState(p).is(e.zustand().getBlock())) stellen.add(p);
        }
        return merken(level, stellen);
    }

    /** Nimmt Stellen wieder aus den Ausnahmen heraus. */
    public static void streichen(ServerLevel level, Collection<BlockPos> stellen) {
        List<BlockPos> alt = level.getAttached(Hallenreparatur.ABGEBAUT);
        if (stellen.isEmpty() || alt == null) return;
        Set<Long> weg = new HashSet<>();
        for (BlockPos p : stellen) weg.add(schluessel(p));
        List<BlockPos> rest = alt.stream().filter(p -> !weg.contains(schluessel(p))).toList();
        // An empty result removes the attachment instead of storing an empty list. If the size is
        // unchanged, nothing matched and nothing is written.
        if (rest.isEmpty()) level.removeAttached(Hallenreparatur.ABGEBAUT);
        else if (rest.size() != alt.size()) level.setAttached(Hallenreparatur.ABGEBAUT, rest);
    }

    // --- Interna ---------------------------------------------------------------

    /** Setzt die zwischengespeicherten Zustände zurück. */
    static void vergessen() {
        quelle = null;
        menge = Set.of();
        abbauStelle = null;
        vorher = new ArrayList<>();
    }

    /** Was der Plan an {@code p} vorsieht - {@code null}: keine Planstelle. */
    private static @Nullable BlockState geplant(HallenPlan plan, HallenLage lage, BlockPos p) {
        int[] l = lage.lokal(p);
        return plan.belegt(l[0], l[1], l[2]) ? plan.get(l[0], l[1], l[2]) : null;
    }

    /** Fügt Stellen dem Attachment hinzu, nie doppelt; gibt die Zahl der neuen zurück. */
    private static int merken(ServerLevel level, List<BlockPos> stellen) {
        // This is a copy, because adding to the cached set would leave it out of step with quelle.
        // It also removes duplicates within stellen.
        Set<Long> schon = new HashSet<>(menge(level));
        List<BlockPos> liste = new ArrayList<>(level.getAttachedOrElse(Hallenreparatur.ABGEBAUT, List.of()));
        int dazu = 0;
        for (BlockPos p : stellen) {
            if (schon.add(schluessel(p))) {
                liste.add(p.immutable());
                dazu++;
            }
        }
        // List.copyOf stores a new instance, which makes menge rebuild its set on the next read.
        if (dazu > 0) level.setAttached(Hallenreparatur.ABGEBAUT, List.copyOf(liste));
        return dazu;
    }

    private static Set<Long> menge(ServerLevel level) {
        List<BlockPos> liste = level.getAttachedOrElse(Hallenreparatur.ABGEBAUT, List.of());
        // The set is rebuilt only when a different list instance is attached.
        if (liste != quelle) {
            Set<Long> neu = new HashSet<>();
            for (BlockPos p : liste) neu.add(schluessel(p));
            quelle = liste;
            menge = neu;
        }
        return menge;
    }

    private static long schluessel(BlockPos p) {
        return BlockPos.asLong(p.getX(), p.getY(), p.getZ());
    }
}
