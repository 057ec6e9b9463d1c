/*
 * Registers the festival evening's blocks, and items for most of them, in the game's built-in
 * registries; this happens while the class initializes. It also sets up the block-entity types of
 * the moving head and the LED spotlight. registriere adds a BlockItem under the same name and
 * collects the block in ALLE, which alle() exposes read-only. ohneItem registers only the block,
 * so those blocks never appear in ALLE. Static fields initialize top to bottom, so any field read
 * by a later initializer must stay above it.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Blöcke und Block-Entity-Typen des Festabends.
 */
public final class FestabendBloecke {

	/**
	 * Must stay above the first registriere call: a block field declared before this list would
	 * run registriere while ALLE is still null.
	 */
	private static final List<Block> ALLE = new ArrayList<>();

	private FestabendBloecke() {
	}

	/** Alle Blöcke mit Item, unveränderlich. */
	public static List<Block> alle() {
		// Returns a read-only view rather than a copy, so callers can't add or remove blocks
		// through it.
		return Collections.unmodifiableList(ALLE);
	}

	/**
	 * Builds a fresh Properties object on every call, so callers can chain further setters without
	 * affecting other blocks, as LAUTSPRECHER does when it swaps the metal sound for wood.
	 */
	private static BlockBehaviour.Properties technik() {
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.COLOR_BLACK)
				.strength(2.0F)
				.sound(SoundType.METAL)
				.noOcclusion();
	}

	private static BlockBehaviour.Properties licht(int helligkeit) {
		// Light depends on the state's LichtBlock.AN value: licht(15) gives 15 when on and 0 when
		// off, while licht(0) stays dark either way. A block built with these properties needs
		// that property in its states.
		return technik().lightLevel(state -> state.getValue(LichtBlock.AN) ? helligkeit : 0);
	}

	private static Block registriere(String name, Function<BlockBehaviour.Properties, Block> fabrik, BlockBehaviour.Properties
			eigenschaften) {
		ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
		// setId is applied to the properties before the factory runs, so each block is built
		// already carrying its key; the same name then serves as the item id too.
		Block block = Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(eigenschaften.setId(key)));
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Schuetzenfest.id(name));
		Registry.register(BuiltInRegistries.ITEM, itemKey,
				new BlockItem(block, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
		// Only blocks that get an item are collected here.
		ALLE.add(block);
		return block;
	}

	/** Registriert einen Block ohne Item. */
	private static Block ohneItem(String name, Function<BlockBehaviour.Properties, Block> fabrik,
			BlockBehaviour.Properties eigenschaften) {
		ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Schuetzenfest.id(name));
		// Skips the item and the ALLE list, so these blocks stay out of alle().
		return Registry.register(BuiltInRegistries.BLOCK, key, fabrik.apply(eigenschaften.setId(key)));
	}

	// ---- Beleuchtung -----------------------------------------------------------------------

	public static final Block DJ_PULT = registriere("dj_pult", DjPultBlock::new, technik().lightLevel(state ->
			state.getValue(DjPultBlock.AN) ? 7 : 0));
	public static final Block LED_SCHEINWERFER = registriere("led_scheinwerfer", p -> new ScheinwerferBlock(p,
			new double[][] { { 3.0, 2.0, 2.0, 13.0, 12.0, 15.0 }, { 7.0, 0.0, 7.0, 9.0, 2.0, 9.0 } }), licht(15));
	public static final Block MOVING_HEAD = registriere("moving_head", MovingHeadBlock::new, licht(12));

	/** Farben der {@link #SZENENLICHT}-Blöcke in fester Reihenfolge. */
	public static final String[] SZENENLICHT_FARBEN = { "warm", "rot", "gruen", "blau", "gelb", "magenta", "tuerkis",
			"orange" };

	/** Szenenlichter, nach {@link #SZENENLICHT_FARBEN} sortiert. */
	public static final List<Block> SZENENLICHT = szenenlichter();

	private static List<Block> szenenlichter() {
		List<Block> liste = new ArrayList<>();
		for (int i = 0; i < SZENENLICHT_FARBEN.length; i++) {
			// The lambda can't capture the changing loop variable, so each pass copies it into its
			// own effectively final value.
			int farbe = i;
			// The index becomes the colour argument and names the id, e.g. index 2 gives
			// szenenlicht_gruen with colour 2; all of them copy the vanilla light block's
			// properties.
			liste.add(ohneItem("szenenlicht_" + SZENENLICHT_FARBEN[i], p -> new SzenenlichtBlock(p, farbe),
					BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHT)));
		}
		return Collections.unmodifiableList(liste);
	}

	public static final Block BANDLICHT = ohneItem("bandlicht", BandlichtBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHT));

	/**
	 * Uses the same id as its block in the separate block-entity registry; MOVING_HEAD must
	 * already be initialized above.
	 */
	public static final BlockEntityType<MovingHeadBlockEntity> MOVING_HEAD_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE, Schuetzenfest.id("moving_head"),
			FabricBlockEntityTypeBuilder.create(MovingHeadBlockEntity::new, MOVING_HEAD).build());

	/**
	 * The factory refers to this very field through its class name, which Java requires for a read
	 * inside the field's own initializer. It only works because the lambda runs when an entity is
	 * created, after the field has been assigned.
	 */
	public static final BlockEntityType<KegelBlockEntity> SCHEINWERFER_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE, Schuetzenfest.id("led_scheinwerfer"),
			FabricBlockEntityTypeBuilder.create((pos, state) -> new KegelBlockEntity(FestabendBloecke.SCHEINWERFER_ENTITY, pos,
					state), LED_SCHEINWERFER).build());

	// ---- Effekte ---------------------------------------------------------------------------

	public static final Block NEBELMASCHINE = registriere("nebelmaschine",
			p -> new LichtBlock(p, new double[][] { { 2.0, 0.0, 3.0, 14.0, 8.0, 13.0 },
					{ 6.0, 2.0, 1.0, 10.0, 6.0, 3.0 } }, false, Lichtart.NEBEL),
			licht(0));

	/**
	 * licht(0) keeps the light level at 0 whether the cannon is on or off.
	 */
	public static final Block KONFETTIKANONE = registriere("konfettikanone",
			p -> new LichtBlock(p, new double[][] { { 3.0, 0.0, 3.0, 13.0, 4.0, 13.0 },
					{ 5.0, 4.0, 5.0, 11.0, 14.0, 11.0 } }, false, Lichtart.KONFETTI),
			licht(0));

	/**
	 * Has no collision, and uses the LichtBlock.AN state to give level 10 when on.
	 */
	public static final Block LICHTERKETTE = registriere("lichterkette", LichterketteBlock::new,
			BlockBehaviour.Properties.of()
			.mapColor(MapColor.WOOL)
			.strength(0.1F)
			.sound(SoundType.WOOL)
			.noOcclusion()
			.noCollision()
			.lightLevel(state -> state.getValue(LichtBlock.AN) ? 10 : 0));

	// ---- Bühnentechnik ---------------------------------------------------------------------

	public static final Block LICHTTRAVERSE = registriere("lichttraverse",
			p -> new DekoBlock(p, new double[][] { { 0.0, 12.0, 6.0, 16.0, 16.0, 10.0 } }, false), technik());

	/**
	 * Reuses the technical properties but replaces the metal sound with wood.
	 */
	public static final Block LAUTSPRECHER = registriere("lautsprecher",
			p -> new DekoBlock(p, new double[][] { { 2.0, 0.0, 2.0, 14.0, 16.0, 13.0 } }, false),
			technik().sound(SoundType.WOOD));

	public static final Block ZELTBAROMETER = registriere("zeltbarometer", ZeltbarometerBlock::new, BlockBehaviour
			.Properties.of()
			.mapColor(MapColor.WOOD)
			.strength(0.5F)
			.sound(SoundType.WOOD)
			.noOcclusion());

	/**
	 * Light level is a constant 15 that ignores the block state.
	 */
	public static final Block FACKELSTAENDER = registriere("fackelstaender", FackelstaenderBlock::new, BlockBehaviour
			.Properties.of()
			.mapColor(MapColor.COLOR_BROWN)
			.strength(1.0F)
			.sound(SoundType.WOOD)
			.noOcclusion()
			.lightLevel(state -> 15));

	// ---- Optik -----------------------------------------------------------------------------

	/** Ohne Item. */
	public static final Block LICHTSTRAHL = ohneItem("lichtstrahl", LichtstrahlBlock::new, BlockBehaviour
			.Properties.of()
			.noCollision()
			.noOcclusion()
			.replaceable()
			.instabreak()
			.noLootTable()
			.sound(SoundType.WOOL));

	/** Lädt die Klasse und registriert damit ihre Blöcke. */
	static void register() {
	}
}
