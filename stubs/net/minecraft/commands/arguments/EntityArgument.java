// Stand-in for EntityArgument (Minecraft), written from the mod's calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
