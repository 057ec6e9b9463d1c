/*
 * Answers SoundManager.getSoundEvent for the mod's own songs before the registered sound events
 * are consulted.
 */
package io.github.galvoto.schuetzenfest.client.mixin;

import io.github.galvoto.schuetzenfest.client.musik.EigeneLiederClient;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Beantwortet Klang-Anfragen fuer eigene Lieder. */
@Mixin(SoundManager.class)
abstract class SoundManagerMixin {

    @Inject(method = "getSoundEvent", at = @At("HEAD"), cancellable = true)
    private void schuetzenfest$eigenesLied(Identifier id, CallbackInfoReturnable<WeighedSoundEvents> cir) {
        WeighedSoundEvents lied = EigeneLiederClient.klang(id);
        // EigeneLiederClient.klang returns null for unknown ids and for songs without a local
        // file, and the call then runs normally. Otherwise its cached event replaces the result.
        if (lied != null) {
            cir.setReturnValue(lied);
        }
    }
}
