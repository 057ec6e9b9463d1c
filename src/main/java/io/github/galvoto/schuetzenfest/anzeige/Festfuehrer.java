package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.fest.FestPhase;

import java.util.Locale;

/**
 * Der Festführer: je nach Phase der nächste Treffpunkt, die Entfernung in Blöcken und
 * grob die Richtung, in der er liegt. Reine Logik ohne Minecraft-Laufzeitzustand.
 */
public final class Festfuehrer {

  /** Präfix der Sprachschlüssel für alle sichtbaren Texte. */
  public static final String P = "anzeige.schuetzenfest.festfuehrer.";

  /** Bis zu dieser Entfernung gilt der Spieler als angekommen. */
  public static final double ANGEKOMMEN = 8.0;

  /** Engerer Ankunftsradius, wenn das Ziel der eigene Platz ist. */
  public static final double PLATZ_RADIUS = 1.5;

  /** Reichweite der Anzeige in Blöcken. */
  public static final int REICHWEITE = 512;

  private Festfuehrer() {}

  /** Sammelpunkte des Festgeländes. */
  public enum Sammelpunkt {
    FESTZELT,
    MARKT,
    ZUGSPITZE,
    ZAPFENSTREICH,
    PARADEPLATZ,
    BUERGERHALLE,
    SCHIESSSTAND,
  }

  /** Wohin die Phase führt. */
  public static Sammelpunkt sammelpunkt(FestPhase phase) {
    // There is no default branch, so a new FestPhase constant will not compile until it is mapped
    // here.
    return switch (phase) {
      case AUFBAU, ANTRETEN, FESTZELT_ABEND, KROENUNG -> Sammelpunkt.FESTZELT;
      case ANTRETEN_MARKT -> Sammelpunkt.MARKT;
      case UMZUG -> Sammelpunkt.ZUGSPITZE;
      case ZAPFENSTREICH -> Sammelpunkt.ZAPFENSTREICH;
      case PARADE, KINDERSCHUETZENFEST -> Sammelpunkt.PARADEPLATZ;
      case FRUEHSCHOPPEN -> Sammelpunkt.BUERGERHALLE;
      case PREISSCHIESSEN, KOENIGSSCHIESSEN -> Sammelpunkt.SCHIESSSTAND;
    };
  }

  /** Sprachschlüssel des Treffpunkts. */
  public static String treffpunkt(FestPhase phase) {
    // Locale.ROOT keeps the key independent of the system language. SCHIESSSTAND gives
    // "...treffpunkt.schiessstand", so renaming a constant changes its key.
    return P + "treffpunkt." + sammelpunkt(phase).name().toLowerCase(Locale.ROOT);
  }

  /** Sprachschlüssel des Titels der Phase. */
  public static String titel(FestPhase phase) {
    return P + "titel." + phase.id();
  }

  /** Sprachschlüssel des knappen Hinweises zur Phase. */
  public static String hinweis(FestPhase phase) {
    return P + "hinweis." + phase.id();
  }

  /**
   * Grobe Richtung vom Spieler zum Ziel, relativ zur Blickrichtung, in Achtelschritten.
   *
   * @param dx Ziel-X minus Spieler-X
   * @param dz Ziel-Z minus Spieler-Z
   * @param gier Blickrichtung des Spielers in Grad
   * @return Index in {@link #PFEILE}
   */
  public static int richtung(double dx, double dz, float gier) {
    // Bearing in the player's yaw convention: 0° is +Z and 90° is -X. For example dx=0, dz=10
    // gives 0°, and dx=-10, dz=0 gives 90°.
    double ziel = Math.toDegrees(Math.atan2(-dx, dz));
    // Brings the target-minus-yaw difference into [-180, 180). The +540 keeps Java's signed % from
    // going negative. For example ziel 10 and gier 350 give 200 - 180 = 20.
    double rel = ((ziel - gier) % 360 + 540) % 360 - 180;
    // Rounds to eighths, and floorMod wraps negative steps. -45° becomes -1, which maps to 7 (↖),
    // and -180° becomes -4, which maps to 4 (↓).
    return Math.floorMod((int) Math.round(rel / 45), PFEILE.length);
  }

  /** {@link #richtung} als Pfeil, beginnend vorn. */
  public static final String[] PFEILE = { "↑", "↗", "→", "↘", "↓", "↙", "←", "↖" };

  /** Waagerechte Entfernung in Blöcken. */
  public static double entfernung(double dx, double dz) {
    return Math.sqrt(dx * dx + dz * dz);
  }

  /** Ob der Spieler nah genug am Ziel ist. */
  public static boolean angekommen(double dx, double dz) {
    // Always uses the wide radius. The narrower PLATZ_RADIUS only applies through
    // FestfuehrerAnzeige.radius().
    return entfernung(dx, dz) <= ANGEKOMMEN;
  }
}
