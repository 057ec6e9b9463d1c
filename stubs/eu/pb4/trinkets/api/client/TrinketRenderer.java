// Stand-in for TrinketRenderer (the Trinkets API): draws a worn trinket on its wearer.
package eu.pb4.trinkets.api.client;

import com.mojang.blaze3d.vertex.PoseStack;
import eu.pb4.trinkets.api.TrinketSlotAccess;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.item.ItemStack;

public interface TrinketRenderer {
	void submit(ItemStack stack, TrinketSlotAccess slot, EntityModel<? extends LivingEntityRenderState> model, PoseStack poseStack,
			SubmitNodeCollector collector, int light, LivingEntityRenderState state, float limbAngle, float limbDistance);

	/** The stand-in models have no posed body to follow, so the pose stays at the model's origin. */
	static void translateToChest(PoseStack poseStack, HumanoidModel<?> model, HumanoidRenderState state) {
	}
}
