// Stand-in for TrinketCallback (the Trinkets API): per-item rules for equipping and ticking a trinket.
package eu.pb4.trinkets.api.callback;

import eu.pb4.trinkets.api.TrinketSlotAccess;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface TrinketCallback {
	/** Read by the host when it ticks worn trinkets or equips one. */
	Map<Item, TrinketCallback> CALLBACKS = new ConcurrentHashMap<>();

	static void setCallback(Item item, TrinketCallback callback) {
		CALLBACKS.put(item, callback);
	}

	default boolean canEquip(ItemStack stack, TrinketSlotAccess slot, LivingEntity entity) {
		return true;
	}

	default void tick(ItemStack stack, TrinketSlotAccess slot, LivingEntity entity) {
	}
}
