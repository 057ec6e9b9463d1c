package io.github.galvoto.schuetzenfest.vogelschuss.kern;

/** Der Blick des Kerns auf die Welt — implementiert von der Server-Schicht. */
public interface BlockAbfrage {

    /**
     * StandPruefung calls this for every block it probes and compares the results with ==.
     */
    Bauteil bauteil(Pos p);

    /** Ausrichtung des Blocks an dieser Position, oder {@code null}, wenn er keine hat. */
    Richtung richtung(Pos p);
}
