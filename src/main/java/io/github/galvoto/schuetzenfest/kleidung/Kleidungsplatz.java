package io.github.galvoto.schuetzenfest.kleidung;

/**
 * Ein Platz, an dem man ein Kleidungsstück anziehen kann.
 */
public enum Kleidungsplatz {
    /**
     * fuer returns null for any constant added here without a matching KleidungsItems.register
     * call.
     */
    HUT, HEMD, KRAWATTE, JACKE, KETTE, HOSE
}
