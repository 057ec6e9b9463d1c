package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Die Bandregeln: wer spielt wann, welches Lied, und wer singt was.
 *
 * <p>Alles reine, MC-freie Funktionen – {@link Liveband} ordnet die Ergebnisse
 * den Musikern zu.
 */
public final class BandRegeln {

  private BandRegeln() {
  }

  // --- Spielzeiten ------------------------------------------------------------

  /** Festtage, an denen die Band spielt. */
  public static final int[] BAND_TAGE = {2, 3};

  /** 2 Minuten = 2400 Ticks. */
  public static final int AUFTRITT_TICKS = 2400;

  /** Eine Zeile Gesang: 7 Sekunden = 140 Ticks. */
  public static final int ZEILE_TICKS = 140;

  /** Ein Tanzschritt im Takt: 10 Ticks. */
  public static final int SCHLAG_TICKS = 10;

  /** Zeilen eines Liedes. */
  public static final int ZEILEN = 12;

  /**
   * zeile counts ZEILEN lines when willi is true and three fewer otherwise, so those last three
   * lines are only ever reached with Willi.
   */
  public static final int WILLI_ZEILEN = 3;

  /** Buchungsdauer: 10 Minuten = 12 000 Ticks. */
  public static final int BUCHUNG_TICKS = 12_000;

  // --- Lieder -----------------------------------------------------------------

  /**
   * Ein Lied im Repertoire.
   *
   * @param ticks Dauer des Liedes in Ticks
   */
  public record Lied(String name, int ticks) {

    /** Der Sound-Name des Liedes. */
    public String soundName() {
      // Gives for example band.lied.egon_der_esel; the two track names below append .bass or .hoch
      // to it.
      return "band.lied." + name;
    }

    /** Die Bass-Spur des Liedes. */
    public String bassSoundName() {
      return soundName() + ".bass";
    }

    /** Die Hochton-Spur des Liedes. */
    public String hochSoundName() {
      return soundName() + ".hoch";
    }

    public String sprachSchluessel() {
      return "lied.schuetzenfest.band." + name;
    }
  }

  /** Das Lied-Repertoire, reihum gespielt. */
  public static final List<Lied> LIEDER = List.of(
      new Lied("augen_verlieren", 4127),
      new Lied("komm_nach_haus", 5153),
      new Lied("egon_der_esel", 2728),
      new Lied("tanz_noch_einmal_mit_mir", 4256),
      new Lied("dreihundertsechzig_grad", 4152));

  // --- Bandtage und -spielzeit ---------------------------------------------

  /** Ob während des Festes an diesem Tag die Band spielt. */
  public static boolean bandTag(boolean festAktiv, int tag) {
    // Outside the fest no day counts, even one listed in BAND_TAGE.
    if (!festAktiv) {
      return false;
    }
    for (int bandTag : BAND_TAGE) {
      if (bandTag == tag) {
        return true;
      }
    }
    return false;
  }

  /**
   * Spielt die Band gerade? Gebucht immer; sonst nur während des Festes, am
   * Festzeltabend oder bei eingeschaltetem Pult an einem Bandtag.
   *
   * @param festzeltAbend der Festzeltabend läuft
   * @param pultAn        das Pult ist eingeschaltet
   */
  public static boolean bandSpielt(boolean festAktiv, int tag, boolean festzeltAbend,
      boolean pultAn, boolean gebucht) {
    // A booking overrides everything, even an inactive fest. festAktiv is already checked here, so
    // bandTag only gets true.
    return gebucht || (festAktiv && (festzeltAbend || (pultAn && bandTag(true, tag))));
  }

  /** Das nächste Lied im Repertoire, nach dem letzten wieder das erste. */
  public static int naechstesLied(int vorher) {
    // floorMod keeps the result in 0..4: after index 4 comes 0, and a negative start such as -1
    // also gives 0.
    return Math.floorMod(vorher + 1, LIEDER.size());
  }

  // --- Rollen-Zuweisung -----------------------------------------------------

  /** Ein Mikrofonständer-Kandidat mit seinem seitlichen Versatz. */
  public record Mikro<T>(T wo, double versatz) {
  }

  /**
   * Die Rollen-Zuweisung nach Versatz von links nach rechts: ein Mikro –
   * Gesang; zwei – Gesang, Willi; drei – Gitarre, Gesang, Willi. Mehr als drei
   * Ständer werden auf die drei mit dem kleinsten Versatz reduziert.
   */
  public static <T> Map<Bandrolle, T> mikrofone(List<Mikro<T>> mikros) {
    // Works on a copy, so the caller's list is never reordered. List.sort is stable, so equal
    // offsets keep their input order.
    List<Mikro<T>> sortiert = new ArrayList<>(mikros);
    sortiert.sort(Comparator.comparingDouble(Mikro::versatz));
    // With more than three stands, keep the three nearest the middle by absolute offset, then sort
    // them back by signed offset. Example: -3, -1, 0.5, 2 keeps -1, 0.5, 2, which become guitar,
    // vocals, Willi.
    if (sortiert.size() > 3) {
      List<Mikro<T>> nah = new ArrayList<>(sortiert);
      nah.sort(Comparator.comparingDouble(m -> Math.abs(m.versatz())));
      nah = new ArrayList<>(nah.subList(0, 3));
      nah.sort(Comparator.comparingDouble(Mikro::versatz));
      sortiert = nah;
    }
    Map<Bandrolle, T> rollen = new EnumMap<>(Bandrolle.class);
    // An empty list gives an empty map. Drums and keyboard are never assigned here.
    switch (sortiert.size()) {
      case 0 -> {
      }
      case 1 -> rollen.put(Bandrolle.GESANG, sortiert.get(0).wo());
      case 2 -> {
        rollen.put(Bandrolle.GESANG, sortiert.get(0).wo());
        rollen.put(Bandrolle.WILLI, sortiert.get(1).wo());
      }
      default -> {
        rollen.put(Bandrolle.GITARRE, sortiert.get(0).wo());
        rollen.put(Bandrolle.GESANG, sortiert.get(1).wo());
        rollen.put(Bandrolle.WILLI, sortiert.get(2).wo());
      }
    }
    return rollen;
  }

  // --- Lied-Ablauf ------------------------------------------------------------

  /** Die 1-basierte Textzeile, die zu {@code tick} gesungen wird. */
  public static int zeile(long tick, boolean willi) {
    // Example: tick 1400 is step 10. Without Willi, 10 mod 9 = 1 gives line 2; with Willi it gives
    // line 11. floorDiv and floorMod keep negative ticks in 1..anzahl too.
    int anzahl = willi ? ZEILEN : ZEILEN - WILLI_ZEILEN;
    return 1 + Math.floorMod(Math.floorDiv(tick, ZEILE_TICKS), anzahl);
  }

  // --- Tanz -------------------------------------------------------------------

  /**
   * Ein Tanzschritt: Drehung in Grad, ob gehüpft wird, und der seitliche
   * Versatz auf der Stelle.
   */
  public record Schritt(float drehung, boolean huepfen, double seite) {
  }

  /** Der Tanzschritt zu {@code tick}, aus einer Folge von 8 Schlägen. */
  public static Schritt tanz(long tick) {
    // The sequence repeats every 80 ticks. Beats 0 and 7 hop, beats 2 and 3 sway to either side,
    // and beats 4 to 6 turn to 90, 180 and 270 degrees before facing forward again.
    int schlag = Math.floorMod(Math.floorDiv(tick, SCHLAG_TICKS), 8);
    return switch (schlag) {
      case 0, 1 -> new Schritt(0F, schlag == 0, 0);
      case 2 -> new Schritt(-30F, false, -0.3);
      case 3 -> new Schritt(30F, false, 0.3);
      case 4 -> new Schritt(90F, false, 0);
      case 5 -> new Schritt(180F, false, 0);
      case 6 -> new Schritt(270F, false, 0);
      default -> new Schritt(0F, true, 0);
    };
    // 7: Sprung in die Luft
  }
}
