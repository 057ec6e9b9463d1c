// Stand-in for TrinketsApi (the Trinkets API): a living entity's trinket slots.
package eu.pb4.trinkets.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public final class TrinketsApi {
	private TrinketsApi() {}

	private static final Map<LivingEntity, TrinketAttachment> ATTACHMENTS = new WeakHashMap<>();

	public static synchronized TrinketAttachment getAttachment(LivingEntity entity) {
		return ATTACHMENTS.computeIfAbsent(entity, e -> new TrinketAttachment(e.getType()));
	}
}
