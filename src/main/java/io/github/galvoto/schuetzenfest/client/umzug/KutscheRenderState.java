package io.github.galvoto.schuetzenfest.client.umzug;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Zustand der Königskutsche für einen Render-Durchlauf, ohne Referenz auf die Entity. */
public class KutscheRenderState extends LivingEntityRenderState {

    /** Ob die Kutsche gerade rollt (steuert Räder und Pferdebeine). */
    public boolean faehrt;

    /** Wie viele eigene Pferde die Kutsche hat. */
    public int eigenePferde;

    /** Schmuckbelegung als Text (siehe Kutschenschmuck). */
    public String schmuck = "";
}
