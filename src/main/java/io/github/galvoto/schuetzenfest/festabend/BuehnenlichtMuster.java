package io.github.galvoto.schuetzenfest.festabend;

/**
 * Die Licht-Muster der Bühnenleuchten. Alles ist eine Funktion von Szene,
 * Schlag, Spalte und Höhe – ohne Minecraft-Abhängigkeit.
 */
public final class BuehnenlichtMuster {

  private BuehnenlichtMuster() {
  }

  // --- Konstanten -------------------------------------------------------------

  public static final int ALLE = 4;

  public static final int GERADE = 5;

  public static final int UNGERADE = 6;

  public static final int SEGMENTE = 4;

  // --- Die Muster-Funktionen --------------------------------------------------

  /**
   * Der Zustand einer einzelnen Leuchte.
   *
   * @param farbe Farb-Index (0 = warm)
   * @param stufe Animations-Index, Bedeutung je nach Art
   */
  public record Zustand(int farbe, int stufe) {
  }

  /**
   * Pure function of its inputs. Blinder and strobe give stufe 0 or 1 and the wall gives 0 to 7.
   * Any other kind falls to (0, 0).
   */
  public static Zustand zustand(Lichtart art, Lichtszene szene, long schlag, int spalte,
      int hoehe) {
    return switch (art) {
      case LED_BAR -> ledBar(szene, schlag, spalte);
      case BLINDER -> new Zustand(0, blinder(szene, schlag, spalte) ? 1 : 0);
      case STROBE -> new Zustand(0, strobe(szene, schlag, spalte) ? 1 : 0);
      // Der PAR wechselt nur die Farbe.
      case LED_PAR -> new Zustand(
          Lichtfarben.index(szene, schlag, spalte * 2), 0);
      case LED_WAND -> new Zustand(wandFarbe(szene, schlag), wandTeil(schlag, spalte, hoehe));
      default -> new Zustand(0, 0);
    };
  }

  // --- LED-Leiste -------------------------------------------------------------

  static Zustand ledBar(Lichtszene szene, long schlag, int spalte) {
    // These scene switches have no default, so a new Lichtszene fails to compile until every
    // pattern handles it. In Bunt and Konfetti the three patterns rotate every 8 beats, a 24-beat
    // cycle. For example, beat 17 gives 17/8 = 2, which is pattern 2, mixed. In the wave pattern,
    // stufe falls 3, 2, 1, 0 on successive beats.
    return switch (szene) {
      // Warm: feste Farbe, feste Stufe.
      case WARM -> new Zustand(0, 4);
      // Fackeln: die Leiste flackert spaltenweise versetzt.
      case FACKELN -> new Zustand(7,
          Math.floorMod(schlag + spalte, 2) == 0 ? 5 : 6);
      // Bunt und Konfetti: alle 8 Schläge wechselt eines von drei Mustern.
      case BUNT, KONFETTI -> switch (Math.floorMod(Math.floorDiv(schlag, 8), 3)) {
        // Wellen über die Bühne, je 4 Spalten eine Farbe
        case 0 -> new Zustand(Lichtfarben.bunt(Math.floorDiv(schlag, 8) + Math.floorDiv(spalte, 4)),
            3 - Math.floorMod(schlag, 4));
        // Blitze: benachbarte Spalten im Farbwechsel
        case 1 -> new Zustand(Lichtfarben.bunt(schlag + (spalte & 1)),
            Math.floorMod(schlag, 2) == 0 ? 5 : 6);
        // gemischt: jede Spalte eine andere Farbe
        default -> new Zustand(Lichtfarben.bunt(schlag + spalte), 4);
      };
    };
  }

  // --- Blinder ----------------------------------------------------------------

  /**
   * Warm und Fackeln: aus. Bunt: jeder 8. Schlag. Konfetti: jeder 4. Schlag
   * und zusätzlich spaltenversetzt.
   */
  static boolean blinder(Lichtszene szene, long schlag, int spalte) {
    return switch (szene) {
      case WARM, FACKELN -> false;
      case BUNT -> Math.floorMod(schlag, 8) == 0;
      // Example: beat 6, column 6 gives 12 mod 8 = 4, so the blinder fires even though 6 is not a
      // multiple of 4.
      case KONFETTI -> Math.floorMod(schlag, 4) == 0 || Math.floorMod(schlag + spalte, 8) == 4;
    };
  }

  // --- Strobe -------------------------------------------------------------------

  /** Warm und Fackeln: aus. Bunt: verstreute Blitze. Konfetti: jede zweite Spalte im Wechsel. */
  static boolean strobe(Lichtszene szene, long schlag, int spalte) {
    return switch (szene) {
      case WARM, FACKELN -> false;
      // Example: beat 1, column 5 gives 3 + 25 = 28, which is divisible by 7, so it flashes.
      // Columns seven apart always flash together.
      case BUNT -> Math.floorMod(schlag * 3 + spalte * 5, 7) == 0;
      case KONFETTI -> Math.floorMod(schlag + spalte, 2) == 0;
    };
  }

  // --- LED-Wand -----------------------------------------------------------------

  /** Warm und Fackeln: feste Farbe; Bunt und Konfetti wechseln alle 8 Schläge. */
  static int wandFarbe(Lichtszene szene, long schlag) {
    return switch (szene) {
      case WARM -> 0;
      case FACKELN -> 7;
      case BUNT, KONFETTI -> Lichtfarben.bunt(Math.floorDiv(schlag, 8));
    };
  }

  /**
   * Der aktive Teil der Wand: wandert mit dem Schlag, rückt pro Spalte einen
   * Teil weiter und ist in jeder zweiten Höhe um vier Teile versetzt.
   */
  static int wandTeil(long schlag, int spalte, int hoehe) {
    // Example: column 2, beat 5, height 3 gives 2 + 5 + 4 = 11, and 11 mod 8 = 3. The result stays
    // in 0..7, matching STUFE, and negative columns stay in range too.
    return Math.floorMod(spalte + schlag + Math.floorMod(hoehe, 2) * 4, WAND_TEILE);
  }

  /** Anzahl der Teile der LED-Wand. */
  public static final int WAND_TEILE = 8;

  /** Schläge, bis ein Muster wechselt. */
  public static final int SCHLAEGE_JE_MUSTER = 8;
}
