// Stand-in for MerchantMenu (Minecraft): the server's side of a trading screen between a player and a trader.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Picking an offer pays its cost from the player's inventory and takes its result, as the payment and result slots do in the game. */
public class MerchantMenu {
	private final Player player;
	private final AbstractVillager trader;

	public MerchantMenu(Player player, AbstractVillager trader) {
		this.player = player;
		this.trader = trader;
	}

	public MerchantOffers getOffers() {
		return trader.getOffers();
	}

	/** One trade of the offer at that index; refused (the trader says no) when it is sold out or the inventory holds too little of its cost. */
	public boolean trade(int index) {
		MerchantOffer offer = getOffers().get(index);
		ItemStack kosten = offer.getCostA();
		Inventory inv = player.getInventory();
		int vorrat = 0;
		for (int i = 0; i < inv.getContainerSize(); i++) {
			if (inv.getItem(i).is(kosten.getItem())) vorrat += inv.getItem(i).getCount();
		}
		if (offer.isOutOfStock() || vorrat < kosten.getCount()) {
			trader.notifyTradeUpdated(ItemStack.EMPTY);
			return false;
		}
		int rest = kosten.getCount();
		for (int i = 0; i < inv.getContainerSize() && rest > 0; i++) {
			ItemStack s = inv.getItem(i);
			if (!s.is(kosten.getItem())) continue;
			int n = Math.min(rest, s.getCount());
			s.shrink(n);
			rest -= n;
		}
		// what does not fit into the inventory falls at the player's feet
		ItemStack ergebnis = offer.getResult().copy();
		inv.add(ergebnis);
		if (!ergebnis.isEmpty() && player.level() instanceof ServerLevel level) player.spawnAtLocation(level, ergebnis);
		trader.notifyTrade(offer);
		return true;
	}

	/** The screen was closed: the trader is free for the next customer. */
	public void removed() {
		if (trader.getTradingPlayer() == player) trader.setTradingPlayer(null);
	}
}
