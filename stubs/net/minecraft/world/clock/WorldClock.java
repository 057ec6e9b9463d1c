// Stand-in for WorldClock (Minecraft): a clock that runs a world's time of day.
package net.minecraft.world.clock;

public class WorldClock {
}
