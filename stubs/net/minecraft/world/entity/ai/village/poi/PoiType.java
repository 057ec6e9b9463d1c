// Stand-in for PoiType (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
