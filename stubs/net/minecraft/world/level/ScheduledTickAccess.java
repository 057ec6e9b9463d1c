// Stand-in for ScheduledTickAccess (Minecraft), written from the mod's calls.
package net.minecraft.world.level;

public class ScheduledTickAccess {
}
