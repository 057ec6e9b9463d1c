// Stand-in for SavedData (Minecraft), written from the mod's calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
