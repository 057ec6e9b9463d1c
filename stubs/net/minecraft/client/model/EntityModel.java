// Stand-in for EntityModel (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model;

public class EntityModel<T> {
}
