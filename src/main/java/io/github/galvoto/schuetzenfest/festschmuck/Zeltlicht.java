package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.festabend.Lichtszene;

/**
 * Die Lichtstärke der Zeltlampen, allein an die {@linkplain Lichtszene Szene}
 * gebunden.
 */
public final class Zeltlicht {

    private Zeltlicht() {
    }

    /**
     * Die Helligkeit der Lampen je Szene.
     *
     * @param szene die Szene des Platzes
     * @return die Lichtstärke
     */
    public static int helligkeit(Lichtszene szene) {
        // 15 is the highest light level the game allows. This switch has no default, so a new
        // Lichtszene constant will not compile until it gets a value here. The same holds for
        // TanzbodenMuster.farbe.
        return switch (szene) {
            case WARM -> 15;
            case FACKELN -> 10;
            case BUNT, KONFETTI -> 4;
        };
    }
}
