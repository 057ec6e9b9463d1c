// Stand-in for BlockEntityRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
	S createRenderState();

	/** Fills position, block state and packed light (sky and block light at the block). */
	default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
		state.blockPos = blockEntity.getBlockPos();
		state.blockState = blockEntity.getBlockState();
		Level level = blockEntity.getLevel();
		// The game reads this light via LevelRenderer.getLightColor; this stub packs only raw sky
		// (shifted 20) and block (shifted 4) brightness, and gives 0 without a level.
		state.lightCoords = level == null ? 0
				: level.getBrightness(LightLayer.SKY, state.blockPos) << 20 | level.getBrightness(LightLayer.BLOCK, state.blockPos) << 4;
	}

	void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

	default boolean shouldRenderOffScreen() {
		return false;
	}

	default int getViewDistance() {
		return 64;
	}
}
