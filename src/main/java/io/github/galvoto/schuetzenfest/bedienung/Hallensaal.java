package io.github.galvoto.schuetzenfest.bedienung;

import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.dorf.Vereinsheim;
import io.github.galvoto.schuetzenfest.festprogramm.Fruehschoppenhalle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Saal eines Vereinsheims als Bedienraum: dort wird bedient wie in einem Festzelt, solange
 * Spieler in der Nähe sind.
 */
public record Hallensaal(
    HallenLage lage, AABB grenzen, int minX, int minZ, int maxX, int maxZ, int boden)
    implements Bedienraum {

  /** Kellner pro Saal. */
  public static final int KELLNER = 2;

  /** Abstand, in dem ein Spieler den Saal belebt. */
  static final double SPIELER_NAEHE = 16;

  /** Heimplätze der Kellner, halle-lokal (x, z). */
  public static final int[][] HEIME = {{-5, 16}, {-4, 16}};

  /** Der Punkt im Saal, auf den die Kellner blicken, halle-lokal (x, z). */
  static final int[] BLICK = {0, 22};

  /** Der Saal des Heims auf dieser Festwiese. */
  public static Hallensaal von(Festwiese wiese) {
    return von(HallenLage.von(wiese));
  }

  public static Hallensaal von(HallenLage lage) {
    // Local x from -9 to 9 on both sides of the hall's origin.
    int innen = 9; // halle-lokal ±9
    var g = lage.kasten(-innen, innen, -1, 15, 1, 29);
    var boden = lage.welt(0, 0, 0).getY();
    return new Hallensaal(
        lage,
        g,
        (int) Math.floor(g.minX),
        (int) Math.floor(g.minZ),
        (int) Math.ceil(g.maxX) - 1,
        (int) Math.ceil(g.maxZ) - 1,
        boden);
  }

  @Override
  public BlockPos zentrum() {
    return lage.ursprung();
  }

  /** Innen: in der Saalhülle, vom Boden bis zwei Blöcke darüber. */
  @Override
  public boolean innen(Vec3 v) {
    // The hall counts only a few blocks of height, much less than a tent.
    return v.x >= minX
        && v.x < maxX + 1
        && v.z >= minZ
        && v.z < maxZ + 1
        && v.y > boden - 2
        && v.y < boden + 3;
  }

  @Override
  public List<BlockPos> heime() {
    var heime = new ArrayList<BlockPos>();
    // The cap keeps the loop valid if HEIME has fewer entries than KELLNER.
    for (var i = 0; i < Math.min(KELLNER, HEIME.length); i++)
      heime.add(lage.welt(HEIME[i][0], 0, HEIME[i][1]));
    return heime;
  }

  @Override
  public Direction zurTheke() {
    // Hall-local west goes through the placement, unlike the tent's fixed world west.
    return lage.richtung(Direction.WEST);
  }

  @Override
  public Vec3 blickInDenSaal() {
    return lage.weltMitte(BLICK[0], 1, BLICK[1]);
  }

  /**
   * Die Säle, in denen gerade bedient wird: geladen, mit Spielern in der Nähe, in einer neuen
   * Halle und ohne die Kanone des Frühschoppens darin.
   */
  public static List<Hallensaal> aktive(MinecraftServer server) {
    var level = server.overworld();
    var saele = new ArrayList<Hallensaal>();
    var kanone = Fruehschoppenhalle.kanone();
    for (var d : Schuetzendorf.lesen(server).doerfer()) {
      var wiese = d.festwiese().orElse(null);
      if (wiese == null) continue;
      var grenzen = Vereinsheim.saal(wiese);
      var mitte = BlockPos.containing(grenzen.getCenter());
      // Loaded-chunk and player checks run before the hall checks, so idle halls are dropped
      // early.
      if (!level.isLoaded(mitte) || !spielerNah(level, grenzen)) continue;
      // Nur Heime mit neuer Halle haben einen Saal.
      if (!Vereinsheim.neueHalle(level, wiese)) continue;
      // Steht die Frühschoppen-Kanone im Heim, wird dort nicht bedient.
      if (kanone.isPresent() && Vereinsheim.drinnen(wiese, Vec3.atCenterOf(kanone.get()))) continue;
      // Bounds are built anew from the hall placement, not from the saal box used for the player
      // check.
      saele.add(von(wiese));
    }
    return saele;
  }

  static boolean spielerNah(ServerLevel level, AABB grenzen) {
    // Grows the box by 16 on every axis, height included. Spectators never keep a hall active.
    var nah = grenzen.inflate(SPIELER_NAEHE);
    for (var s : level.players()) if (!s.isSpectator() && nah.contains(s.position())) return true;
    return false;
  }
}
