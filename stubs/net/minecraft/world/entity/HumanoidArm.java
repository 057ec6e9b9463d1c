// Stand-in for HumanoidArm (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
	LEFT,
	RIGHT;

	public HumanoidArm getOpposite() {
		return this == LEFT ? RIGHT : LEFT;
	}
}
