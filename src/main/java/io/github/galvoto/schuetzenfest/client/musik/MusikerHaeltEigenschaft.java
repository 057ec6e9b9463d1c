/*
 * An item model condition that holds only while a visible villager holds the item and it is not
 * drawn in the GUI or in the fixed display context. The record has no state, so its codec is a
 * unit codec over one shared instance, and type() returns that codec.
 */
package io.github.galvoto.schuetzenfest.client.musik;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Ob das Item gerade von einem sichtbaren Dorfbewohner gehalten wird.
 *
 * <p>Im Inventar und im Rahmen gilt die Eigenschaft nie.
 */
public record MusikerHaeltEigenschaft() implements ConditionalItemModelProperty {
    public static final MapCodec<MusikerHaeltEigenschaft> MAP_CODEC = MapCodec.unit(new MusikerHaeltEigenschaft());

    @Override
    public boolean get(
        ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed, ItemDisplayContext displayContext
    ) {
        // A null entity fails the instanceof test, so an item with no holder never matches; stack,
        // level and seed play no part.
        return entity instanceof Villager
            && !entity.isInvisible()
            && displayContext != ItemDisplayContext.GUI
            && displayContext != ItemDisplayContext.FIXED;
    }

    @Override
    public MapCodec<MusikerHaeltEigenschaft> type() {
        return MAP_CODEC;
    }
}
