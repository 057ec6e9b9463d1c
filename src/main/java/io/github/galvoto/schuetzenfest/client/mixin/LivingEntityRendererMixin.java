package io.github.galvoto.schuetzenfest.client.mixin;

import io.github.galvoto.schuetzenfest.client.festabend.BandInstrumentSchicht;
import io.github.galvoto.schuetzenfest.client.kleidung.DorfUniformSchicht;
import io.github.galvoto.schuetzenfest.client.musik.SpielmannsSchicht;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Traegt die Festdaten eines Wesens in seinen Render-Zustand ein: Uniform und Kleidung,
 * Bandrolle und Spielmannsinstrument. Ohne diese Daten zeichnen die Schichten nichts.
 */
@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {

    /**
     * Runs at TAIL, once the game has filled its own fields. The descriptor names the erased
     * method itself, not the bridge taking Entity and EntityRenderState.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void schuetzenfest$festdaten(LivingEntity wesen, LivingEntityRenderState zustand, float teilTick,
                                         CallbackInfo ci) {
        // Each call fills only its own keys and leaves other entity types untouched.
        DorfUniformSchicht.uebertragen(wesen, zustand);
        BandInstrumentSchicht.uebertragen(wesen, zustand);
        SpielmannsSchicht.uebertragen(wesen, zustand);
    }
}
