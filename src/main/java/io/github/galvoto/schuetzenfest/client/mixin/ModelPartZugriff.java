/*
 * Exposes ModelPart's private cube list and child map through Mixin accessors, so other code can
 * read a part's boxes and its named sub-parts.
 */
package io.github.galvoto.schuetzenfest.client.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lese-Zugriff auf die Wuerfel und Kinder eines ModelPart. */
@Mixin(ModelPart.class)
public interface ModelPartZugriff {
    @Accessor("cubes")
    List<ModelPart.Cube> schuetzenfest$wuerfel();

    @Accessor("children")
    Map<String, ModelPart> schuetzenfest$kinder();
}
