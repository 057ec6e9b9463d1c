// Stand-in for HumanoidModel (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
