package io.github.galvoto.schuetzenfest.client.fuhrpark;

import io.github.galvoto.schuetzenfest.erdbau.Baggerarbeit;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Kranarbeit;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Render-Zustand eines Fahrzeugs inkl. der Anbau-Stellungen von Kran und
 *  Bagger – der Renderer bleibt reine Darstellung. */
public class FahrzeugRenderState extends EntityRenderState {
    /**
     * Every field is overwritten in each extract; the default type only holds until the first
     * extract.
     */
    public Fahrzeugart art = Fahrzeugart.SCHAUSTELLER_LKW;
    public float yRot;
    /** Neigung des Fahrzeugs in Grad. */
    public float neigung;
    /** Drehpunkt der Neigung entlang der Laengsachse im Entity-lokalen Raum. */
    public float drehpunkt;
    /** Zurueckgelegter Radweg fuer die Radanimation. */
    public float radWeg;
    /**
     * Null unless the type is AUTOKRAN; bagger below is likewise null unless the type is BAGGER.
     */
    public Kranarbeit.Stellung kran;
    public Baggerarbeit.Stellung bagger;
}
