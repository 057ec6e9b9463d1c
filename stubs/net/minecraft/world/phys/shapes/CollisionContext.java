// Stand-in for CollisionContext (Minecraft), written from the mod's calls: who asks for a shape (unused by the stand-ins).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
