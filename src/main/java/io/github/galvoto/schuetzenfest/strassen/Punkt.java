package io.github.galvoto.schuetzenfest.strassen;

/** Ein Blockpunkt eines Weges. */
public record Punkt(int x, int y, int z) {

    /** Abstand im Raum. */
    public double abstand(Punkt p) {
        double dx = p.x - x, dy = p.y - y, dz = p.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Abstand ohne die Höhe. */
    public double waagerecht(Punkt p) {
        double dx = p.x - x, dz = p.z - z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    public long schluessel() {
        return schluessel(x, z);
    }

    /** x in den oberen, z in den unteren 32 Bit. */
    public static long schluessel(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
