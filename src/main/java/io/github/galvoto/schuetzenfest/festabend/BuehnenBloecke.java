/*
 * Registers the stage blocks, one BlockItem per block and one block entity type while the class is
 * initialised. Each static field goes through registriere, which registers the block and its item
 * under the same id and appends the block to ALLE. Calling the empty register() at mod start
 * forces this initialisation. The private property helpers supply shared base behaviour, and the
 * light helpers derive the light level from the LichtBlock.AN state and, for blinders, from
 * BuehnenlichtBlock.STUFE.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Die Bühnentechnik: Instrumente, Scheinwerfer, Traversensystem, Line Array,
 * Bühnenelemente.
 */
public final class BuehnenBloecke {

  private BuehnenBloecke() {
  }

  /**
   * Static fields initialise in text order, so ALLE must stay above the first registriere call, or
   * ALLE.add would hit null.
   */
  private static final List<Block> ALLE = new ArrayList<>();

  public static final Block SCHLAGZEUG =
      registriere("schlagzeug", SchlagzeugBlock::new, technik().sound(SoundType.METAL));

  /**
   * Calling strength(1.0F) and sound(WOOD) after technik() overrides the base 2.0F and METAL,
   * because later setters on Properties replace earlier values.
   */
  public static final Block E_GITARRE =
      registriere("e_gitarre", p -> new DekoBlock(p, new double[][]{
          {4, 0, 5, 12, 16, 11}}, false), technik().sound(SoundType.WOOD).strength(1.0F));

  public static final Block KEYBOARD =
      registriere("keyboard", p -> new DekoBlock(p, new double[][]{
          {0, 0, 4, 16, 14, 12}}, false), technik());

  public static final Block MIKROFONSTAENDER =
      registriere("mikrofonstaender", MikrofonstaenderBlock::new, technik().strength(1.0F));

  public static final Block MONITORBOX =
      registriere("monitorbox", p -> new DekoBlock(p, new double[][]{
          {1, 0, 2, 15, 8, 14}}, false), technik());

  public static final Block VERSTAERKER =
      registriere("verstaerker", p -> new DekoBlock(p, new double[][]{
          {1, 0, 3, 15, 15, 13}}, false), technik().sound(SoundType.WOOL));

  public static final Block FLIGHTCASE =
      registriere("flightcase", p -> new DekoBlock(p, new double[][]{
          {0, 0, 1, 16, 14, 15}}, false), technik());

  public static final Block BUEHNENVORHANG =
      registriere("buehnenvorhang", p -> new DekoBlock(p, new double[][]{
          {0, 0, 12, 16, 16, 15}}, false), stoff());

  /**
   * Differs from BUEHNENVORHANG only in the boolean flag passed to DekoBlock and in a third
   * coordinate of 11 instead of 12.
   */
  public static final Block BUEHNENVOLANT =
      registriere("buehnenvolant", p -> new DekoBlock(p, new double[][]{
          {0, 0, 11, 16, 16, 15}}, true), stoff());

  // --- Traversensystem & Line Array ----------------------------------------

  public static final Block BUEHNENTRAVERSE =
      registriere("buehnentraverse", p -> new DekoBlock(p, new double[][]{
          {5, 0, 5, 11, 16, 11}}, false), technik().mapColor(MapColor.METAL));

  /**
   * Two shape arrays: a flat first box plus a second box identical to BUEHNENTRAVERSE's.
   */
  public static final Block TRAVERSENFUSS =
      registriere("traversenfuss", p -> new DekoBlock(p, new double[][]{
          {0.5, 0, 0.5, 15.5, 2, 15.5},
          {5, 0, 5, 11, 16, 11}}, false), alu());

  public static final Block KETTENZUG =
      registriere("kettenzug", p -> new DekoBlock(p, new double[][]{
          {4, 0, 0, 12, 16, 12}}, false), alu());

  /**
   * Same alu() properties as the other truss parts; the post box matches BUEHNENTRAVERSE.
   */
  public static final Block TRAVERSENECKE =
      registriere("traversenecke", p -> new DekoBlock(p, new double[][]{
          // Stiel und zwei waagerechte Arme – eine Ecke
          {5, 0, 5, 11, 16, 11},
          {11, 10, 5, 16, 16, 11},
          {5, 10, 11, 11, 16, 16}}, false), alu());

  public static final Block LINE_ARRAY_OBEN =
      registriere("line_array_oben", p -> new DekoBlock(p, new double[][]{
          {1, 0, 1, 15, 16, 14}}, false), technik().sound(SoundType.WOOD));

  public static final Block LINE_ARRAY =
      registriere("line_array", p -> new DekoBlock(p, new double[][]{
          {1, 0, 2, 15, 16, 15}}, false), technik().sound(SoundType.WOOD));

  public static final Block SUBWOOFER =
      registriere("subwoofer", p -> new DekoBlock(p, new double[][]{
          {0.5, 0, 1.5, 15.5, 14.5, 15.5}}, false), technik().sound(SoundType.WOOD));

  // --- Licht ----------------------------------------------------------------
  // Die Leuchten geben nur Licht, solange sie an sind.

  public static final Block LED_BAR =
      registriere("led_bar", p -> new BuehnenlichtBlock(p, new double[][]{
          {0.5, 0, 5.5, 15.5, 5, 10}}, Lichtart.LED_BAR), licht(10));

  /** Der LED-PAR, mit eigener Block-Entität. */
  public static final Block LED_PAR =
      registriere("led_par", p -> new ParBlock(p, new double[][]{
          {4, 6, 3, 12, 15, 13}}), licht(10));

  /**
   * Declared after LED_PAR because the builder needs the registered block. The factory lambda
   * reads LED_PAR_ENTITY only when an entity is created, after this field is assigned. This type
   * is registered directly and is not added to ALLE.
   */
  public static final BlockEntityType<KegelBlockEntity> LED_PAR_ENTITY =
      Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
          Schuetzenfest.id("led_par"),
          FabricBlockEntityTypeBuilder.create((pos, state) -> new KegelBlockEntity(
              BuehnenBloecke.LED_PAR_ENTITY, pos, state), LED_PAR).build());

  /**
   * Unlike the other lights, the blinders take their light level from STUFE as well as AN.
   */
  public static final Block BLINDER_2 =
      registriere("blinder_2", p -> new BuehnenlichtBlock(p, new double[][]{
          {1, 7, 4.5, 15, 15, 11}}, Lichtart.BLINDER), blinderLicht());

  public static final Block BLINDER_4 =
      registriere("blinder_4", p -> new BuehnenlichtBlock(p, new double[][]{
          {1, 1.5, 4.5, 15, 16, 11}}, Lichtart.BLINDER), blinderLicht());

  public static final Block STROBE_BAR =
      registriere("strobe_bar", p -> new BuehnenlichtBlock(p, new double[][]{
          {1, 8, 5.5, 15, 15, 10.5}}, Lichtart.STROBE), licht(8));

  public static final Block LED_WAND =
      registriere("led_wand", p -> new BuehnenlichtBlock(p, new double[][]{
          {0, 0, 12, 16, 16, 16}}, Lichtart.LED_WAND), licht(10));

  // --- Bühnentreppe ----------------------------------------------------------

  public static final Block BUEHNENTREPPE =
      registriere("buehnentreppe", BuehnentreppeBlock::new, alu());

  /**
   * Builds its properties without technik(): wood colour and sound, strength 2.0F, noOcclusion.
   */
  public static final Block BUEHNENKANTE =
      registriere("buehnenkante", p -> new DekoBlock(p, new double[][]{
          {0, 0, 0, 16, 16, 16}}, false),
          BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F)
              .sound(SoundType.WOOD).noOcclusion());

  /**
   * A read-only view backed by ALLE, in declaration order; it lists blocks only, never items or
   * block entity types.
   */
  public static List<Block> alle() {
    return Collections.unmodifiableList(ALLE);
  }

  /**
   * The base every helper except stoff() starts from: black map colour, strength 2.0F, metal
   * sound, noOcclusion. Each call returns a fresh Properties, so callers may override values
   * freely.
   */
  private static BlockBehaviour.Properties technik() {
    return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
        .strength(2.0F).sound(SoundType.METAL).noOcclusion();
  }

  private static BlockBehaviour.Properties alu() {
    // technik() with only the map colour changed to METAL.
    return technik().mapColor(MapColor.METAL);
  }

  /** Aus: dunkel; an: 15 beim Blitz (Stufe über 0), sonst 5. */
  private static BlockBehaviour.Properties blinderLicht() {
    // Worked values: AN false gives 0; AN true with STUFE 3 gives 15; AN true with STUFE 0 gives
    // 5. The state must carry both AN and STUFE.
    return technik().lightLevel(s -> !s.getValue(LichtBlock.AN) ? 0
        : s.getValue(BuehnenlichtBlock.STUFE) > 0 ? 15 : 5);
  }

  /** Lichtstufe {@code helligkeit}, solange die Leuchte an ist. */
  private static BlockBehaviour.Properties licht(int helligkeit) {
    // For example, licht(10) yields 10 while AN is true and 0 otherwise; the state must carry
    // LichtBlock.AN.
    return technik().lightLevel(s -> s.getValue(LichtBlock.AN) ? helligkeit : 0);
  }

  private static BlockBehaviour.Properties stoff() {
    // Red, soft at 0.8F, with wool sound, and it catches fire from nearby lava.
    return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
        .strength(0.8F).sound(SoundType.WOOL).noOcclusion().ignitedByLava();
  }

  /**
   * The factory receives the properties only after setId(key), so the block is constructed already
   * knowing its registry key.
   */
  private static Block registriere(String id, Function<BlockBehaviour.Properties, Block> fabrik,
      BlockBehaviour.Properties eigenschaften) {
    ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(id));
    Block block = Registry.register(BuiltInRegistries.BLOCK, key,
        fabrik.apply(eigenschaften.setId(key)));
    // The item uses the same id as the block; useBlockDescriptionPrefix makes it use the block's
    // translation key.
    ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(id));
    Registry.register(BuiltInRegistries.ITEM, itemKey,
        new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
    // Only blocks that pass through here appear in alle().
    ALLE.add(block);
    return block;
  }

  /** Erzwingt die statische Initialisierung beim Mod-Start. */
  static void register() {
  }
}
