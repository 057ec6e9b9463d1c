package io.github.galvoto.schuetzenfest.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.galvoto.schuetzenfest.leistung.Hirntakt;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lässt das Hirn des Bewohners nur in den Ticks laufen, die {@link Hirntakt} erlaubt;
 * in den übrigen Ticks wird {@code Brain.tick} übersprungen.
 */
@Mixin(Villager.class)
abstract class VillagerHirnMixin {

    @WrapOperation(
            method = "customServerAiStep",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/Brain;tick(Lnet/minecraft/server/level/ServerLevel;"
                            + "Lnet/minecraft/world/entity/LivingEntity;)V")
    )
    private void schuetzenfest$hirnTakt(Brain<?> hirn, ServerLevel level, LivingEntity wesen, Operation<Void> original) {
        // Only Brain.tick is skipped; the rest of customServerAiStep still runs every tick.
        if (schuetzenfest$denktJetzt(level, (Villager) (Object) this)) {
            original.call(hirn, level, wesen);
        }
    }

    /**
     * Ohne Spieler in der Welt, bei Verletzung oder während eines Handels denkt der Bewohner
     * in jedem Tick. Sonst entscheidet {@link Hirntakt} nach dem Abstand zum nächsten Spieler.
     */
    private static boolean schuetzenfest$denktJetzt(ServerLevel level, Villager v) {
        // The empty check also keeps naechster from staying at Double.MAX_VALUE.
        if (level.players().isEmpty() || v.hurtTime > 0 || v.getTradingPlayer() != null) return true;
        // Holds a squared distance, and Hirntakt receives it squared.
        double naechster = Double.MAX_VALUE;
        // Counts every player in this level, spectators included. Players in other dimensions are
        // ignored.
        for (ServerPlayer p : level.players()) {
            naechster = Math.min(naechster, p.distanceToSqr(v));
        }
        return Hirntakt.denktJetzt(level.getGameTime(), v.getId(), naechster, v.isPassenger());
    }
}
