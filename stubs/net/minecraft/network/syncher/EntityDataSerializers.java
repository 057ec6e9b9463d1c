// Stand-in for EntityDataSerializers (Minecraft), written from the mod's calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
