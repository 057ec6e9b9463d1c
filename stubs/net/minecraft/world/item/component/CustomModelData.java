// Stand-in for CustomModelData (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class CustomModelData {
}
