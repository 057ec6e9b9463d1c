// Stand-in for Activity (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.schedule;

public class Activity {
}
