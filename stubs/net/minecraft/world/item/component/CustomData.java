// Stand-in for CustomData (Minecraft), written from the mod's calls.
package net.minecraft.world.item.component;

public class CustomData {
}
