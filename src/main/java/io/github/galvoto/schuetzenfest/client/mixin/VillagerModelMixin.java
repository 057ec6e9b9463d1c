package io.github.galvoto.schuetzenfest.client.mixin;

import io.github.galvoto.schuetzenfest.client.festabend.BandInstrumentSchicht;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stellt Arme und Kopf der Musiker, nachdem das Dorfbewohner-Modell gestellt ist: die Band-Arme
 * aus {@link LayerDefinitionsMixin} zeigen sich nur beim Spielen, sonst die verschraenkten Arme.
 */
@Mixin(VillagerModel.class)
abstract class VillagerModelMixin {

    /**
     * At TAIL, so the nod is added to the head pitch the model has just set.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;)V", at = @At("TAIL"))
    private void schuetzenfest$musikerArme(VillagerRenderState zustand, CallbackInfo ci) {
        ModelPart wurzel = ((VillagerModel) (Object) this).root();
        BandInstrumentSchicht.posieren(wurzel, zustand, wurzel.getChild("arms"), wurzel.getChild("head"));
    }
}
