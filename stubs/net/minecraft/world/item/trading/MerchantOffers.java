// Stand-in for MerchantOffers (Minecraft), written from the mod's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A trader's list of offers. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
