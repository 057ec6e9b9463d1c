/*
 * Render state extended with the damage stage of each bird part.
 */
package io.github.galvoto.schuetzenfest.client.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.TeilZustand;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Welcher Körperteil welchen Schaden hat — befüllt in
 *  {@link HolzvogelRenderer#extractRenderState}. */
public class HolzvogelRenderState extends LivingEntityRenderState
{
    /**
     * EnumMap keyed by part; the models treat a part missing here as ABGEFALLEN and hide it.
     */
    public final Map<VogelTeil, TeilZustand> teile = new EnumMap<>(VogelTeil.class);
}
