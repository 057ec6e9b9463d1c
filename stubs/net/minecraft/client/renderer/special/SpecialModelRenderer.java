// Stand-in for SpecialModelRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

/** Draws an item model in code, from an argument T taken from the stack. */
public interface SpecialModelRenderer<T> {
	T extractArgument(ItemStack stack);

	void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor);

	/** What bakes the renderer; read from item model files through its codec. */
	interface Unbaked<T> {
		MapCodec<? extends Unbaked<T>> type();

		SpecialModelRenderer<T> bake(BakingContext context);
	}

	final class BakingContext {
	}
}
