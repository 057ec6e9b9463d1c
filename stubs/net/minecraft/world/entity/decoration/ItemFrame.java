// Stand-in for ItemFrame (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.decoration;

public class ItemFrame {
}
