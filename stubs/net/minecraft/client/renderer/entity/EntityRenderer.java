// Stand-in for EntityRenderer (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

/** Extracts a render state from an entity, then submits what to draw from that state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	/**
	 * Position is not blended by partialTick as in the game.
	 */
	public void extractRenderState(T entity, S state, float partialTick) {
		state.x = entity.getX();
		state.y = entity.getY();
		state.z = entity.getZ();
		state.ageInTicks = entity.tickCount + partialTick;
		BlockPos pos = entity.blockPosition();
		int sky = entity.level().getBrightness(LightLayer.SKY, pos);
		state.lightCoords = sky << 20 | getBlockLightLevel(entity, pos) << 4;
	}

	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}

	protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
		return entity.getBoundingBox();
	}

	/**
	 * Unlike the game, a burning entity gets no full block light.
	 */
	protected int getBlockLightLevel(T entity, BlockPos pos) {
		return entity.level().getBrightness(LightLayer.BLOCK, pos);
	}
}
