// Stand-in for EntityType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, size and key. */
public class EntityType<T extends Entity> {
	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final EntityDimensions dimensions;
	private final float[] passengerAttachments;
	private final ResourceKey<EntityType<?>> key;

	private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, float[] passengerAttachments, ResourceKey<EntityType<?>> key) {
		this.factory = factory;
		this.category = category;
		this.dimensions = dimensions;
		this.passengerAttachments = passengerAttachments;
		this.key = key;
	}

	public T create(Level level, EntitySpawnReason reason) {
		return factory.create(this, level);
	}

	/** Creates the entity standing on the middle of pos and adds it to the level. */
	public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
		T e = create(level, reason);
		if (e == null) return null;
		// The yaw is always 0 and finalizeSpawn is never called, unlike Minecraft, which gives a
		// spawned entity a random yaw and lets a Mob finalize its spawn before adding it.
		e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
		level.addFreshEntity(e);
		return e;
	}

	public EntityDimensions getDimensions() {
		return dimensions;
	}

	/** Height of the n-th seat above the feet; without seats given, the top of the entity. */
	public float passengerAttachment(int n) {
		return passengerAttachments.length == 0 ? dimensions.height() : passengerAttachments[Math.min(n, passengerAttachments.length - 1)];
	}

	public String getDescriptionId() {
		return "entity." + key.identifier().toString().replace(':', '.');
	}

	public Component getDescription() {
		return Component.translatable(getDescriptionId());
	}

	@Override
	public String toString() {
		return key.identifier().toString();
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
		private float[] passengerAttachments = {};

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		public Builder<T> sized(float width, float height) {
			dimensions = EntityDimensions.scalable(width, height);
			return this;
		}

		public Builder<T> eyeHeight(float eyeHeight) {
			dimensions = dimensions.withEyeHeight(eyeHeight);
			return this;
		}

		// Tracking, update rate, fire and summoning limits have no effect here.
		public Builder<T> clientTrackingRange(int chunks) {
			return this;
		}

		public Builder<T> updateInterval(int ticks) {
			return this;
		}

		public Builder<T> fireImmune() {
			return this;
		}

		public Builder<T> noSummon() {
			return this;
		}

		public Builder<T> passengerAttachments(float... heights) {
			passengerAttachments = heights;
			return this;
		}

		public EntityType<T> build(ResourceKey<EntityType<?>> key) {
			return new EntityType<>(factory, category, dimensions, passengerAttachments, key);
		}
	}
}
