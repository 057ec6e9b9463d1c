// Stand-in for Level (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world: block states held in a map by position (a position never set has the default state for its
 * height), block entities by position, entities in a list, game time and day time, planned block ticks.
 */
public abstract class Level implements LevelReader, ScheduledTickAccess {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

	private static final int MIN_Y = -64, MAX_Y = 319;

	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	protected final RandomSource random = new RandomSource();
	private final Map<BlockPos, BlockState> states = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Set<BlockPos> randomTicking = new LinkedHashSet<>();
	private final List<Entity> entities = new ArrayList<>();
	private final ScheduledTicks blockTicks = new ScheduledTicks();
	private final Holder<Biome> biome = new Holder.Reference<>(Biomes.PLAINS, new Biome());
	private IntFunction<BlockState> defaultStates = y -> Blocks.AIR.defaultBlockState();
	private int topSetY = Integer.MIN_VALUE;
	private int groundTop = MIN_Y;
	private LevelData.RespawnData respawnData;
	protected long gameTime;
	protected long dayTime;
	/** How fast day time runs, 1 = one step a tick; set through the server's clock manager. */
	public float tagesRate = 1;
	private float tagesRest;

	protected Level(ResourceKey<Level> dimension, boolean clientSide) {
		this.dimension = dimension;
		this.clientSide = clientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	/** The server running this level; none for a client's level. */
	public MinecraftServer getServer() {
		return null;
	}

	public RandomSource getRandom() {
		return random;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.ALL;
	}

	public long getGameTime() {
		return gameTime;
	}

	/** The time of day of the overworld clock (ticks, 24000 a day). */
	public long getOverworldClockTime() {
		return dayTime;
	}

	/** The host's loading of a saved world. */
	public void setGameTime(long time) {
		gameTime = time;
	}

	/** Sets the time of day (the host's /time command). */
	public void setDayTime(long time) {
		dayTime = time;
	}

	/** Where players respawn; until it is set, on the ground above the origin. */
	public LevelData.RespawnData getRespawnData() {
		return respawnData != null ? respawnData
				: LevelData.RespawnData.of(dimension, getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO), 0, 0);
	}

	public void setRespawnData(LevelData.RespawnData data) {
		this.respawnData = data;
	}

	// ---- blocks ----

	/** Sets the state a position has while it was never set, by height (the world's ground). */
	public void setDefaultStates(IntFunction<BlockState> byHeight) {
		this.defaultStates = byHeight;
		groundTop = MIN_Y;
		for (int y = MAX_Y; y > MIN_Y; y--) {
			if (!byHeight.apply(y).isAir()) {
				groundTop = y;
				break;
			}
		}
	}

	@Override
	public int getMinY() {
		return MIN_Y;
	}

	@Override
	public int getMaxY() {
		return MAX_Y;
	}

	/** The whole world is loaded: every position within the build height. */
	public boolean isLoaded(BlockPos pos) {
		return !isOutsideBuildHeight(pos);
	}

	public boolean hasChunk(int chunkX, int chunkZ) {
		return true;
	}

	public LevelChunk getChunk(int chunkX, int chunkZ) {
		return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
		BlockState s = states.get(pos);
		return s != null ? s : defaultStates.apply(pos.getY());
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Puts the block entity in at its position, in place of the one there. */
	public void setBlockEntity(BlockEntity be) {
		be.setLevel(this);
		blockEntities.put(be.getBlockPos(), be);
	}

	public Holder<Biome> getBiome(BlockPos pos) {
		return biome;
	}

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		// Nothing that counts lies above the highest set position or the top of the ground.
		int top = Math.min(MAX_Y, Math.max(topSetY, groundTop));
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int y = top; y >= MIN_Y; y--) {
			if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
		}
		return MIN_Y;
	}

	/** The positions set whose state differs from the ground's there, with their states (the host saves them). */
	public Map<BlockPos, BlockState> changedBlocks() {
		Map<BlockPos, BlockState> out = new HashMap<>();
		states.forEach((p, s) -> {
			if (s != defaultStates.apply(p.getY())) out.put(p, s);
		});
		return out;
	}

	/** Puts a saved state back as a chunk's loading does: no updates, no onPlace; the block entity is made new. */
	public void loadBlock(BlockPos pos, BlockState state) {
		BlockPos p = pos.immutable();
		states.put(p, state);
		if (state.isRandomlyTicking()) randomTicking.add(p);
		topSetY = Math.max(topSetY, p.getY());
		blockEntities.remove(p);
		if (state.getBlock() instanceof EntityBlock eb) {
			BlockEntity be = eb.newBlockEntity(p, state);
			if (be != null) {
				be.setLevel(this);
				blockEntities.put(p, be);
			}
		}
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, Block.UPDATE_ALL);
	}

	/**
	 * Sets the state; keeps, makes or drops the block entity; on the server calls onPlace; with
	 * UPDATE_NEIGHBORS tells the six neighbours; without UPDATE_KNOWN_SHAPE lets them reshape (a
	 * neighbour that turns to air drops its loot unless UPDATE_SUPPRESS_DROPS).
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (isOutsideBuildHeight(pos)) return false;
		BlockPos p = pos.immutable();
		BlockState old = getBlockState(p);
		if (old == state) return false;
		states.put(p, state);
		if (state.isRandomlyTicking()) randomTicking.add(p);
		else randomTicking.remove(p);
		topSetY = Math.max(topSetY, p.getY());
		BlockEntity be = blockEntities.get(p);
		if (be != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
			blockEntities.remove(p);
			be = null;
		}
		if (be != null) {
			be.setBlockState(state);
		} else if (state.getBlock() instanceof EntityBlock eb) {
			be = eb.newBlockEntity(p, state);
			if (be != null) {
				be.setLevel(this);
				blockEntities.put(p, be);
			}
		}
		if (!clientSide) state.onPlace(this, p, old, false);
		for (Direction d : Direction.values()) {
			BlockPos n = p.relative(d);
			if ((flags & Block.UPDATE_NEIGHBORS) != 0) getBlockState(n).handleNeighborChanged(this, n, state.getBlock(), false);
			if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
				BlockState ns = getBlockState(n);
				BlockState shaped = ns.updateShape(this, this, n, d.getOpposite(), p, state, random);
				if (shaped != ns && shaped.isAir() && (flags & Block.UPDATE_SUPPRESS_DROPS) == 0) Block.dropResources(ns, this, n);
				if (shaped != ns) setBlock(n, shaped, flags & ~Block.UPDATE_NEIGHBORS);
			}
		}
		return true;
	}

	/** Replaces the block by its fluid (air when it has none). */
	public boolean removeBlock(BlockPos pos, boolean moved) {
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
	}

	/** Breaks the block, with drop dropping its loot. */
	public boolean destroyBlock(BlockPos pos, boolean drop) {
		BlockState s = getBlockState(pos);
		if (s.isAir()) return false;
		levelEvent(2001, pos, Block.getId(s));
		if (drop) Block.dropResources(s, this, pos);
		return removeBlock(pos, false);
	}

	/**
	 * Sky light: full where nothing is above the position, else none. Block light: the strongest
	 * light of a set block, less one per step (counted along the axes) to the position.
	 */
	public int getBrightness(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY) return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) ? 15 : 0;
		int best = 0;
		for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
			BlockPos q = e.getKey();
			int d = Math.abs(q.getX() - pos.getX()) + Math.abs(q.getY() - pos.getY()) + Math.abs(q.getZ() - pos.getZ());
			if (d < 15) best = Math.max(best, e.getValue().getBlock().properties().lightEmission.applyAsInt(e.getValue()) - d);
		}
		return best;
	}

	/**
	 * Walks the ray in steps of 1/32 block and stops in the first block whose shape's bounds hold the
	 * point; the face is the side of those bounds the ray came from. Fluids never stop it.
	 */
	public BlockHitResult clip(ClipContext ctx) {
		Vec3 from = ctx.getFrom(), d = ctx.getTo().subtract(from);
		int steps = Math.max(1, (int) Math.ceil(d.length() * 32));
		Vec3 prev = from;
		for (int i = 0; i <= steps; i++) {
			Vec3 at = from.add(d.scale((double) i / steps));
			BlockPos p = BlockPos.containing(at);
			BlockState s = getBlockState(p);
			VoxelShape shape = ctx.block() == ClipContext.Block.COLLIDER ? s.getCollisionShape(this, p) : s.getShape(this, p);
			if (!shape.isEmpty()) {
				double lx = at.x - p.getX(), ly = at.y - p.getY(), lz = at.z - p.getZ();
				if (lx >= shape.min(Direction.Axis.X) && lx <= shape.max(Direction.Axis.X) && ly >= shape.min(Direction.Axis.Y)
						&& ly <= shape.max(Direction.Axis.Y) && lz >= shape.min(Direction.Axis.Z) && lz <= shape.max(Direction.Axis.Z)) {
					double px = prev.x - p.getX(), py = prev.y - p.getY(), pz = prev.z - p.getZ();
					Direction face = px < shape.min(Direction.Axis.X) ? Direction.WEST : px > shape.max(Direction.Axis.X) ? Direction.EAST
							: py < shape.min(Direction.Axis.Y) ? Direction.DOWN : py > shape.max(Direction.Axis.Y) ? Direction.UP
							: pz < shape.min(Direction.Axis.Z) ? Direction.NORTH : pz > shape.max(Direction.Axis.Z) ? Direction.SOUTH
							: Direction.getApproximateNearest((float) -d.x, (float) -d.y, (float) -d.z);
					return new BlockHitResult(at, face, p, i == 0);
				}
			}
			prev = at;
		}
		return BlockHitResult.miss(ctx.getTo(), Direction.getApproximateNearest((float) d.x, (float) d.y, (float) d.z), BlockPos.containing(ctx.getTo()));
	}

	/** The collision shapes of the blocks in the box, each as its bounds moved to its place. */
	public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
		List<VoxelShape> out = new ArrayList<>();
		for (BlockPos p : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
				Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
			VoxelShape s = getBlockState(p).getCollisionShape(this, p);
			if (s.isEmpty()) continue;
			VoxelShape placed = Shapes.box(p.getX() + s.min(Direction.Axis.X), p.getY() + s.min(Direction.Axis.Y), p.getZ() + s.min(Direction.Axis.Z),
					p.getX() + s.max(Direction.Axis.X), p.getY() + s.max(Direction.Axis.Y), p.getZ() + s.max(Direction.Axis.Z));
			if (placed.max(Direction.Axis.X) > box.minX && placed.min(Direction.Axis.X) < box.maxX && placed.max(Direction.Axis.Y) > box.minY
					&& placed.min(Direction.Axis.Y) < box.maxY && placed.max(Direction.Axis.Z) > box.minZ && placed.min(Direction.Axis.Z) < box.maxZ) {
				out.add(placed);
			}
		}
		return out;
	}

	/** Whether no block collision shape overlaps the box (entities do not count). */
	public boolean noCollision(Entity entity, AABB box) {
		return getBlockCollisions(entity, box).isEmpty();
	}

	public boolean noCollision(Entity entity) {
		return noCollision(entity, entity.getBoundingBox());
	}

	/** Whether a neighbour powers the block: the stand-in world's one power source is the redstone block. */
	public boolean hasNeighborSignal(BlockPos pos) {
		for (Direction d : Direction.values()) {
			if (getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return true;
		}
		return false;
	}

	// ---- planned block ticks ----

	@Override
	public void scheduleTick(BlockPos pos, Block block, int delay) {
		blockTicks.schedule(pos, block, gameTime + delay);
	}

	@Override
	public ScheduledTicks getBlockTicks() {
		return blockTicks;
	}

	/**
	 * One tick of time: game and day time go on; on the server the block ticks now due run (where the
	 * block is still there) and each randomly ticking block that was set gets a random tick at a chance of 3 in 4096.
	 */
	public void tickTime() {
		gameTime++;
		tagesRest += tagesRate;
		long schritt = (long) tagesRest;
		tagesRest -= schritt;
		dayTime += schritt;
		if (!(this instanceof ServerLevel server)) return;
		for (ScheduledTicks.Planned t : blockTicks.takeDue(gameTime)) {
			BlockState s = getBlockState(t.pos());
			if (s.is(t.block())) s.tick(server, t.pos(), random);
		}
		for (BlockPos p : List.copyOf(randomTicking)) {
			if (random.nextInt(4096) < 3) getBlockState(p).randomTick(server, p, random);
		}
	}

	// ---- entities ----

	/** Puts the entity into the world's list; false if it is already there. */
	public boolean addFreshEntity(Entity entity) {
		if (entities.contains(entity)) return false;
		entity.setLevel(this);
		entities.add(entity);
		return true;
	}

	/** The entities in the world, removed ones left out. */
	public List<Entity> getAllEntities() {
		entities.removeIf(Entity::isRemoved);
		return List.copyOf(entities);
	}

	public abstract List<? extends Player> players();

	public Entity getEntity(int id) {
		for (Entity e : getAllEntities()) if (e.getId() == id) return e;
		return null;
	}

	public Entity getEntity(UUID uuid) {
		for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
		return null;
	}

	private static boolean touches(AABB a, AABB b) {
		return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY && a.minZ < b.maxZ && a.maxZ > b.minZ;
	}

	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : getAllEntities()) {
			if (e != except && touches(e.getBoundingBox(), box) && filter.test(e)) out.add(e);
		}
		return out;
	}

	public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
		return getEntities(type, null, filter);
	}

	/** The entities of the type (touching the box, unless it is null) that pass the filter. */
	public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (Entity e : getAllEntities()) {
			if (e.getType() == type && (box == null || touches(e.getBoundingBox(), box))) {
				@SuppressWarnings("unchecked") T t = (T) e;
				if (filter.test(t)) out.add(t);
			}
		}
		return out;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (Entity e : getAllEntities()) {
			if (type.isInstance(e) && touches(e.getBoundingBox(), box) && filter.test(type.cast(e))) out.add(type.cast(e));
		}
		return out;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, e -> true);
	}

	/** The nearest player within the distance (any distance if it is negative) that passes the filter. */
	public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
		Player best = null;
		double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
		for (Player p : players()) {
			double d = p.distanceToSqr(x, y, z);
			if (d <= bestSq && (filter == null || filter.test(p))) {
				best = p;
				bestSq = d;
			}
		}
		return best;
	}

	/** As above; creative players count only when asked for. */
	public Player getNearestPlayer(double x, double y, double z, double distance, boolean creative) {
		return getNearestPlayer(x, y, z, distance, e -> creative || !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
	}

	public Player getNearestPlayer(Entity entity, double distance) {
		return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, p -> p != entity);
	}

	// ---- sounds and events: the world keeps nothing of them; a level that shows them overrides these ----

	/** On the server: a sound packet to each player in hearing range (16 blocks, farther when louder) but the one who caused it. */
	public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		if (!(this instanceof ServerLevel)) return;
		double weite = 16 * Math.max(1f, volume);
		for (Player p : players()) {
			if (p != except && p instanceof ServerPlayer sp && sp.connection != null && p.distanceToSqr(x, y, z) < weite * weite) {
				sp.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, x, y, z, volume, pitch, random.nextLong()));
			}
		}
	}

	public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	public void levelEvent(Entity except, int type, BlockPos pos, int data) {
	}

	public void levelEvent(int type, BlockPos pos, int data) {
		levelEvent(null, type, pos, data);
	}
}
