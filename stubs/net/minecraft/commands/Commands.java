// Stand-in for Commands (Minecraft), written from the mod's calls.
package net.minecraft.commands;

public class Commands {
}
