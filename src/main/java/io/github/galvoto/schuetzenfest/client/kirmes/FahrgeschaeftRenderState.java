package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.kirmes.Bodenschein;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render-Zustand eines Fahrgeschäfts: {@link FahrgeschaeftRenderer} füllt ihn je Bild, die Modelle
 * und Schichten lesen ihn in {@code setupAnim} und {@code submit}.
 */
public class FahrgeschaeftRenderState extends LivingEntityRenderState {

    /** Drehwinkel der Bahn (Radiant). */
    public float winkel;
    /** Auslenkung schwingender Teile. */
    public float schwung;
    /** Aufbau: 0 = zugeklappt, 1 = ganz offen. */
    public float offen;
    /** Ob die Bahn läuft. */
    public boolean faehrt;

    /** Ob das Fahrgestell zu sehen ist; nur dann gelten die Felder bis {@link #ladeLaenge}. */
    public boolean fahrgestell;
    /** Ob das Fahrgestell quer zur Bahn steht. */
    public boolean fahrgestellQuer;
    /** Drehung des Fahrgestells um die Hochachse (Radiant). */
    public float fahrgestellRichtung;
    /** Grundfläche der Bahn quer und längs, in Blöcken. */
    public int grundQuer;
    public int grundLaengs;
    /** Art des Fahrgestells. */
    public String fahrgestellTyp;
    /** Länge der Ladefläche des Fahrgestells. */
    public float ladeLaenge;

    /** Baugröße (beim Riesenrad die Ordnungszahl der Größe), sonst 0. */
    public int groesse;

    /** Der Bodenschein der Bahn, oder {@code null}. */
    public Bodenschein.Schein schein;
    /** Schläge der Musik oder der Spielzeit, nach dem Takt des Scheins. */
    public double schlaege;
    /** Radius des Scheins; 0 = kein Schein. */
    public float scheinRadius;
    /** Farbe des Scheins in der Mitte (ARGB). */
    public int scheinFarbe;
}
