/*
 * Holds the band's pieces as fixed Stueck constants. Each one is built once by Stueck.aus from a
 * name, a number and a map from Stimme to a two-line text score. Every score line has four bar
 * segments split by '|'. Within one piece all voices share the segment length, for example eight
 * tokens in ZELTPOLKA and six in SCHUNKELWALZER. TITEL picks three pieces and ALLE lists all six
 * in a fixed order.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.musik.Stimme;
import io.github.galvoto.schuetzenfest.musik.Stueck;

import java.util.List;
import java.util.Map;

/**
 * Tanzstücke der Liveband, je Stimme notiert.
 */
public final class Partymusik {
    /**
     * The constructor is private, so the class only holds constants and cannot be instantiated
     * from outside.
     */
    private Partymusik() {}

    /**
     * Map.of throws during class initialisation if a Stimme appears twice, and it takes at most
     * ten pairs, so more voices would need Map.ofEntries. Its iteration order is unspecified, so
     * the order of the voices here means nothing. Each segment has eight tokens, so two lines of
     * four segments give 64 tokens per voice; the QUERFLOETE line, for example, starts c5 - e5 -
     * g4 - e5 -.
     */
    public static final Stueck ZELTPOLKA = Stueck.aus("zeltpolka", 5,
            Map.of(
            Stimme.QUERFLOETE,
            "c5 - e5 - g4 - e5 - | d5 - f5 - g4 - f5 - | e5 - c5 - a4 - c5 - | d5 - h4 - g4 - . .\n" +
            "e5 - g4 - e5 - g4 - | f5 - a4 - f5 - a4 - | e5 - d5 - c5 - h4 - | c5 - g4 - c5 - . .\n",
            Stimme.LYRA,
            ". . e4 . . . e4 . | . . f4 . . . f4 . | . . e4 . . . e4 . | . . d4 . . . d4 .\n" +
            ". . e4 . . . e4 . | . . f4 . . . f4 . | . . g4 . . . g4 . | . . e4 . e4 . . .\n",
            Stimme.TROMPETE,
            "c4 - - - g3 - - - | g3 - - - h3 - - - | a3 - - - e4 - - - | g3 - - - d4 - - -\n" +
            "c4 - - - g3 - - - | a3 - - - c4 - - - | g3 - - - g3 - - - | c4 - g3 - c4 - . .\n",
            Stimme.KLEINE_TROMMEL,
            ". . x . . . x . | . . x . . . x . | . . x . . . x . | . . x . . . x .\n" +
            ". . x . . . x . | . . x . . . x . | . . x . . . x . | x . x . X . . .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . . X . . . | X . . . X . . . | X . . . X . . . | X . . . X . . .\n" +
            "X . . . X . . . | X . . . X . . . | X . . . X . . . | X . X . X . . .\n",
            Stimme.BECKEN,
            "X . . . . . . . | . . . . . . . . | . . . . . . . . | . . . . . . . .\n" +
            "X . . . . . . . | . . . . . . . . | . . . . . . . . | . . . . X . . .\n"));

    /**
     * Segments here are six tokens long instead of eight, so two lines of four segments give 48
     * tokens per voice. In BECKEN the single X moves from the first segment of line one to the
     * last segment of line two.
     */
    public static final Stueck SCHUNKELWALZER = Stueck.aus("schunkelwalzer", 5,
            Map.of(
            Stimme.QUERFLOETE,
            "d5 - - - h4 - | c5 - - - a4 - | h4 - g4 - h4 - | a4 - - - . .\n" +
            "d5 - - - h4 - | e5 - - - c5 - | h4 - a4 - fis4 - | g4 - - - . .\n",
            Stimme.LYRA,
            ". . h4 - h4 - | . . a4 - a4 - | . . h4 - h4 - | . . a4 - a4 -\n" +
            ". . h4 - h4 - | . . c5 - c5 - | . . a4 - a4 - | . . h4 - . .\n",
            Stimme.TROMPETE,
            "g3 - - - - - | d4 - - - - - | g3 - - - - - | d4 - - - - -\n" +
            "g3 - - - - - | c4 - - - - - | d4 - - - - - | g3 - - - . .\n",
            Stimme.KLEINE_TROMMEL,
            ". . x . x . | . . x . x . | . . x . x . | . . x . x .\n" +
            ". . x . x . | . . x . x . | . . x . x . | . . x . x .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n" +
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n",
            Stimme.BECKEN,
            "X . . . . . | . . . . . . | . . . . . . | . . . . . .\n" +
            ". . . . . . | . . . . . . | . . . . . . | X . . . . .\n"));

    /**
     * This piece uses eight tokens per segment again. Unlike ZELTPOLKA, KLEINE_TROMMEL uses
     * uppercase X and, in its final segment, the token r, and BECKEN mixes lowercase x with
     * uppercase X. Case is kept exactly as written, and what each symbol means is left to
     * Stueck.aus.
     */
    public static final Stueck ZELTROCK = Stueck.aus("zeltrock", 5,
            Map.of(
            Stimme.QUERFLOETE,
            "a4 - c5 - e5 - c5 - | d5 - c5 - h4 - g4 - | a4 - c5 - e5 - d5 - | c5 - h4 - a4 - . .\n" +
            "a4 - c5 - e5 - c5 - | f5 - e5 - d5 - c5 - | h4 - d5 - g4 - h4 - | a4 - - - a4 - . .\n",
            Stimme.LYRA,
            ". . e4 . . . e4 . | . . d4 . . . d4 . | . . e4 . . . e4 . | . . e4 . . . e4 .\n" +
            ". . e4 . . . e4 . | . . f4 . . . f4 . | . . d4 . . . d4 . | . . . . . . . .\n",
            Stimme.TROMPETE,
            "a3 . a3 . a3 . a3 . | g3 . g3 . g3 . g3 . | a3 . a3 . a3 . a3 . | e4 . e4 . a3 . . .\n" +
            "a3 . a3 . a3 . a3 . | d4 . d4 . d4 . d4 . | g3 . g3 . g3 . g3 . | a3 . e4 . a3 . . .\n",
            Stimme.KLEINE_TROMMEL,
            ". . X . . . X . | . . X . . . X . | . . X . . . X . | . . X . . . X .\n" +
            ". . X . . . X . | . . X . . . X . | . . X . . . X . | r r X . X . . .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . X X . . . | X . . X X . . . | X . . X X . . . | X . . X X . . .\n" +
            "X . . X X . . . | X . . X X . . . | X . . X X . . . | X . X . X . . .\n",
            Stimme.BECKEN,
            "x . x . x . x . | x . x . x . x . | x . x . x . x . | x . x . x . x .\n" +
            "x . x . x . x . | x . x . x . x . | x . x . x . x . | X . . . X . . .\n"));

    /**
     * It passes 6 where the three dance titles pass 5, and it has no KLEINE_TROMMEL entry, so it
     * has five voices with six-token segments. Names like fis4 and cis5 show that a note token is
     * not always two characters long.
     */
    public static final Stueck EHRENTANZ = Stueck.aus("ehrentanz", 6,
            Map.of(
            Stimme.QUERFLOETE,
            "fis4 - - - a4 - | d5 - - - - - | cis5 - h4 - a4 - | fis4 - - - - -\n" +
            "g4 - - - h4 - | e5 - - - d5 - | cis5 - h4 - cis5 - | d5 - - - . .\n",
            Stimme.LYRA,
            ". . a4 - a4 - | . . fis4 - fis4 - | . . e4 - e4 - | . . a4 - a4 -\n" +
            ". . g4 - g4 - | . . g4 - g4 - | . . e4 - g4 - | . . fis4 - . .\n",
            Stimme.TROMPETE,
            "d4 - - - - - | d4 - - - - - | a3 - - - - - | d4 - - - - -\n" +
            "g3 - - - - - | a3 - - - - - | a3 - - - - - | d4 - - - . .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n" +
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n",
            Stimme.BECKEN,
            "X . . . . . | . . . . . . | . . . . . . | . . . . . .\n" +
            ". . . . . . | . . . . . . | . . . . . . | . . . . . .\n"));

    /**
     * It passes 8 and lists TROMPETE first, which changes nothing because Map.of keeps no order.
     * The first QUERFLOETE line holds only '.' tokens, the first TROMPETE line has them for two
     * segments, and KLEINE_TROMMEL opens with a run of r tokens. There is no LYRA voice.
     */
    public static final Stueck ZAPFENSTREICH = Stueck.aus("zapfenstreich", 8,
            Map.of(
            Stimme.TROMPETE,
            ". . . . . . . . | . . . . . . . . | g3 - - - c4 - - - | e4 - - - - - - -\n" +
            "g4 - - - e4 - c4 - | e4 - - - g3 - - - | c4 - e4 - g4 - e4 - | c4 - - - - - . .\n",
            Stimme.QUERFLOETE,
            ". . . . . . . . | . . . . . . . . | . . . . . . . . | . . . . . . . .\n" +
            "e5 - - - c5 - g4 - | g4 - - - e4 - - - | e4 - g4 - c5 - g4 - | e4 - - - - - . .\n",
            Stimme.KLEINE_TROMMEL,
            "r r r r r r r r | r r r r X . . . | x . . . x . x . | x . . . x . x .\n" +
            "x . . . x . x . | x . . . x . x . | x . . . x . x . | r r r r X . . .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . . . . . . | X . . . X . . . | X . . . X . . . | X . . . X . . .\n" +
            "X . . . X . . . | X . . . X . . . | X . . . X . . . | X . . . X . . .\n",
            Stimme.BECKEN,
            ". . . . . . . . | . . . . X . . . | . . . . . . . . | . . . . . . . .\n" +
            ". . . . . . . . | . . . . . . . . | . . . . . . . . | . . . . X . . .\n"));

    /**
     * It has four voices and no KLEINE_TROMMEL or BECKEN. Java initialises static fields in
     * textual order, so every piece must stay declared above TITEL and ALLE. A piece placed below
     * them would still be null when they are built, and List.of rejects null.
     */
    public static final Stueck KEHRAUS = Stueck.aus("kehraus", 6,
            Map.of(
            Stimme.QUERFLOETE,
            "d5 - - - h4 - | g4 - - - - - | a4 - h4 - c5 - | h4 - - - - -\n" +
            "a4 - - - fis4 - | g4 - - - e4 - | d4 - fis4 - a4 - | g4 - - - . .\n",
            Stimme.LYRA,
            ". . h4 - . . | . . h4 - . . | . . c5 - . . | . . d5 - . .\n" +
            ". . c5 - . . | . . h4 - . . | . . c5 - . . | . . h4 - . .\n",
            Stimme.TROMPETE,
            "g3 - - - - - | g3 - - - - - | a3 - - - - - | g3 - - - - -\n" +
            "d4 - - - - - | c4 - - - - - | d4 - - - - - | g3 - - - . .\n",
            Stimme.GROSSE_TROMMEL,
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n" +
            "X . . . . . | X . . . . . | X . . . . . | X . . . . .\n"));

    /** Die Tanztitel. */
    public static final List<Stueck> TITEL = List.of(ZELTPOLKA, SCHUNKELWALZER, ZELTROCK);

    /** Alle Stücke. */
    public static final List<Stueck> ALLE = List.of(
            ZELTPOLKA, SCHUNKELWALZER, ZELTROCK, EHRENTANZ, ZAPFENSTREICH, KEHRAUS);
}
