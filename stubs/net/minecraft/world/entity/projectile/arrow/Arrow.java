// Stand-in for Arrow (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
	public Arrow(EntityType<? extends Arrow> type, Level level) {
		super(type, level);
	}

	/**
	 * Both stacks go unused; the game returns pickupItem.
	 */
	public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
		super(EntityTypes.ARROW, owner, level, pickupItem, weapon);
	}
}
