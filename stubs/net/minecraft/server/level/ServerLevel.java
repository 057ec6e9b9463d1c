// Stand-in for ServerLevel (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/** A level on the server: a flat world (stone below y 60, dirt, grass at y 63, air above), its players, entity ticking and load events. */
public class ServerLevel extends Level implements AttachmentTarget {
	/** How far around a player chunks load (in chunks; the server's default). */
	public static final int VIEW_DISTANCE = 10;
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<Entity> loaded = new HashSet<>();
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final PoiManager poiManager = new PoiManager(this);
	private final DamageSources damageSources = new DamageSources();
	private Difficulty difficulty = Difficulty.NORMAL;
	/** Told of each position whose state changed, as the game's server sends block updates to its clients (the host's client copies them). */
	public Consumer<BlockPos> blockGesetzt;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false);
		this.server = server;
		setDefaultStates(y -> (y < 60 ? Blocks.STONE : y < 63 ? Blocks.DIRT : y == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState());
	}

	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		boolean gesetzt = super.setBlock(pos, state, flags);
		if (gesetzt && blockGesetzt != null) blockGesetzt.accept(pos.immutable());
		return gesetzt;
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	/** Fetching a chunk loads it (see ServerChunkCache). */
	@Override
	public LevelChunk getChunk(int chunkX, int chunkZ) {
		return chunkSource.getChunk(chunkX, chunkZ);
	}

	public PoiManager getPoiManager() {
		return poiManager;
	}

	public DamageSources damageSources() {
		return damageSources;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	/** The flat world has one biome everywhere: the start if it matches, else none. */
	public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos from, int radius, int horizontalStep, int verticalStep) {
		Holder<Biome> here = getBiome(from);
		return filter.test(here) ? new Pair<>(from, here) : null;
	}

	/** Entity events only show on clients (animations, particles); the stand-in has none to tell. */
	public void broadcastEntityEvent(Entity entity, byte event) {
	}

	/** Block events (a bell's swing, a chest lid) only show on clients; the stand-in has none to tell. */
	public void blockEvent(BlockPos pos, Block block, int type, int data) {
	}

	/** One tick: the chunks in view of the players load, time and block ticks, then every entity; entities removed meanwhile are unloaded. */
	public void tick() {
		for (ServerPlayer p : List.copyOf(players)) chunkSource.loadAround(new ChunkPos(p.getBlockX() >> 4, p.getBlockZ() >> 4), VIEW_DISTANCE);
		// frozen (/tick freeze): time and all but the players stand still
		boolean laeuft = getServer().tickRateManager().runsNormally();
		if (laeuft) tickTime();
		for (Entity e : getAllEntities()) if (!e.isRemoved() && (laeuft || e instanceof ServerPlayer)) e.tick();
		for (Entity e : List.copyOf(loaded)) {
			if (e.isRemoved()) {
				loaded.remove(e);
				ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
			}
		}
	}

	@Override
	public boolean addFreshEntity(Entity entity) {
		if (!super.addFreshEntity(entity)) return false;
		loaded.add(entity);
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
		return true;
	}

	/** The host puts a joining player into the level; the chunks in its view load. */
	public void addNewPlayer(ServerPlayer player) {
		chunkSource.loadAround(new ChunkPos(player.getBlockX() >> 4, player.getBlockZ() >> 4), VIEW_DISTANCE);
		players.add(player);
		addFreshEntity(player);
	}

	@Override
	public List<ServerPlayer> players() {
		return Collections.unmodifiableList(players);
	}

	public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer p : players) if (filter.test(p)) out.add(p);
		return out;
	}

	/** Particles are only drawn by clients; the stand-in shows none, so they reach nobody. */
	public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		return 0;
	}
}
