package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Das Meterbrett: ein Brett mit bis zu elf Gläsern.
 *
 * <p>Rechtsklick nimmt ein Glas. Wer das letzte nimmt, hat den Meter geschafft; alle Spieler im
 * {@link #UMKREIS} bekommen Meldung und Erfolg.
 */
public class MeterbrettBlock extends DekoBlock {

	/**
	 * Shares the barrel's property, so both blocks use the same drink values.
	 */
	public static final EnumProperty<Getraenk> SORTE = GetraenkefassBlock.SORTE;
	/**
	 * There is no state for zero glasses. Taking the last one removes the block instead.
	 */
	public static final IntegerProperty GLAESER = IntegerProperty.create("glaeser", 1, 11);

	/** Wie weit Spieler vom Brett entfernt sein dürfen, um beim letzten Glas mitzuzählen. */
	public static final int UMKREIS = 5;

	/** Advancement des geschafften Meters. */
	public static final String ERFOLG = "festplatz/meter_geschafft";

	private static final double[][] FORM = {{0, 0, 6, 16, 5, 10}};

	public MeterbrettBlock(BlockBehaviour.Properties properties) {
		super(properties, FORM, false);
		registerDefaultState(defaultBlockState()
			.setValue(SORTE, Getraenk.PILS)
			.setValue(GLAESER, 11));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(SORTE, GLAESER);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
		Player spieler, BlockHitResult treffer) {
		// Only the server changes the block; the client just reports success.
		if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer serverSpieler) {
			glasNehmen(serverLevel, pos, serverSpieler);
		}
		return InteractionResult.SUCCESS;
	}

	/** Gibt dem Spieler ein Glas; beim letzten fällt das leere Brett ab und der Meter ist geschafft. */
	public static void glasNehmen(ServerLevel level, BlockPos pos, ServerPlayer spieler) {
		BlockState state = level.getBlockState(pos);
		// This is a public entry point, so the state is read again and anything other than a
		// Meterbrett at pos is ignored.
		if (!(state.getBlock() instanceof MeterbrettBlock)) return;

		int glaeser = state.getValue(GLAESER);
		// The glass is handed out before counting down, so the last click also yields a drink.
		Ausschank.geben(spieler, new ItemStack(FestplatzItems.getraenk(state.getValue(SORTE))));
		level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.2F);

		if (glaeser > 1) {
			level.setBlockAndUpdate(pos, state.setValue(GLAESER, glaeser - 1));
			return;
		}

		// Letztes Glas: der Block verschwindet, das leere Brett fällt als Item ab.
		level.removeBlock(pos, false);
		// The board drops only after the block is gone, so it cannot be taken twice.
		popResource(level, pos, new ItemStack(FestplatzItems.METERBRETT));
		// Runs after removal, so a broken or missing advancement cannot leave the full board
		// behind.
		geschafft(level, pos);
	}

	private static void geschafft(ServerLevel level, BlockPos pos) {
		// The block's box grown by UMKREIS on every side is an 11-block cube centred on the board.
		// The player who took the glass only counts if standing inside it.
		List<ServerPlayer> runde = level.getEntitiesOfClass(
			ServerPlayer.class, new AABB(pos).inflate(UMKREIS));
		// If the advancement is not loaded this is null: the message is still sent but nothing is
		// awarded. Its criterion must be named "geschafft".
		AdvancementHolder erfolg = level.getServer().getAdvancements().get(Schuetzenfest.id(ERFOLG));

		for (ServerPlayer p : runde) {
			p.sendSystemMessage(Component.translatable("meldung.schuetzenfest.meter_geschafft"));
			if (erfolg != null) {
				p.getAdvancements().award(erfolg, "geschafft");
			}
		}

		// Ein bisschen was für die Augen.
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
			pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
			12, 0.6, 0.4, 0.6, 0);
	}
}
