// Stand-in for MerchantOffers (Minecraft), written from the mod's calls.
package net.minecraft.world.item.trading;

public class MerchantOffers {
}
