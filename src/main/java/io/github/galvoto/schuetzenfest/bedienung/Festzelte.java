package io.github.galvoto.schuetzenfest.bedienung;

import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festaufbau.Baustelle;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.Grundriss;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.FestzeltPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

/** Bier gibt's nur, wo gefeiert wird: in den Festzelten auf dem Festplatz. */
public final class Festzelte {

  private Festzelte() {}

  /**
   * Ein gebautes Festzelt: die Baustelle ist fertig und noch nicht abgebaut. Der Grundriss steckt
   * im Layout der Baustelle.
   */
  public record Zelt(
      Baustelle baustelle,
      Grundriss.Bauwerk bauwerk,
      FestzeltPlan.Masse masse,
      BlockPos zentrum,
      int minX,
      int minZ,
      int maxX,
      int maxZ,
      int boden)
      implements Bedienraum {

    /** Die ersten beiden Kellnerplätze aus dem Zeltplan. */
    @Override
    public List<BlockPos> heime() {
      // Die Plätze im Saal liefert der FestzeltPlan.
      var plan = FestzeltPlan.saalkellner(masse);
      var heime = new java.util.ArrayList<BlockPos>();
      // Takes at most the first two waiter places; a plan with fewer places yields fewer homes,
      // and an empty plan yields none.
      for (var i = 0; i < Math.min(plan.size(), 2); i++) heime.add(welt(plan.get(i)));
      return heime;
    }

    /** Richtung zur Theke: im Zelt immer Westen. */
    @Override
    public Direction zurTheke() {
      return Direction.WEST;
    }

    /** Der Punkt im Saal, auf den die Kellner blicken. */
    @Override
    public Vec3 blickInDenSaal() {
      // Ground-plan field (10, 0, 9), mapped through the build site like every other field.
      return Vec3.atCenterOf(welt(new Bauplan.Pos(10, 0, 9)));
    }

    /** Ein Grundrissfeld in Weltkoordinaten, nach dem Festaufbau-Mapping der Baustelle. */
    public BlockPos welt(Bauplan.Pos p) {
      return Festaufbau.teilPos(baustelle, bauwerk, p);
    }

    /** Innen: zwischen den Zeltecken, vom Boden bis elf Blöcke darüber. */
    @Override
    public boolean innen(Vec3 v) {
      // The corners are inclusive block coordinates, so the east and south edges sit at max + 1.
      // With boden = 64, heights from just above 62 to just below 76 count as inside.
      return v.x >= minX
          && v.x < maxX + 1
          && v.z >= minZ
          && v.z < maxZ + 1
          && v.y > boden - 2
          && v.y < boden + 12;
    }

    @Override
    public boolean innen(BlockPos pos) {
      // Tests the block's bottom centre, so a block on the floor is tested at y = boden.
      return innen(Vec3.atBottomCenterOf(pos));
    }

    /** Waagerechter Abstand des Punkts zur Zeltgrenze – Null heißt: im Zelt. */
    public double abstand(Vec3 v) {
      // Zero on each axis while inside that axis's span. With minX 0, maxX 20 and x = 25, dx is 4.
      var dx = Math.max(0, Math.max(minX - v.x, v.x - (maxX + 1)));
      var dz = Math.max(0, Math.max(minZ - v.z, v.z - (maxZ + 1)));
      return Math.sqrt(dx * dx + dz * dz);
    }
  }

  /** Alle gebauten Festzelte – leer außerhalb eines laufenden Festes. */
  public static List<Zelt> aktive(MinecraftServer server) {
    var zelte = new ArrayList<Zelt>();
    // Outside a running fest the list stays empty, so bei and von find nothing.
    if (!Festablauf.lesen(server).aktiv()) return zelte;
    for (var b : Festaufbau.baustellen(server)) {
      var w = Grundriss.festzelt(b.layout()).orElse(null);
      // Skips unfinished sites, sites being dismantled and layouts without a tent.
      if (!b.fertig() || b.abbau() || w == null) continue;
      var m = Grundriss.zeltMasse(b.layout());
      // Die Ecken rechnet Festaufbau aus dem Bauplan um, wie bei jeder Baustelle.
      var a = Festaufbau.teilPos(b, w, new Bauplan.Pos(0, 0, 0));
      // The opposite corner of the 21-field-wide plan. The mapping can turn the plan, so min and
      // max sort the corners, and the floor comes from corner a.
      var c = Festaufbau.teilPos(b, w, new Bauplan.Pos(20, 0, m.tiefe() - 1));
      zelte.add(
          new Zelt(
              b,
              w,
              m,
              b.zentrum(),
              Math.min(a.getX(), c.getX()),
              Math.min(a.getZ(), c.getZ()),
              Math.max(a.getX(), c.getX()),
              Math.max(a.getZ(), c.getZ()),
              a.getY()));
    }
    return zelte;
  }

  /** Das Zelt, in dem dieser Punkt liegt – sonst leer. */
  public static Optional<Zelt> bei(MinecraftServer server, Vec3 pos) {
    // Rebuilds every tent on each call and returns the first one containing the point.
    return aktive(server).stream().filter(z -> z.innen(pos)).findFirst();
  }

  /** Das Zelt mit diesem Zentrum – sonst leer. */
  public static Optional<Zelt> von(MinecraftServer server, BlockPos zentrum) {
    return aktive(server).stream().filter(z -> z.zentrum().equals(zentrum)).findFirst();
  }
}
