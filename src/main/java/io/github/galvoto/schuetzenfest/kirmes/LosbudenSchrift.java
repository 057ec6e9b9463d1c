/*
 * Holds the bulb positions of the booth lettering as image pixels. LosbudenLampen.plaetze turns
 * each entry into a SCHRIFT bulb. It divides by PIXEL to get blocks, with the image's top edge at
 * height 7. Example: x 55 gives (55 + 0.5) / 32 ≈ 1.73 blocks, and y 32 gives 7 - 32.5 / 32 ≈
 * 5.98.
 */
package io.github.galvoto.schuetzenfest.kirmes;

/**
 * Die Birnen der Schrift über der Losbude, in Bildpixeln.
 */
final class LosbudenSchrift {

    private LosbudenSchrift() {}

    /**
     * Sets the size of the per-letter counters in plaetze, so every first value in BIRNEN must be
     * 0 to 9. In the running-light program, values 10 to 15 from the cycle light all letters at
     * once.
     */
    static final int BUCHSTABEN = 10;

    /**
     * Jede Birne als {@code {Buchstabe, x, y}}, x und y in Bildpixeln von
     * oben links.
     */
    static final int[][] BIRNEN = {
            {0, 55, 32},
            {0, 56, 27},
            {0, 56, 37},
            {0, 58, 22},
            {0, 63, 19},
            {0, 66, 33},
            {0, 68, 20},
            {0, 72, 37},
            {0, 73, 24},
            {0, 74, 19},
            {0, 75, 33},
            {1, 85, 18},
            {1, 87, 23},
            {1, 87, 28},
            {1, 87, 33},
            {2, 96, 25},
            {2, 98, 19},
            {2, 98, 30},
            {2, 98, 35},
            {2, 106, 19},
            {2, 106, 25},
            {2, 108, 30},
            {2, 108, 35},
            {3, 119, 33},
            {3, 120, 28},
            {3, 124, 24},
            {3, 128, 27},
            {4, 136, 15},
            {4, 138, 20},
            {4, 138, 25},
            {4, 138, 30},
            {4, 138, 35},
            {4, 144, 23},
            {4, 144, 28},
            {4, 145, 33},
            {4, 149, 23},
            {5, 158, 28},
            {5, 161, 24},
            {5, 162, 32},
            {5, 166, 25},
            {5, 166, 35},
            {6, 175, 16},
            {6, 177, 21},
            {6, 177, 26},
            {6, 177, 31},
            {6, 177, 36},
            {7, 187, 34},
            {7, 188, 29},
            {7, 191, 25},
            {7, 196, 26},
            {7, 197, 36},
            {7, 198, 31},
            {8, 207, 31},
            {8, 210, 27},
            {8, 211, 35},
            {8, 215, 28},
            {8, 215, 38},
            {9, 223, 38},
            {9, 224, 33},
            {9, 227, 29},
            {9, 232, 32},
    };

    /** Bildpixel je Block. */
    static final int PIXEL = 32;
}
