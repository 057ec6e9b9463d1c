/*
 * Maps the four compass directions to unit X/Z steps; the opposite and perpendicular turns step
 * through the clockwise order of the declarations.
 */
package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/** Horizontale Richtung, in die die Auflage zeigt. Nord = −Z. */
public enum Richtung {
    NORD(0, -1),
    OST(1, 0),
    SUED(0, 1),
    WEST(-1, 0);

    private final int dx;
    private final int dz;

    Richtung(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    public int dx() {
        return dx;
    }

    public int dz() {
        return dz;
    }

    public Richtung gegenueber() {
        return values()[(ordinal() + 2) % 4];
    }

    /**
     * Turns a quarter clockwise, so NORD gives OST and WEST gives NORD.
     */
    public Richtung quer() {
        return values()[(ordinal() + 1) % 4];
    }
}
