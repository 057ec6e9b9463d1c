// Stand-in for PartDefinition (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
