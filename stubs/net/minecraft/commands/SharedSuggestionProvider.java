// Stand-in for SharedSuggestionProvider (Minecraft), written from the mod's calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
