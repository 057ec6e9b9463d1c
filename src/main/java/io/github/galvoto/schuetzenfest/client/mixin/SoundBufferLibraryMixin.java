/*
 * Intercepts SoundBufferLibrary.getStream at its start and, for paths EigeneLiederClient
 * recognises, returns that class's stream instead of letting the original loader run.
 */
package io.github.galvoto.schuetzenfest.client.mixin;

import io.github.galvoto.schuetzenfest.client.musik.EigeneLiederClient;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Liefert fuer eigene Lieder den Strom, bevor das Original einen Ladeversuch macht.
 */
@Mixin(SoundBufferLibrary.class)
abstract class SoundBufferLibraryMixin {

    @Inject(method = "getStream", at = @At("HEAD"), cancellable = true)
    private void schuetzenfest$eigenesLied(Identifier pfad, boolean schleife,
                                           CallbackInfoReturnable<CompletableFuture<AudioStream>> cir) {
        CompletableFuture<AudioStream> strom = EigeneLiederClient.strom(pfad);
        // EigeneLiederClient.strom gives null unless the path has the form sounds/<name>.ogg and
        // maps to a locally present song. Only then does setting the return value cancel the
        // original; otherwise vanilla loading proceeds.
        if (strom != null) {
            cir.setReturnValue(strom);
        }
    }
}
