package io.github.galvoto.schuetzenfest.kirmes;

import static io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftHuelle.x;
import static io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftHuelle.y;
import static io.github.galvoto.schuetzenfest.kirmes.FahrgeschaeftHuelle.z;

/** Hüllenformen der Fahrgeschäfte. */
public final class FahrgeschaeftHuellen {

  /** Halbe Breite dünner Pfosten. */
  static final double DUENN = 0.25;
  /** Um so viel wird eine Ring-Hülle an jeder Kante schmaler. */
  static final double RING_SCHMALER = 0.3;

  private FahrgeschaeftHuellen() {}

  /**
   * Musikexpress: Mittelkasten, wellige Ringbahn mit Rampe, Rückwand mit Flanken, Aufgänge und
   * Schalthäuschen.
   */
  public static FahrgeschaeftHuelle musikexpress() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double podest = 0.5;
    double s = x(10);
    h.kasten(0, 0, s, s, y(-16));
    double r = 7.0;
    double b = 1.25;
    // Ring at radius 7 ± 1.25, with each edge pulled in by RING_SCHMALER, so the inner radius is
    // 6.05 and the outer 7.95. Its height follows the wavy track on top of the podium. The closing
    // 0, 0 leaves no gap in it.
    h.ring(
        r - b + RING_SCHMALER,
        r + b - RING_SCHMALER,
        a -> podest + MusikexpressGeometrie.bahnHoehe(a),
        0,
        0);
    // Rampe vom Außenrand der Bahn hinab zum Boden.
    double tal = podest + MusikexpressGeometrie.bahnHoehe(0);
    // Starts at the ring's outer radius 7.95 at track height tal and drops 0.4 per block to 0.1.
    // For tal = 1.5 it ends 3.5 further out. The start must stay equal to the ring's outer radius
    // above.
    h.rampe(-1.5, 1.5, r + b - RING_SCHMALER, tal, r + b - RING_SCHMALER + (tal - 0.1) / 0.4, 0.1);
    double wz1 = z(78);
    double wz2 = z(82);
    h.quader(-x(88), wz1, x(88), wz2, 0, y(-64)); // Rückwand
    // seite runs -1 and then +1, so each part in the loop is mirrored across x = 0.
    for (int seite = -1; seite <= 1; seite += 2) {
      double aussen = seite * x(92);
      double innen = seite * x(84);
      h.quader(innen, z(50), aussen, wz1, 0, y(-80)); // Flanken
      double px = seite * x(88);
      double ph = x(4);
      h.quader(px - ph, z(-66), px + ph, z(-58), 0, y(-48)); // Tribünenaufgang
    }
    double kh = x(8);
    h.kasten(x(-60), z(-84), kh, kh, y(2)); // Schalthäuschen
    return h;
  }

  /** Break Dance: Turm, Rahmen in der Front, Türen, gestufte Flügel, Pfeiler und Schalthäuschen. */
  public static FahrgeschaeftHuelle breakDance() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double t = 1.0;
    // The tower top sits t above y(KEGEL_OBEN[1]).
    h.kasten(0, 0, t, t, t + y(BreakDanceLampen.KEGEL_OBEN[1]));
    double wz1 = z(84);
    double wz2 = z(88);
    double wh = x(84);
    h.quader(-wh, wz1, wh, wz2, 0, x(80) / 2); // Rahmen in der Front
    double tb = x(8);
    // Flügel mindestens einen halben Block dick.
    double fd = Math.max(x(2), 0.5);
    for (int seite = -1; seite <= 1; seite += 2) {
      h.quader(seite * wh, wz1, seite * (wh + tb), wz2, 0, y(-104)); // Tür
      double fx = seite * (wh + x(1));
      // Flügel als Stufen unterschiedlicher Höhe entlang der Wandkante.
      for (int s = 0; s < BreakDanceLampen.FLUEGEL_HOEHE.length; s++) {
        // Step s spans 8 units along z, from FLUEGEL_VORN + 8s to FLUEGEL_VORN + 8s + 8, with the
        // height FLUEGEL_HOEHE[s]. There is one step per FLUEGEL_HOEHE entry.
        float vorn = BreakDanceLampen.FLUEGEL_VORN + s * 8f;
        h.quader(
            fx,
            z(vorn),
            fx + seite * fd,
            z(vorn + 8f),
            0,
            x(BreakDanceLampen.FLUEGEL_HOEHE[s]));
      }
      double px = seite * x(38);
      h.quader(
          px - x(2),
          z(88),
          px + x(2),
          z(92),
          0,
          y(-128));
    }
    h.kasten(0, z(-92), x(10), x(8), x(30)); // Schalthäuschen
    return h;
  }

  /** Karussell: Plattform, Mittelbau und Kassenhäuschen. */
  public static FahrgeschaeftHuelle karussell() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    h.scheibe(x(36), y(20));
    h.scheibe(x(10.5), y(-12));
    // Kept at least 0.5 wide, like the Break Dance wings.
    double kh = Math.max(x(6), 0.5);
    h.kasten(x(-37), z(-37), kh, kh, y(2)); // Kasse
    return h;
  }

  /** Kinderkarussell: Stufe, Plattform, Mittelsäule und Kassenhäuschen. */
  public static FahrgeschaeftHuelle kinderkarussell() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    h.scheibe(x(KinderkarussellLampen.STUFE_R), y(22)); // Übergangsstufe
    h.scheibe(x(KinderkarussellLampen.PLATTFORM_R), y(20)); // Plattform
    h.scheibe(x(8), y(-12)); // Mittelsäule
    // Kassenhäuschen.
    h.kasten(x(-23.5), z(-23.5), 0.5, 0.5, y(6));
    return h;
  }

  /**
   * Kettenkarussell: Boden, Turm, Ring mit Lücke am Portal, die Portaltürme, Kassenhäuschen und
   * Masten.
   */
  public static FahrgeschaeftHuelle kettenkarussell() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    h.scheibe(x(34), y(22)); // Boden
    h.scheibe(x(13), y(-1)); // Turm
    // Ring um die Bahn, am Portal offen.
    double r = x(48);
    int n = 16;
    // The ring is 0.8 thick and a constant 1.5 high. The gap is centred on the portal angle, and
    // its width argument is π/16 · 0.85 ≈ 0.167 rad.
    h.ring(r - 0.4, r + 0.4, a -> 1.5, KettenkarussellLampen.portalWinkel(), Math.PI / n * 0.85);
    for (int seite = 0; seite < 2; seite++) {
      float[] t = KettenkarussellLampen.portalTurm(seite);
      h.kasten(x(t[0]), z(t[1]), 0.5, 0.5, y(-14));
    }
    double kh = x(6);
    h.kasten(x(43), z(-43), kh, kh, y(4));
    for (float[] m : KettenkarussellLampen.MASTEN) h.kasten(x(m[0]), z(m[1]), 0.5, 0.5, y(-36));
    return h;
  }

  /** Polyp: Mittelkasten, Rückwand, Säulen, Geländer und Schalthäuschen. */
  public static FahrgeschaeftHuelle polyp() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double p = x(20);
    h.kasten(0, 0, p, p, x(14));
    double wh = x(96);
    // Rückwand.
    h.quader(-wh, z(94) + 0.25, wh, z(96), 0, y(PolypLampen.WAND_OBEN[0]));
    for (float[] s : PolypLampen.SAEULEN)
      h.kasten(x(s[0]), z(s[1]), 0.5, 0.5, x(64));
    double gz = z(-95);
    for (int seite = -1; seite <= 1; seite += 2) {
      h.quader(
          seite * x(16),
          gz - 0.25,
          seite * x(64),
          gz + 0.25,
          0,
          1.5);
    }
    h.kasten(x(-78), z(-80), x(10), x(8), x(30));
    return h;
  }

  /** Hexentanz: Podest mit Auffahrt, Mittelkasten, Wand, Hexe, Kessel, Häuschen und Pfosten. */
  public static FahrgeschaeftHuelle hexentanz() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double podest = 1.0;
    h.scheibe(10.0, podest);
    double th = x(20);
    // This is the depth where the ramp's side edges ±th meet the radius-10 podium disc, minus
    // RING_SCHMALER, so the ramp's full width starts on the disc. It needs |th| ≤ 10, or sqrt
    // returns NaN.
    double kante = Math.sqrt(100.0 - th * th) - RING_SCHMALER;
    // Drops 0.4 per block from 1.0 to 0.1, so the ramp is 2.25 long.
    h.rampe(-th, th, kante, podest, kante + (podest - 0.1) / 0.4, 0.1);
    double s = x(6);
    h.kasten(0, 0, s, s, 2.5);
    double wh = x(88);
    h.quader(-wh, z(92), wh, z(86), 0, y(HexentanzLampen.WAND_OBEN[0])); // Wand
    h.kasten(
        x(HexentanzLampen.HEXE[0]),
        z(HexentanzLampen.HEXE[1]),
        0.6,
        0.6,
        x(42));
    h.kasten(x(HexentanzLampen.KESSEL[0]), z(HexentanzLampen.KESSEL[1]), x(8), x(8), x(10));
    double kh = x(10);
    h.kasten(x(-76), z(-76), kh, kh, x(18));
    for (int seite = -1; seite <= 1; seite += 2)
      h.kasten(seite * x(60), z(-88), DUENN, DUENN, y(-6));
    return h;
  }

  /** Freefall: Plattform, Turm, Geländer am Plattformrand und zwei Pfosten. */
  public static FahrgeschaeftHuelle freefall() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double p = x(28);
    double boden = y(21);
    h.kasten(0, 0, p, p, boden);
    double m = x(6);
    h.kasten(0, 0, m, m, 16.0);
    // Geländer am Plattformrand, in der Mitte jeder Seite offen.
    double d = x(10);
    double g = x(28);
    double dicke = 0.5;
    for (int seite = -1; seite <= 1; seite += 2) {
      for (int stueck = -1; stueck <= 1; stueck += 2) {
        // Each side is built from two pieces running from ±d out to the corner ±g, which leaves
        // the opening between -d and d. The rail is 0.5 thick, inward from ±g. The first call
        // makes the x sides and the second the z sides.
        h.quader(seite * g, stueck * d, seite * (g - dicke), stueck * g, 0, boden + 1.5);
        h.quader(stueck * d, seite * g, stueck * g, seite * (g - dicke), 0, boden + 1.5);
      }
      double px = seite < 0 ? x(-35) : x(35);
      double pz = z(-34);
      h.kasten(px, pz, DUENN, DUENN, y(-36)); // Pfosten
    }
    return h;
  }

  /**
   * Sternenflieger: Plattform mit Rampe und Geländer, Hangarfront, Fuß und Mittelsäule, Station
   * und Pfosten.
   */
  public static FahrgeschaeftHuelle sternenflieger() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    // Platte mit Rampe.
    double podest = 1.5;
    double p = x(72);
    h.kasten(0, 0, p, p, podest);
    double th = x(16);
    // Drops 0.5 per block from 1.5 to ground, so the ramp runs from p to p + 3.
    h.rampe(-th, th, p, podest, p + podest / 0.5, 0);
    // Geländer um die Platte, an der Rampe offen.
    double g = podest + 1.5;
    double dicke = 0.5;
    for (int s = -1; s <= 1; s += 2) {
      // The railing at z = p is split at ±th, leaving the ramp's width open. The railings at x =
      // ±p run the full length.
      h.quader(s * th, p, s * p, p - dicke, 0, g);
      h.quader(s * p, -p, s * (p - dicke), p, 0, g);
    }
    // The back edge at z = -p is closed over the whole width.
    h.quader(-p, -p, p, -(p - dicke), 0, g);
    h.quader(
        -p,
        z(70),
        p,
        z(72),
        0,
        y(-8)); // Hangarfront
    // Fuß und Mittelsäule.
    double fuss = x(13);
    h.kasten(0, 0, fuss, fuss, y(4));
    double m = x(8);
    h.kasten(0, 0, m, m, 16.0);
    // Station und Pfosten.
    h.quader(
        x(40),
        z(-104),
        x(76),
        z(-80),
        0,
        y(-12));
    for (int s = -1; s <= 1; s += 2)
      h.kasten(
          s * x(76),
          z(-96),
          DUENN,
          DUENN,
          y(-72));
    return h;
  }

  /** Wolkenwischer: Podest mit Rampe und Geländer, Sockel, Seitenbauten, Rückwand und Kasse. */
  public static FahrgeschaeftHuelle wolkenwischer() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double podest = 2.0;
    double halb = x(72);
    double vorn = z(-12);
    double hinten = z(34);
    h.quader(-halb, vorn, halb, hinten, 0, podest);
    double rh = x(12);
    // Drops 0.5 per block from height 2, so the ramp is 4 long.
    h.rampe(-rh, rh, vorn, podest, vorn + podest / 0.5, 0);
    // Geländer auf dem Podest.
    double gelaender = podest + 1.5;
    double innen = x(60);
    double ab = z(25);
    for (int s = -1; s <= 1; s += 2) {
      // The front pieces run from ±innen to ±halb, so the front stays open between -innen and
      // innen, which is wider than the ramp.
      h.quader(s * innen, vorn, s * halb, vorn - 0.5, 0, gelaender); // Vorderfront
      h.quader(s * halb, ab, s * (halb - 0.5), hinten, 0, gelaender); // Seitenbord
      double px = s * x(40);
      // Half-width is at least 0.25, so the post is at least half a block thick.
      double ph = Math.max(x(3), 0.25);
      h.kasten(px, z(27), ph, ph, y(-26.4f));
      // Seitenbau
      h.quader(
          s * x(70),
          z(30),
          s * x(84),
          z(42),
          0,
          y(-72));
      // Pfosten
      h.kasten(s * x(70), z(-15), DUENN, DUENN, y(-44));
    }
    // Rückwand.
    h.quader(-x(70), hinten, x(70), z(38), 0, y(-48));
    // Kasse.
    h.quader(
        x(62),
        z(-40),
        x(82),
        z(-18),
        0,
        x(26));
    return h;
  }

  /** Riesenrad: Bahnsteig, Fassaden, Türme, Beine und Kasse. */
  public static FahrgeschaeftHuelle riesenrad(RiesenradGroesse g) {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double halb = x(RiesenradLampen.bahnhofHalb(g));
    double fx = x(20);
    h.quader(-fx, -halb, fx, halb, 0, x(3));
    double fh = x(RiesenradLampen.fassadeHalb(g));
    double tx = x(19.5);
    double turm = x(RiesenradLampen.turmHoehe(g));
    for (int s = -1; s <= 1; s += 2) {
      h.quader(s * (fx - 0.5), -fh, s * fx, fh, 0, x(22)); // Fassade
      for (int ende = -1; ende <= 1; ende += 2) {
        h.kasten(s * tx, z(RiesenradLampen.turmZ(g, ende)), 0.5, 0.5, turm); // Turm, ganze Höhe
        double fuss = ende * x(RiesenradLampen.beinFuss(g));
        double bx = s * x(14);
        // Each leg runs one block from its foot position back toward the centre.
        h.quader(bx - 0.25, fuss, bx + 0.25, fuss - ende * 1.0, 0, 2); // Beinpaar
      }
    }
    // Worked out in unscaled units before z(). The cash desk starts 3 beyond the station's
    // half-length and is 12 long.
    double kz = RiesenradLampen.bahnhofHalb(g) + 3f;
    h.quader(x(4), z(kz), x(18), z(kz + 12), 0, y(RiesenradLampen.kassenDachY())); // Kasse
    return h;
  }

  /** Adlerschwinge: Podest, Böcke mit Füßen, Fundamente, Pfosten, Anzeige, Zaun und Rückwand. */
  public static FahrgeschaeftHuelle adlerschwinge() {
    FahrgeschaeftHuelle h = new FahrgeschaeftHuelle();
    double p = x(32);
    h.kasten(0, 0, p, p, y(22));
    double bock = x(41.5);
    double sh = x(5);
    double fuss = x(64);
    double bh = x(3.5);
    for (int s = -1; s <= 1; s += 2) {
      h.kasten(s * bock, 0, sh, sh, y(-129)); // Bock
      for (int ende = -1; ende <= 1; ende += 2) {
        h.quader(s * bock - bh, ende * fuss, s * bock + bh, ende * (fuss - 1), 0, 2.5); // Fuß
        h.kasten(
            s * x(40),
            z(ende * 74f),
            0.5,
            0.5,
            x(48)); // Fundamente
      }
      h.kasten(
          s * x(22),
          z(-188),
          0.25,
          0.25,
          x(32)); // Pfosten
    }
    double kh = x(6);
    h.kasten(
        x(-36),
        z(-183.5),
        kh,
        kh,
        x(26)); // Anzeige
    // Zaunstücke sind mindestens einen halben Block dick.
    for (float[] zaun : AdlerschwingeLampen.ZAUN) {
      double xa = x(zaun[0]);
      double xb = x(zaun[1]);
      double za = z(zaun[2]);
      double zb = z(zaun[3]);
      // A piece thinner than 0.5 on an axis is widened to exactly 0.5 around its midpoint. For
      // example, 3.0..3.1 becomes 2.8..3.3.
      if (Math.abs(xb - xa) < 0.5) {
        double m = (xa + xb) / 2;
        xa = m - 0.25;
        xb = m + 0.25;
      }
      if (Math.abs(zb - za) < 0.5) {
        double m = (za + zb) / 2;
        za = m - 0.25;
        zb = m + 0.25;
      }
      // Fence height is never below 1.5.
      h.quader(xa, za, xb, zb, 0, Math.max(1.5, x(14)));
    }
    double wh = x(44);
    h.quader(
        -wh, z(188), wh, z(192), 0, x(AdlerschwingeLampen.WAND_HOCH[0]));
    return h;
  }
}
