package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/** Blockposition ohne Welt — der Kern rechnet rein, der Server bildet ab. */
public record Pos(int x, int y, int z) {

    public Pos plus(int dx, int dy, int dz) {
        return new Pos(x + dx, y + dy, z + dz);
    }

    public Pos plus(Richtung richtung, int anzahl) {
        // Horizontal only, so y is unchanged. A negative anzahl steps backwards.
        return plus(richtung.dx() * anzahl, 0, richtung.dz() * anzahl);
    }

    public Pos hoch(int anzahl) {
        return plus(0, anzahl, 0);
    }

    @Override
    public String toString() {
        // Space-separated, e.g. "3 64 -2".
        return x + " " + y + " " + z;
    }
}
