// Stand-in for IronGolem (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.animal.golem;

public class IronGolem {
}
