package io.github.galvoto.schuetzenfest.festabend;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Welche Farben die Leuchten zeigen, wie oft sie neu zünden und wie oft
 * Konfetti fällt.
 */
public enum Lichtszene implements StringRepresentable {

    /** Warmes Licht, jeder zweite Schlag, Konfetti alle 16 Schläge. */
    WARM(new int[]{ Lichtfarben.PALETTE[0] }, 2, 16),
    /** Jeder Schlag eine neue Farbe. Konfetti alle 16 Schläge dazu. */
    BUNT(new int[]{ Lichtfarben.PALETTE[1], Lichtfarben.PALETTE[2],
                    Lichtfarben.PALETTE[3], Lichtfarben.PALETTE[4],
                    Lichtfarben.PALETTE[5], Lichtfarben.PALETTE[6] }, 1, 16),
    /** Bunt, dazu Konfetti alle 4 Schläge. */
    KONFETTI(new int[]{ Lichtfarben.PALETTE[1], Lichtfarben.PALETTE[4],
                    Lichtfarben.PALETTE[2], Lichtfarben.PALETTE[3],
                    Lichtfarben.PALETTE[5], }, 1, 4),
    /**
     * Orange Töne, jeder zweite Schlag, kein Konfetti.
     * */
    FACKELN(new int[]{ Lichtfarben.PALETTE[7], 0xFFB040 }, 2, 0);

    /**
     * Server-Ticks pro Schlag.
     */
    public static final int SCHLAG_TICKS = 10;

    private final int[] farben;
    /**
     * Jeder Wievielte Schlag die Lampe neu zündet.
     */
    private final int jedenSchlag;
    /**
     * Alle wie viel Schläge eine Farbbombe hochgeht. 0: nie.
     */
    private final int konfettiAlle;

    Lichtszene(int[] farben, int jedenSchlag, int konfettiAlle) {
        this.farben = farben;
        this.jedenSchlag = jedenSchlag;
        this.konfettiAlle = konfettiAlle;
    }

    // =================================================================
    // Die Uhr der Anlage
    // =================================================================

    /**
     * Wie viele Ticks bis zum nächsten Schlag bleiben, mindestens einer.
     */
    public static int bisZumSchlag(long gameTime) {
        // floorMod yields 0..9, so rest is 1..10. Examples: game time 23 gives 7; game time 30
        // gives 10.
        int rest = SCHLAG_TICKS - Math.floorMod(gameTime, SCHLAG_TICKS);
        return Math.max(1, rest);
    }

    // =================================================================

    /**
     * Der Name in Kleinbuchstaben.
     */
    public String id() {
        // Locale.ROOT keeps lower-casing independent of the server's locale, so ids and keys stay
        // the same everywhere.
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        // This name is the value stored in the "szene" block state. Renaming a constant changes
        // saved states and language keys.
        return this.id();
    }

    /**
     * Der Sprachschlüssel für den Namen der Szene.
     */
    public String sprachSchluessel() {
        return "festabend.schuetzenfest.szene." + id();
    }

    /**
     * Die Farbe für diesen Schlag, um {@code versatz} in der Farbliste verschoben.
     */
    public int farbe(long schlag, int versatz) {
        // Wraps over this scene's own list. Example: BUNT has 6 colours; beat 7 with offset 2
        // gives 9 mod 6 = 3, i.e. PALETTE[4].
        int i = Math.floorMod(schlag + versatz, farben.length);
        return farben[i];
    }

    /**
     * Ob die Lampe diesen Schlag überhaupt antritt.
     */
    public boolean leuchtetAuf(long schlag) {
        // jedenSchlag must not be 0, since floorMod by zero throws. With WARM's 2, beats 0, 2, 4 …
        // light up.
        return Math.floorMod(schlag, jedenSchlag) == 0;
    }

    /**
     * Ob in diesem Schlag Konfetti fällt.
     */
    public boolean konfettiAuf(long schlag) {
        // The > 0 check comes first, so FACKELN's 0 never reaches floorMod, which would throw.
        return konfettiAlle > 0 && Math.floorMod(schlag, konfettiAlle) == 0;
    }

    /**
     * Die nächste Szene beim Durchschalten; nach Konfetti und Fackeln folgt Warm.
     */
    public Lichtszene naechste() {
        // The cycle runs WARM, BUNT, KONFETTI, WARM. Shift-clicking never reaches FACKELN; it only
        // leads away from it.
        return switch (this) {
            case WARM -> BUNT;
            case BUNT -> KONFETTI;
            case KONFETTI, FACKELN -> WARM;
        };
    }
}
