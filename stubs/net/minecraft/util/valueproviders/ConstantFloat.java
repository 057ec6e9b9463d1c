// Stand-in for ConstantFloat (Minecraft), written from the mod's calls.
package net.minecraft.util.valueproviders;

public class ConstantFloat {
}
