// Stand-in for MerchantOffer (Minecraft), written from the mod's calls.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
