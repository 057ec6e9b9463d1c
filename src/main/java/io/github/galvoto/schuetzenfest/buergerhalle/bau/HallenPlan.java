/*
 * Collects the block states of a building in a map keyed by packed plan coordinates. Each write
 * replaces any earlier one at the same position, so the order in which a builder calls setze,
 * fuelle, luft and tuer decides what remains. Explicit air is stored as a real entry and is kept
 * apart from an empty position. eintraege hands out everything in a fixed order, bottom layer
 * first.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Sammelt die Blöcke eines Baus in Plankoordinaten (x, y, r), bevor sie in
 * die Welt gesetzt werden.
 */
public final class HallenPlan {

    /**
     * Air entries still count for hat and groesse; only belegt ignores them.
     */
    private static final BlockState LUFT = Blocks.AIR.defaultBlockState();

    /** Schlüssel ist {@link BlockPos#asLong} der Plankoordinaten. */
    private final Map<Long, BlockState> bloecke = new HashMap<>();

    /**
     * One unpacked map entry, with the plan coordinates and the state to place.
     */
    public record Eintrag(int x, int y, int r, BlockState zustand) {}

    /**
     * BlockPos.asLong packs x and r into 26 bits and y into 12, so plan coordinates must stay
     * within those ranges to keep keys distinct.
     */
    public void setze(int x, int y, int r, BlockState zustand) {
        bloecke.put(BlockPos.asLong(x, y, r), zustand);
    }

    /**
     * Bounds are inclusive and may come in any order: fuelle(3, 1, …) covers x 1, 2 and 3.
     */
    public void fuelle(int x0, int x1, int y0, int y1, int r0, int r1, BlockState zustand) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++) {
                    setze(x, y, r, zustand);
                }
            }
        }
    }

    public void luft(int x0, int x1, int y0, int y1, int r0, int r1) {
        fuelle(x0, x1, y0, y1, r0, r1, LUFT);
    }

    /** Der eingetragene Stand, nicht der Weltstand. */
    public BlockState get(int x, int y, int r) {
        // Returns null when nothing has been entered at that position.
        return bloecke.get(BlockPos.asLong(x, y, r));
    }

    public boolean hat(int x, int y, int r) {
        return bloecke.containsKey(BlockPos.asLong(x, y, r));
    }

    /** Eingetragen und keine Luft. */
    public boolean belegt(int x, int y, int r) {
        BlockState s = get(x, y, r);
        return s != null && !s.isAir();
    }

    /**
     * After removal, hat returns false again, unlike overwriting the position with air.
     */
    public void entferne(int x, int y, int r) {
        bloecke.remove(BlockPos.asLong(x, y, r));
    }

    /**
     * Setzt beide Hälften einer geschlossenen Tür. Hat der Block keine
     * Türhälften, werden beide Stellen mit Luft belegt.
     */
    public void tuer(int x, int y, int r, BlockState tuer, Direction blick, DoorHingeSide scharnier) {
        BlockState unten = Bauteile.blick(tuer, blick);
        if (!unten.hasProperty(DoorBlock.HALF)) {
            setze(x, y, r, LUFT);
            setze(x, y + 1, r, LUFT);
            return;
        }
        // The upper half copies the lower one, including facing and hinge, and changes only HALF;
        // the door fills y and y+1.
        unten = unten
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
                .setValue(DoorBlock.HINGE, scharnier)
                .setValue(DoorBlock.OPEN, false);
        setze(x, y, r, unten);
        setze(x, y + 1, r, unten.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** Alle Einträge, sortiert nach {@code y}, dann {@code r}, dann {@code x}. */
    public List<Eintrag> eintraege() {
        List<Eintrag> liste = new ArrayList<>(bloecke.size());
        for (Map.Entry<Long, BlockState> e : bloecke.entrySet()) {
            long k = e.getKey();
            liste.add(new Eintrag(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k), e.getValue()));
        }
        // HashMap order is unspecified, so sorting gives a repeatable order: all y 0 entries come
        // before y 1, and within a layer entries are ordered by r, then x.
        liste.sort(Comparator.comparingInt(Eintrag::y)
                .thenComparingInt(Eintrag::r)
                .thenComparingInt(Eintrag::x));
        return liste;
    }

    public int groesse() {
        return bloecke.size();
    }
}
