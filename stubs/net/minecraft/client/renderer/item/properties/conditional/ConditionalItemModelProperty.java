// Stand-in for ConditionalItemModelProperty (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.item.properties.conditional;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** A yes/no property an item model can switch on. */
public interface ConditionalItemModelProperty {
	boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext context);

	MapCodec<? extends ConditionalItemModelProperty> type();
}
