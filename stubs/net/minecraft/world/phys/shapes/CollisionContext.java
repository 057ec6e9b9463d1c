// Stand-in for CollisionContext (Minecraft), written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
