package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import net.minecraft.server.level.ServerPlayer;

/**
 * Entscheidet, ob ein Schütze auf den Holzvogel schießen und welche Teile er
 * treffen darf.
 */
public interface TrefferFreigabe {

    /** Der Standard: jeder darf schießen, freigegeben ist, was der Vogelzustand freigibt. */
    TrefferFreigabe STANDARD = new TrefferFreigabe() {};

    /** Darf der Spieler überhaupt schießen? */
    default boolean darfSchiessen(ServerPlayer schuetze, HolzvogelEntity vogel) {
        // Anyone may shoot; implementations override only what they restrict.
        return true;
    }

    /** Ist dieses Teil für den Schützen gerade treffbar? */
    default boolean teilFreigegeben(ServerPlayer schuetze, HolzvogelEntity vogel, VogelTeil teil) {
        // The default relies entirely on the bird state. An override that does not call it drops
        // that ordering check.
        return vogel.zustand().freigegeben(teil);
    }

    /** Rückruf, nachdem ein Schütze auf den Vogel geschossen hat. */
    default void geschossen(ServerPlayer schuetze, HolzvogelEntity vogel) {
    }
}
