// Stand-in for AbstractVillager (Minecraft): a mob that trades with players.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
	private Player tradingPlayer;
	private MerchantOffers offers;

	protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
		super(type, level);
	}

	public Player getTradingPlayer() {
		return tradingPlayer;
	}

	public void setTradingPlayer(Player player) {
		tradingPlayer = player;
	}

	public boolean isTrading() {
		return tradingPlayer != null;
	}

	public MerchantOffers getOffers() {
		if (offers == null) offers = new MerchantOffers();
		return offers;
	}
}
