// Stand-in for Consumables (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class Consumables {
}
