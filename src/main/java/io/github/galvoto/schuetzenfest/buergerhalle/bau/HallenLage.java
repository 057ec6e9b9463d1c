/*
 * Converts between plan coordinates (x to the right, y up, r forward) and world coordinates, based
 * on an origin and a horizontal facing. welt and lokal are inverse mappings built from the same
 * two unit steps, vorwaerts and rechts. kasten turns a plan box into a world box. drehung,
 * richtung and zustand turn directions and block states drawn in the plan into the matching world
 * orientation.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Gelaendeplan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Verbindet das lokale Planmaß der Halle (x nach rechts, y nach oben, r nach
 * vorn) mit den Koordinaten der Welt.
 */
public record HallenLage(BlockPos ursprung, Direction vorwaerts) {

    /**
     * Vertical facings are rejected here, so rechts and drehung only ever see NORTH, EAST, SOUTH
     * or WEST.
     */
    public HallenLage {
        ursprung = ursprung.immutable();
        if (!vorwaerts.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("Halle muss waagerecht ausgerichtet sein: "
                    + vorwaerts);
        }
    }

    public static HallenLage von(Festwiese wiese) {
        // Der Ursprung liegt 45 Blöcke hinter der Vorderkante der Wiese.
        return new HallenLage(wiese.vorderkante().relative(wiese.richtung(),
                45), wiese.richtung());
    }

    /** Ursprung 45 Blöcke in die Tiefe, mittig in der Lage, auf der gegebenen Höhe. */
    public static HallenLage von(Gelaendeplan.Lage lage, int hoehe, Direction richtung) {
        // mitte[0] and mitte[1] are used as world x and z; the height comes from the caller.
        int[] mitte = lage.welt(45, lage.mitte());
        return new HallenLage(new BlockPos(mitte[0], hoehe, mitte[1]), richtung);
    }

    public Direction rechts() {
        return vorwaerts.getClockWise();
    }

    /**
     * Example with vorwaerts SOUTH, so rechts is WEST (step x -1): welt(2, 0, 3) moves x by -1*2 +
     * 0*3 = -2 and z by 0*2 + 1*3 = 3.
     */
    public BlockPos welt(int x, int y, int r) {
        Direction rechts = rechts();
        return ursprung.offset(
                rechts.getStepX() * x + vorwaerts.getStepX() * r,
                y,
                rechts.getStepZ() * x + vorwaerts.getStepZ() * r);
    }

    public Vec3 weltMitte(int x, int y, int r) {
        return Vec3.atBottomCenterOf(welt(x, y, r));
    }

    /** Rückrichtung: Welt- in Plankoordinaten. */
    public int[] lokal(BlockPos p) {
        // Projects the world offset back onto the same two steps; for the SOUTH case above, dx -2
        // and dz 3 give x = 2 and r = 3.
        int dx = p.getX() - ursprung.getX();
        int dz = p.getZ() - ursprung.getZ();
        Direction rechts = rechts();
        return new int[]{
                dx * rechts.getStepX() + dz * rechts.getStepZ(),
                p.getY() - ursprung.getY(),
                dx * vorwaerts.getStepX() + dz * vorwaerts.getStepZ()
        };
    }

    public AABB kasten(
            int x0,
            int x1,
            int y0,
            int y1,
            int r0,
            int r1) {
        BlockPos von = welt(x0, y0, r0);
        BlockPos bis = welt(x1, y1, r1);
        // Rotation can swap which corner is smaller, so min and max are taken; +1 makes the box
        // cover the far blocks completely.
        return new AABB(
                Math.min(von.getX(), bis.getX()),
                Math.min(von.getY(), bis.getY()),
                Math.min(von.getZ(), bis.getZ()),
                Math.max(von.getX(), bis.getX()) + 1,
                Math.max(von.getY(), bis.getY()) + 1,
                Math.max(von.getZ(), bis.getZ()) + 1);
    }

    /**
     * NORTH maps to no rotation, so plan directions and states are drawn as if the hall faced
     * north.
     */
    public Rotation drehung() {
        return switch (vorwaerts) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public Direction richtung(Direction imPlan) {
        return drehung().rotate(imPlan);
    }

    public BlockState zustand(BlockState imPlan) {
        return imPlan.rotate(drehung());
    }
}
