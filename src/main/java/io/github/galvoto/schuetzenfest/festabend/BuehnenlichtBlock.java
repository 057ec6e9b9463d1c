/*
 * A stage light whose FARBE and STUFE follow a time-driven pattern. On each block tick while AN is
 * set, it derives a beat from the game time and a column from the position across its facing. It
 * passes these, with the height, the kind of light and the scene, to BuehnenlichtMuster, and
 * writes the result back into the block state.
 */
package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Bühnen-Leuchten mit Farbe und Stufe: beide schreibt der Block-Tick nach
 * {@link BuehnenlichtMuster} fort, {@link #STUFE} ist ein Animations-Index.
 */
public class BuehnenlichtBlock extends LichtBlock {

  /**
   * The same property object as LichtstrahlBlock.FARBE, so both blocks share one colour range.
   */
  public static final IntegerProperty FARBE = LichtstrahlBlock.FARBE;

  public static final IntegerProperty STUFE = IntegerProperty.create("stufe", 0, 7);

  public BuehnenlichtBlock(BlockBehaviour.Properties properties, double[][] form, Lichtart art) {
    super(properties, form, false, art);
    // Both values start at 0, so a freshly placed light is on colour index 0 and animation step 0.
    registerDefaultState(defaultBlockState().setValue(FARBE, 0).setValue(STUFE, 0));
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    super.createBlockStateDefinition(builder);
    builder.add(FARBE, STUFE);
  }

  /**
   * Die Spalte eines Scheinwerfers quer zur Richtung, in die er schaut:
   * dieselbe Ordnung für alle Leuchten einer Reihe.
   */
  static int spalte(BlockPos pos, Direction vorn) {
    // Example: facing NORTH gives WEST (stepX −1, stepZ 0), so a light at x=5 gets column −5.
    // Lights in a row facing the same way get consecutive columns.
    Direction rechts = vorn.getCounterClockWise();
    return pos.getX() * rechts.getStepX() + pos.getZ() * rechts.getStepZ();
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos,
      RandomSource zufall) {
    super.tick(state, level, pos, zufall);
    // super.tick runs even when the light is off; only the pattern update is skipped.
    if (!state.getValue(AN)) {
      return;
    }
    // Ten ticks per beat, so game time 0–9 is beat 0 and 10–19 is beat 1.
    long schlag = level.getGameTime() / 10L;
    BuehnenlichtMuster.Zustand zustand = BuehnenlichtMuster.zustand(art(),
        state.getValue(SZENE), schlag,
        spalte(pos, state.getValue(HorizontalDirectionalBlock.FACING)),
        pos.getY());
    BlockState neu = state.setValue(FARBE, zustand.farbe()).setValue(STUFE, zustand.stufe());
    // setValue returns the same instance when nothing changed, so the identity check skips
    // redundant writes. UPDATE_CLIENTS only syncs clients and sends no neighbour updates.
    if (neu != state) {
      level.setBlock(pos, neu, Block.UPDATE_CLIENTS);
    }
  }
}
