/*
 * Mixin invoker interface that lets mod code call the private registration method of PoiTypes,
 * passing the block states, ticket count and valid range of a new POI type.
 */
package io.github.galvoto.schuetzenfest.mixin;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Zugriff auf {@code PoiTypes.register}, um eigene POI-Typen zu registrieren. */
@Mixin(PoiTypes.class)
public interface PoiTypesInvoker {

    @Invoker("register")
    static PoiType schuetzenfest$register(Registry<PoiType> registry, ResourceKey<PoiType> key,
                                          Set<BlockState> blockStates, int maxTickets, int validRange) {
        // Mixin replaces this body when the class is loaded, so this line runs only if the invoker
        // was not applied.
        throw new AssertionError();
    }
}
