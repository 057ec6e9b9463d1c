// Stand-in for ClientboundRecipeBookAddPacket (Minecraft): recipes added to a player's recipe book; the client shows
// the new ones in a toast.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;

public record ClientboundRecipeBookAddPacket(List<RecipeHolder<?>> recipes) {
}
