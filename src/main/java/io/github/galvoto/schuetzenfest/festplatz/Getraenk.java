package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Alle Getränke des Festplatzes, jeweils mit Ausgabestelle, Stärke und Schluckzahl.
 *
 * <p>Ausgabestellen: der Tresen (Bier, einfache Getränke), die Bar (die Cocktails)
 * und der Likörstand.
 */
public enum Getraenk implements StringRepresentable {

    // --- Tresen: Bier und Co. ---
    PILS(true),
    ALT(true),
    RADLER(true),
    ALKOHOLFREI(false),
    COLA(false),
    WASSER(false),

    // --- Bar: die Cocktails ---
    MALIBU(true, true),
    PINA_COLADA(true, true),
    CAIPIRINHA(true, true),
    MOJITO(true, true),
    TEQUILA_SUNRISE(true, true),
    /** Alkoholfreier Cocktail. */
    IPANEMA(false, true),
    /** Kein Cocktail, zählt aber als Likör und wird auch an der Bar ausgeschenkt. */
    ZITRONENLIKOER(true),

    // --- Tresen ---
    DIEBELS(true, Theke.TRESEN),
    KREFELDER(true, Theke.TRESEN),
    /** Ein Bier plus ein Kurzer als EIN Getränk — doppelte Stärke. */
    HERRENGEDECK(true, Theke.TRESEN, 2),
    /** Alkoholfrei. */
    MALZBIER(false, Theke.TRESEN),

    // --- Kurze und Longdrinks: an Tresen und Bar ---
    DOORNKAAT(true, Theke.UEBERALL),
    BERENTZEN(true, Theke.UEBERALL),
    JAEGERMEISTER(true, Theke.UEBERALL),
    KLEINER_FEIGLING(true, Theke.UEBERALL),
    RAMAZZOTTI(true, Theke.UEBERALL),
    ASBACH_COLA(true, Theke.UEBERALL),
    BATIDA_KIRSCH(true, Theke.UEBERALL),
    WODKA_E(true, Theke.UEBERALL),
    SEKT(true, Theke.UEBERALL),
    HUGO(true, Theke.BAR),
    APEROL_SPRITZ(true, Theke.BAR),

    // --- Schorlen und Limonaden ---
    WEINSCHORLE(true, Theke.UEBERALL),
    APFELSCHORLE(false, Theke.UEBERALL),
    SPEZI(false, Theke.TRESEN),
    RED_BULL(false, Theke.UEBERALL),

    // --- Kaffee ---
    KAFFEE(false, Theke.TRESEN),
    KAKAO(false, Theke.TRESEN),

    // --- Heiß ---
    GLUEHWEIN(true, Theke.TRESEN),
    GROG(true, Theke.TRESEN),
    KINDERPUNSCH(false, Theke.TRESEN),

    // --- U-Boot: doppelte Stärke, in einem Schluck ---
    U_BOOT(true, Theke.UEBERALL, 2),

    // --- Der Likörstand: jeder Likör ein Kurzer mit einem Schluck ---
    AEPPELKEN(true, Theke.LIKOERSTAND),
    BLACK_JACK(true, Theke.LIKOERSTAND),
    PFLAEUMCHEN(true, Theke.LIKOERSTAND),
    WALDMEISTERLIKOER(true, Theke.LIKOERSTAND),
    SCHWATTE_BESSEN(true, Theke.LIKOERSTAND),
    PFEFFERMINZLIKOER(true, Theke.LIKOERSTAND),
    ANISLIKOER(true, Theke.LIKOERSTAND),
    HASELNUSSLIKOER(true, Theke.LIKOERSTAND),
    EIERLIKOER(true, Theke.LIKOERSTAND),
    WILDSCHUETZ(true, Theke.LIKOERSTAND),
    KIRSCHLIKOER(true, Theke.LIKOERSTAND),

    // --- Alkoholfreie Limonaden ---
    FANTA(false, Theke.UEBERALL),
    SPRITE(false, Theke.UEBERALL),
    MEZZO_MIX(false, Theke.UEBERALL);

    /** An welcher Ausgabestelle das Getränk ausgeschenkt wird. */
    public enum Theke {
        /** Der Tresen. */
        TRESEN,
        /** Die Bar. */
        BAR,
        /** Gibt es an Tresen und Bar. */
        UEBERALL,
        /** Der Likörstand. */
        LIKOERSTAND
    }

    private final boolean alkoholisch;
    private final boolean cocktail;
    private final Theke theke;
    private final int staerke;

    /**
     * Single-argument drinks are never cocktails, so they land at TRESEN with strength 1. This
     * includes ZITRONENLIKOER, which is why likoer() and anDerBar() name it explicitly.
     */
    Getraenk(boolean alkoholisch) {
        this(alkoholisch, false);
    }

    /**
     * The cocktail flag alone picks the counter: cocktails go to BAR, everything else to TRESEN.
     * Strength is always 1 here.
     */
    Getraenk(boolean alkoholisch, boolean cocktail) {
        this(alkoholisch, cocktail, cocktail ? Theke.BAR : Theke.TRESEN, 1);
    }

    Getraenk(boolean alkoholisch, Theke theke) {
        this(alkoholisch, false, theke, 1);
    }

    Getraenk(boolean alkoholisch, Theke theke, int staerke) {
        this(alkoholisch, false, theke, staerke);
    }

    Getraenk(boolean alkoholisch, boolean cocktail, Theke theke, int staerke) {
        this.alkoholisch = alkoholisch;
        this.cocktail = cocktail;
        this.theke = theke;
        this.staerke = staerke;
    }

    /** Wird am Tresen ausgeschenkt? Alles außer Bar- und Likörstand-Getränken. */
    public boolean amTresen() {
        // UEBERALL is neither BAR nor LIKOERSTAND, so those drinks count as served at the counter
        // too.
        return theke != Theke.BAR && theke != Theke.LIKOERSTAND;
    }

    /** Ist das ein Likör — vom Likörstand oder der Zitronenlikör? */
    public boolean likoer() {
        // ZITRONENLIKOER has theke TRESEN, so the theke check alone would miss it.
        return theke == Theke.LIKOERSTAND || this == ZITRONENLIKOER;
    }

    /** Wird an der Bar ausgeschenkt? Cola, Wasser und Zitronenlikör gibt es dort auch. */
    public boolean anDerBar() {
        // COLA, WASSER and ZITRONENLIKOER carry theke TRESEN and are listed by name to make them
        // available at the bar as well.
        return theke == Theke.BAR || theke == Theke.UEBERALL
                || this == COLA || this == WASSER || this == ZITRONENLIKOER;
    }

    /** Rausch je Glas; 2 für U-Boot und Herrengedeck. */
    public int staerke() {
        return staerke;
    }

    /** Schlucke bis leer: U-Boot und Kurze einer, Cocktails drei, sonst vier. */
    public int schlucke() {
        // U_BOOT is not a kurzer (theke UEBERALL, not in the switch), so it needs its own check.
        // Examples: PILS gives 4, MOJITO 3, DOORNKAAT 1.
        if (this == U_BOOT) return 1;
        if (kurzer()) return 1;
        return cocktail ? 3 : 4;
    }

    /** Ein Kurzer, in einem Zug getrunken: alle Liköre und die klassischen Schnäpse. */
    public boolean kurzer() {
        // likoer() already covers the whole Likörstand and ZITRONENLIKOER; the switch adds only
        // the five named schnapps.
        return likoer() || switch (this) {
            case DOORNKAAT, BERENTZEN, JAEGERMEISTER, KLEINER_FEIGLING, RAMAZZOTTI -> true;
            default -> false;
        };
    }

    public boolean cocktail() {
        return cocktail;
    }

    public boolean alkoholisch() {
        return alkoholisch;
    }

    public String id() {
        // PINA_COLADA becomes "pina_colada". Locale.ROOT keeps the lowercasing independent of the
        // system language. Renaming a constant changes the id stored in block states.
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return id();
    }

    /** Sorte zur Id; unbekannte Ids ergeben Pils. */
    public static Getraenk vonId(String id) {
        // A linear scan over all constants. A null or unknown id matches nothing and falls back to
        // PILS.
        for (Getraenk g : values()) {
            if (g.id().equals(id)) return g;
        }
        return PILS;
    }
}
