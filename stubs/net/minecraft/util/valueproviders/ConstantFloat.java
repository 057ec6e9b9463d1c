// Stand-in for ConstantFloat (Minecraft), written from the mod's calls: a float that is always the same.
package net.minecraft.util.valueproviders;

public record ConstantFloat(float value) {
	public static ConstantFloat of(float value) {
		return new ConstantFloat(value);
	}
}
