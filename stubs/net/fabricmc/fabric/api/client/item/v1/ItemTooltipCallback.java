// Stand-in for ItemTooltipCallback (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.item.v1;

public class ItemTooltipCallback {
}
