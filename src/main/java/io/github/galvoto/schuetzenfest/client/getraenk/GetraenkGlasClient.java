/*
 * Registers the 3D glass hooks with the game's client ID mappers. One is the special renderer
 * codec under GlasRenderer.TYP, and the other is the conditional property codec under the "glas3d"
 * id. Item model definitions can then refer to them by these ids.
 */
package io.github.galvoto.schuetzenfest.client.getraenk;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.special.SpecialModelRenderers;

/** Client-Anschluesse des 3D-Glases: registriert den Spezial-Renderer-Typ und
 *  die bedingte Item-Modell-Eigenschaft. */
public final class GetraenkGlasClient {

    private GetraenkGlasClient() {
    }

    public static void register() {
        SpecialModelRenderers.ID_MAPPER.put(GlasRenderer.TYP, GlasRenderer.Unbaked.MAP_CODEC);
        ConditionalItemModelProperties.ID_MAPPER.put(Schuetzenfest.id("glas3d"), Glas3dEigenschaft.MAP_CODEC);
    }
}
