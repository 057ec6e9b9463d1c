// Stand-in for MerchantOffer (Minecraft), written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: price, result, how often it was used and a special price change. */
public class MerchantOffer {
	private final ItemCost baseCostA;
	private final ItemStack result;
	private final int maxUses;
	private final int xp;
	private final float priceMultiplier;
	private int uses;
	private int specialPriceDiff;

	public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
		this.baseCostA = baseCostA;
		this.result = result;
		this.maxUses = maxUses;
		this.xp = xp;
		this.priceMultiplier = priceMultiplier;
	}

	public ItemStack getBaseCostA() {
		return baseCostA.itemStack();
	}

	/** The base price moved by the special price difference, at least one. */
	public ItemStack getCostA() {
		return baseCostA.itemStack().copyWithCount(Math.max(1, baseCostA.count() + specialPriceDiff));
	}

	/** What one trade gives (the offer's own stack: copy it before handing it out). */
	public ItemStack getResult() {
		return result;
	}

	public int getUses() {
		return uses;
	}

	public void increaseUses() {
		uses++;
	}

	/** Sold out: used as often as it may be. */
	public boolean isOutOfStock() {
		return uses >= maxUses;
	}

	public void resetUses() {
		uses = 0;
	}

	public void setSpecialPriceDiff(int diff) {
		specialPriceDiff = diff;
	}
}
