package io.github.galvoto.schuetzenfest.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lesen und Setzen des Zeitpunkts, zu dem der Server den nächsten Tick ausführt. */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {

    /**
     * Both methods address the same field. The prefix keeps the added members from clashing on
     * MinecraftServer.
     */
    @Accessor("nextTickTimeNanos")
    long schuetzenfest$getNaechsterTick();

    @Accessor("nextTickTimeNanos")
    void schuetzenfest$setNaechsterTick(long zeitpunkt);
}
