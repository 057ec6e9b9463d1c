// Stand-in for ServerLivingEntityEvents (the Fabric API): damage/death listener lists; for ALLOW_* the first false wins.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds three of Fabric's entity events; AFTER_DAMAGE, among others, is not here.
 */
public final class ServerLivingEntityEvents {
	private ServerLivingEntityEvents() {}

	public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class, l -> (e, q, m) -> {
		for (AllowDamage h : l) if (!h.allowDamage(e, q, m)) return false;
		return true;
	});
	public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class, l -> (e, q, m) -> {
		for (AllowDeath h : l) if (!h.allowDeath(e, q, m)) return false;
		return true;
	});
	public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, l -> (e, q) -> {
		for (AfterDeath h : l) h.afterDeath(e, q);
	});

	@FunctionalInterface
	public interface AllowDamage {
		boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
	}

	@FunctionalInterface
	public interface AllowDeath {
		boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
	}

	@FunctionalInterface
	public interface AfterDeath {
		void afterDeath(LivingEntity entity, DamageSource damageSource);
	}
}
