// Stand-in for CommandSourceStack (Minecraft), written from the mod's calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
