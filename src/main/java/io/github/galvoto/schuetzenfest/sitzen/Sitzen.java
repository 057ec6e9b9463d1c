/*
 * Lets players sit on certain blocks by spawning a SitzEntity at a per-block height and mounting
 * them on it. sitzhoehe decides which blocks are seats. sitze and besetzt find live seats bound to
 * a position, so a block gets no second seat while one exists. hinsetzen creates, adds and mounts
 * the seat, and register triggers it from main-hand block use.
 */
package io.github.galvoto.schuetzenfest.sitzen;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.ThekenBloecke;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.kirmes.KirmesBloecke;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Sitzen {

	public static final ResourceKey<EntityType<?>> SITZ_KEY = ResourceKey.create(
			Registries.ENTITY_TYPE,
			Schuetzenfest.id("sitz"));

	public static final EntityType<SitzEntity> SITZ = Registry.register(
			BuiltInRegistries.ENTITY_TYPE,
			SITZ_KEY,
			EntityType.Builder.of(SitzEntity::new, MobCategory.MISC)
					.sized(0.01f, 0.01f)
					.noSummon()
					.clientTrackingRange(10)
					.build(SITZ_KEY));

	public static final String BESETZT = "meldung.schuetzenfest.sitz.besetzt";

	private Sitzen() {
	}

	/**
	 * Returns the rider's height above the block's bottom, or -1 for non-seats; callers test < 0.
	 * Example: a Bierbank seats at y + 0.5625.
	 */
	public static double sitzhoehe(BlockState state) {
		if (state.is(FestplatzBloecke.BIERBANK)) {
			return 0.5625;
		}

		if (state.is(KirmesBloecke.COCKTAIL_HOCKER) || state.is(ThekenBloecke.BARHOCKER)) {
			return 0.8125;
		}

		if (state.is(FestschmuckBloecke.THRONSESSEL)
				|| state.is(FestschmuckBloecke.STUHL)
				|| state.is(FestplatzBloecke.TOILETTE)
				|| stuhl(state)) {
			return 0.5;
		}

		return -1;
	}

	/**
	 * Only bottom-half wooden stairs count, so upside-down stairs are not seats.
	 */
	public static boolean stuhl(BlockState state) {
		return state.is(BlockTags.WOODEN_STAIRS)
				&& state.getValue(StairBlock.HALF) == Half.BOTTOM;
	}

	/**
	 * AABB(pos) covers the unit block, and the block() filter drops seats of neighbouring blocks
	 * whose boxes overlap it.
	 */
	public static List<SitzEntity> sitze(ServerLevel level, BlockPos pos) {
		return level.getEntitiesOfClass(
				SitzEntity.class,
				new AABB(pos),
				sitz -> sitz.isAlive() && sitz.block().equals(pos));
	}

	public static boolean besetzt(ServerLevel level, BlockPos pos) {
		return !sitze(level, pos).isEmpty();
	}

	public static boolean hinsetzen(ServerLevel level, BlockPos pos, Entity wer) {
		BlockState state = level.getBlockState(pos);
		double hoehe = sitzhoehe(state);
		// Rejects non-seats, occupied blocks, riders already mounted and dead entities before any
		// entity is created.
		if (hoehe < 0 || besetzt(level, pos) || wer.isPassenger() || !wer.isAlive()) {
			return false;
		}

		// Stairs use the opposite of their FACING, other directional blocks use their FACING, and
		// everything else keeps the rider's own yaw.
		float blick = stuhl(state)
				? state.getValue(StairBlock.FACING).getOpposite().toYRot()
				: state.hasProperty(HorizontalDirectionalBlock.FACING)
						? state.getValue(HorizontalDirectionalBlock.FACING).toYRot()
						: wer.getYRot();

		SitzEntity sitz = SITZ.create(level, EntitySpawnReason.TRIGGERED);
		if (sitz == null) {
			return false;
		}

		// Centres the seat horizontally: pos (10, 64, 5) with height 0.5 gives (10.5, 64.5, 5.5).
		sitz.setzen(pos, new Vec3(pos.getX() + 0.5, pos.getY() + hoehe, pos.getZ() + 0.5), blick);

		if (!level.addFreshEntity(sitz)) {
			return false;
		}
		// Discards the just-added seat when mounting fails, so it does not wait for tick to remove
		// it.
		if (!wer.startRiding(sitz)) {
			sitz.discard();
			return false;
		}

		return true;
	}

	public static boolean sitztAuf(Entity wer, BlockPos pos) {
		return wer.getVehicle() instanceof SitzEntity sitz && sitz.block().equals(pos);
	}

	public static void register() {
		UseBlockCallback.EVENT.register((spieler, level, hand, treffer) -> {
			// Off-hand clicks, spectators and sneaking players fall through to normal block use.
			if (hand != InteractionHand.MAIN_HAND
					|| spieler.isSpectator()
					|| spieler.isShiftKeyDown()) {
				return InteractionResult.PASS;
			}

			BlockPos pos = treffer.getBlockPos();
			BlockState state = level.getBlockState(pos);

			// A held block item passes so placing still works; on stairs any non-empty hand
			// passes.
			if (sitzhoehe(state) < 0
					|| spieler.getMainHandItem().getItem() instanceof BlockItem
					|| (stuhl(state) && !spieler.getMainHandItem().isEmpty())) {
				return InteractionResult.PASS;
			}

			// Clicking the seat the player already occupies passes.
			if (sitztAuf(spieler, pos)) {
				return InteractionResult.PASS;
			}

			// hinsetzen runs only on the server because of short-circuiting, and the message
			// appears only when sitting failed because the block is occupied, not for other
			// failures.
			if (level instanceof ServerLevel server
					&& spieler instanceof ServerPlayer sp
					&& !hinsetzen(server, pos, sp)
					&& besetzt(server, pos)) {
				sp.sendOverlayMessage(
						Component.translatable(BESETZT).withStyle(ChatFormatting.GRAY));
			}

			// Both sides return SUCCESS, even when sitting failed.
			return InteractionResult.SUCCESS;
		});
	}
}
