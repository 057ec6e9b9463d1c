// Stand-in for Model (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model;

public class Model<T> {
}
