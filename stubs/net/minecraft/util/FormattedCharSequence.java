// Stand-in for FormattedCharSequence (Minecraft), written from the mod's calls.
package net.minecraft.util;

public class FormattedCharSequence {
}
