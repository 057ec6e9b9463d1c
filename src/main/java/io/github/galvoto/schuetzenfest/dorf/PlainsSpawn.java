package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;

/**
 * Versetzt den Weltspawn einer neuen Welt in die Plains, falls er nicht schon dort liegt:
 * zuerst zum nächsten Plains-Dorf, sonst zum nächsten Plains-Biom. Findet sich nichts davon,
 * bleibt der Spawn.
 */
public final class PlainsSpawn {
	/** Suchradius um den alten Spawn für das Dorf, in Chunks. */
	private static final int DORF_RADIUS_CHUNKS = 100;
	/**
	 * Biome search radius in blocks, sampled every 32 blocks horizontally and every 64 vertically.
	 */
	private static final int BIOM_RADIUS = 6400;

	/** Merkt sich je Welt, ob der Spawn schon geprüft wurde. */
	public static final AttachmentType<Boolean> GEPRUEFT = AttachmentRegistry.create(Schuetzenfest.id("plains_spawn_geprueft"),
		a -> a.persistent(Codec.BOOL)
			.initializer(() -> false));

	/** So alt (in Ticks) darf eine Welt höchstens sein, um als neu zu gelten. */
	static final long NEUE_WELT_TICKS = 24_000;

	private PlainsSpawn() {
	}

	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(PlainsSpawn::pruefen);
	}

	static void pruefen(MinecraftServer server) {
		ServerLevel level = server.overworld();
		// Nur einmal je Welt.
		if (level.getAttachedOrCreate(GEPRUEFT))
			return;
		// The flag is set before any other check, so an old world or a failed search is not
		// retried on the next start.
		level.setAttached(GEPRUEFT, true);

		// Nur in neuen Welten wird der Spawn versetzt.
		if (level.getGameTime() > NEUE_WELT_TICKS)
			return;

		BlockPos alt = level.getRespawnData().pos();
		if (istPlains(level.getBiome(alt)))
			return;

		BlockPos ziel = plainsDorf(level, alt);
		if (ziel == null)
			ziel = plainsBiom(level, alt);

		if (ziel == null) {
			Schuetzenfest.LOGGER.info("Kein Plains-Biom in der Nähe des Spawns gefunden; Spawn bleibt bei {}", alt);
			return;
		}

		// Puts the spawn on the top surface, ignoring leaves.
		BlockPos neu = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ziel);
		// Spawn yaw and pitch are both 0.
		level.setRespawnData(LevelData.RespawnData.of(level.dimension(), neu, 0, 0));
		Schuetzenfest.LOGGER.info("Weltspawn ins Plains-Gebiet versetzt: {} -> {}", alt, neu);
	}

	public static boolean istPlains(Holder<Biome> biom) {
		return biom.is(Biomes.PLAINS) || biom.is(Biomes.SUNFLOWER_PLAINS);
	}

	private static BlockPos plainsDorf(ServerLevel level, BlockPos von) {
		Holder<Structure> dorf = level.registryAccess()
			.lookupOrThrow(Registries.STRUCTURE)
			.getOrThrow(BuiltinStructures.VILLAGE_PLAINS);

		Pair<BlockPos, Holder<Structure>> fund = level.getChunkSource().getGenerator()
			.findNearestMapStructure(level, HolderSet.direct(dorf), von, DORF_RADIUS_CHUNKS, false);

		// No plains village within the radius gives null, and the caller falls back to the biome
		// search.
		return fund == null ? null : fund.getFirst();
	}

	private static BlockPos plainsBiom(ServerLevel level, BlockPos von) {
		Pair<BlockPos, Holder<Biome>> fund = level.findClosestBiome3d(
			PlainsSpawn::istPlains, von, BIOM_RADIUS, 32, 64);
		return fund == null ? null : fund.getFirst();
	}
}
