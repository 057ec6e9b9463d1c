// Stand-in for HumanoidArm (Minecraft), written from the mod's calls.
package net.minecraft.world.entity;

public class HumanoidArm {
}
