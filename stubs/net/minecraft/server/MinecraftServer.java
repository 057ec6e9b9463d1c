// Stand-in for MinecraftServer (Minecraft), written from the mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.LongConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The stand-in server: one flat overworld, its players, and ticks run on the host's call. */
public class MinecraftServer implements Executor {
	/** When the next tick is due (read and written by the mod's accessor mixin). */
	private long nextTickTimeNanos = Util.getNanos();
	private int tickCount;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
	private final ServerScoreboard scoreboard = new ServerScoreboard();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final DimensionDataStorage dataStorage = new DimensionDataStorage(new LinkedHashMap<>());
	private final NameAndId owner;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final ServerClockManager clockManager = new ServerClockManager(this);
	private final RecipeManager recipeManager = new RecipeManager();
	private final StructureTemplateManager structureManager = new StructureTemplateManager();
	/** The loot tables by id, as the host read them from the data packs: what each gives for a broken block's state. */
	public final Map<Identifier, BiFunction<BlockState, RandomSource, List<ItemStack>>> lootTables = new HashMap<>();

	/** Builds the server with its flat overworld; owner is the player of an integrated server, null for a dedicated one. */
	public MinecraftServer(NameAndId owner) {
		this.owner = owner;
		levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
	}

	/** Runs the task on the server's thread at the start of the next tick. */
	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** One server tick: the plan moves on to the next tick's time, then the queued tasks, the levels, the end-of-tick listeners. */
	public void tickServer() {
		nextTickTimeNanos += tickRateManager.nanosecondsPerTick();
		for (Runnable t; (t = tasks.poll()) != null;) t.run();
		tickCount++;
		tickRateManager.tick();
		for (ServerLevel level : levels.values()) level.tick();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	/**
	 * The game's main loop for a while: a tick whenever one is due by nextTickTimeNanos, one after the other as fast as
	 * it can while behind; while sprinting every tick is due at once. The server stood idle before, so the first tick is
	 * due now. The step runs one tick (the host's, with the client's); warten waits until the clock shows the time given.
	 */
	public Lauf runFor(long nanos, Runnable step, LongConsumer warten) {
		long ende = Util.getNanos() + nanos;
		nextTickTimeNanos = Util.getNanos();
		int ticks = 0, vorgesetzt = 0;
		long verworfen = 0;
		for (long jetzt; (jetzt = Util.getNanos()) < ende; ) {
			boolean sprint = tickRateManager.isSprinting();
			if (!sprint && jetzt < nextTickTimeNanos) {
				warten.accept(Math.min(nextTickTimeNanos, ende));
				continue;
			}
			long plan = nextTickTimeNanos + tickRateManager.nanosecondsPerTick();
			step.run();
			ticks++;
			if (sprint) {
				nextTickTimeNanos = Util.getNanos();
			} else if (nextTickTimeNanos != plan) {
				// someone moved the plan during the tick
				vorgesetzt++;
				verworfen += nextTickTimeNanos - plan;
			}
		}
		return new Lauf(ticks, vorgesetzt, verworfen, Math.max(0, Util.getNanos() - nextTickTimeNanos));
	}

	/** What a run of the main loop did: ticks run, how often and by how much (ns) the plan was moved on, the backlog left (ns). */
	public record Lauf(int ticks, int vorgesetzt, long verworfen, long rueckstand) {
	}

	public int getTickCount() {
		return tickCount;
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerTickRateManager tickRateManager() {
		return tickRateManager;
	}

	public ServerScoreboard getScoreboard() {
		return scoreboard;
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public ServerClockManager clockManager() {
		return clockManager;
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	public StructureTemplateManager getStructureManager() {
		return structureManager;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.ALL;
	}

	/** The saved data (kept in memory; the host may save it). */
	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public boolean isSingleplayerOwner(NameAndId player) {
		return player.equals(owner);
	}
}
