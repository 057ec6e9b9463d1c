/*
 * Edits the villager mesh definitions while LayerDefinitions.createRoots builds them. Both the
 * hatted body model and the no-hat model pass through BandHaltung.armeAnlegen, so every layer made
 * from either mesh carries the same extra parts.
 */
package io.github.galvoto.schuetzenfest.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import io.github.galvoto.schuetzenfest.client.festabend.BandHaltung;

import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.builders.MeshDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Haengt die Band-Arme an beide Villager-Grundmodelle (mit und ohne Hut),
 * bevor daraus die Schichten gebaut werden.
 */
@Mixin(LayerDefinitions.class)
abstract class LayerDefinitionsMixin {

    /**
     * Receives the mesh returned by createBodyModel and must hand a mesh back; returning the same
     * instance lets the rest of createRoots work on the edited definition.
     */
    @ModifyExpressionValue(method = "createRoots", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/npc/VillagerModel;createBodyModel()"
                    + "Lnet/minecraft/client/model/geom/builders/MeshDefinition;"))
    private static MeshDefinition schuetzenfest$bandArme(MeshDefinition netz) {
        BandHaltung.armeAnlegen(netz.getRoot());
        return netz;
    }

    @ModifyExpressionValue(method = "createRoots", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/npc/VillagerModel;createNoHatModel()"
                    + "Lnet/minecraft/client/model/geom/builders/MeshDefinition;"))
    private static MeshDefinition schuetzenfest$bandArmeOhneHut(MeshDefinition netz) {
        BandHaltung.armeAnlegen(netz.getRoot());
        return netz;
    }
}
