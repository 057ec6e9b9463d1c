// Stand-in for AbstractVillager (Minecraft): a mob that trades with players.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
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

	/** The server's trading menu for the player; the stand-in client of that player opens its screen at once (the open-screen packet, in memory). */
	public void openTradingScreen(Player player, Component name) {
		MerchantMenu menu = new MerchantMenu(player, this);
		Minecraft mc = Minecraft.getInstance();
		if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) mc.gui.setScreen(new MerchantScreen(menu, name));
	}

	/** A trade was made: the offer's use is counted and the trader says yes. */
	public void notifyTrade(MerchantOffer offer) {
		offer.increaseUses();
		laut(SoundEvents.VILLAGER_YES);
	}

	/** The result the player's payment would buy; none (the payment falls short or the offer is sold out): the trader says no. */
	public void notifyTradeUpdated(ItemStack result) {
		if (result.isEmpty()) laut(SoundEvents.VILLAGER_NO);
	}

	private void laut(SoundEvent sound) {
		level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), 1f, 1f);
	}
}
