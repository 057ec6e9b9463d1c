// Stand-in for AdvancementHolder (Minecraft), written from the mod's calls.
package net.minecraft.advancements;

public class AdvancementHolder {
}
