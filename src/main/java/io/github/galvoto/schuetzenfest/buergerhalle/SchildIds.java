/*
 * Lists the wall-sign block ids as strings, the same names SchildBloecke registers, in the same
 * order.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import java.util.List;

/** Die Block-IDs der Hallenschilder. */
public final class SchildIds {
    public static final String HALLENSCHRIFTZUG = "hallenschriftzug";
    public static final String HALLENADLER = "hallenadler";
    public static final String SCHUETZENVOGEL = "schuetzenvogel";

    public static final List<String> BLOECKE = List.of(HALLENSCHRIFTZUG, HALLENADLER, SCHUETZENVOGEL);

    private SchildIds() {}
}
