// Stand-in for EntityDataAccessor (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
