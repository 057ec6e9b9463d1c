package io.github.galvoto.schuetzenfest.client.kirmes;

/** Render-Zustand für das Kinderkarussell: zu den gemeinsamen Daten kommt der Glockenschwung. */
public class KinderkarussellRenderState extends FahrgeschaeftRenderState {

    /** Auslenkung der Glocke. */
    public float glocke;
}
