package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Das unsichtbare Bandlicht bei den Musikern: Lichtstufe 13, solange
 * mindestens ein Musiker im Umkreis von drei Blöcken ist.
 */
public class BandlichtBlock extends LightBlock {

  /**
   * Must stay within LightBlock's LEVEL range of 0 to 15.
   */
  public static final int STUFE = 13;

  /** Wie oft geprüft wird, ob noch ein Musiker in der Nähe ist. */
  static final int PRUEF_TAKT = 40;

  public BandlichtBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  protected void onPlace(BlockState state, Level level, BlockPos pos,
      BlockState vorher, boolean verschoben) {
    super.onPlace(state, level, pos, vorher, verschoben);
    // Only the server schedules. The check stops a second pending tick from piling up when onPlace
    // runs again for this position.
    if (level instanceof ServerLevel server
        && !server.getBlockTicks().hasScheduledTick(pos, this)) {
      server.scheduleTick(pos, this, PRUEF_TAKT);
    }
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos,
      RandomSource zufall) {
    // While a musician stays, the check repeats every 40 ticks. Otherwise the block becomes its
    // fluid's block, so a waterlogged light leaves water and any other light leaves air.
    if (musikerNah(level, pos)) {
      level.scheduleTick(pos, this, PRUEF_TAKT); // weiter glühen
    } else {
      // Kein Musiker mehr da: das Licht verschwindet, eine Flüssigkeit bleibt
      level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
    }
  }

  /** Ein Musiker in der Nähe hält das Licht am Leben. */
  static boolean musikerNah(ServerLevel level, BlockPos pos) {
    // The search box is the block grown by three in every direction, 7 by 7 by 7 blocks.
    return !level.getEntities(EntityTypes.VILLAGER,
        new AABB(pos).inflate(3.0), Liveband::musiker).isEmpty();
  }

  /**
   * Setzt das Bandlicht auf die erste freie Stelle: zwei über dem Stand, zwei
   * über dem Feld davor, eins über dem Feld davor. Kein Freiplatz – kein Licht.
   */
  static void setzen(ServerLevel level, BlockPos stand, Direction blick) {
    Block licht = FestabendBloecke.BANDLICHT;
    // Candidates are tried in order of preference. An unloaded spot or an existing light ends the
    // search; occupied spots are skipped.
    for (BlockPos feld : new BlockPos[] {
        stand.above(2), stand.relative(blick).above(2),
        stand.relative(blick).above()}) {
      if (!level.isLoaded(feld)) {
        return;
      }
      BlockState vorhanden = level.getBlockState(feld);
      if (vorhanden.is(licht)) {
        return; // es brennt schon ein Bandlicht
      }
      if (vorhanden.isAir()) {
        level.setBlock(feld, licht.defaultBlockState().setValue(LEVEL, STUFE), 3);
        return;
      }
    }
  }
}
