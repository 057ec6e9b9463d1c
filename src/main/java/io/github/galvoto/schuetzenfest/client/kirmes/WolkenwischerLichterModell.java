/*
 * Builds and animates one of two complementary bulb layers for the Wolkenwischer ride.
 * createBodyLayer places one bulb for each Platz from WolkenwischerLampen.plaetze(), either under
 * the root or under empty holder parts for the two arms and the bench. The constructor finds the
 * same bulbs again by parent and name. setupAnim first moves the holders with
 * WolkenwischerModell.bewegen, then shows a bulb only when WolkenwischerLichter.leuchtet matches
 * the model's an flag. Given the same state, an instance built with true and one built with false
 * therefore show each bulb in exactly one of them.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerLampen;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerLichter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Die Birnen des Wolkenwischers. Mit <code>an</code> zeigt das Modell nur die Birnen, die gerade
 * leuchten, sonst nur die, die gerade dunkel sind.
 */
public class WolkenwischerLichterModell extends EntityModel<FahrgeschaeftRenderState> {
    /** Schicht der leuchtenden Birnen. */
    public static final ModelLayerLocation SCHICHT_AN =
            new ModelLayerLocation(Schuetzenfest.id("wolkenwischer"), "lichter_an");
    /** Schicht der dunklen Birnen. */
    public static final ModelLayerLocation SCHICHT_AUS =
            new ModelLayerLocation(Schuetzenfest.id("wolkenwischer"), "lichter_aus");

    /**
     * Compared in setupAnim with each bulb's lit state: true shows the lit bulbs, false the dark
     * ones.
     */
    private final boolean an;
    // Bewegliche Teile, an denen Birnen hängen
    private final ModelPart armLinks;
    private final ModelPart armRechts;
    private final ModelPart bank;
    /** Alle Birnen, je mit ihrem Platz. */
    private final List<Lampe> lampen;

    /** Eine Birne und ihr Platz. */
    private record Lampe(ModelPart teil, WolkenwischerLampen.Platz platz) {}

    public WolkenwischerLichterModell(ModelPart teil, boolean an) {
        super(teil);
        this.an = an;
        this.armLinks = teil.getChild("arm_links");
        this.armRechts = teil.getChild("arm_rechts");
        this.bank = teil.getChild("bank");
        List<Lampe> liste = new ArrayList<>();
        for (WolkenwischerLampen.Platz platz : WolkenwischerLampen.plaetze()) {
            // This switch mirrors the one in createBodyLayer, and a bulb whose parent or name
            // differs between them makes getChild fail during construction. With no default
            // branch, every value of platz.teil() needs a case, or the code does not compile.
            ModelPart elter = switch (platz.teil()) {
                case FEST -> teil;
                case ARM_LINKS -> armLinks;
                case ARM_RECHTS -> armRechts;
                case BANK -> bank;
            };
            liste.add(new Lampe(elter.getChild(platz.name()), platz));
        }
        // Collected once into an unmodifiable list, so setupAnim walks it on each frame instead of
        // looking parts up by name.
        this.lampen = List.copyOf(liste);
    }

    /** Schicht der leuchtenden Birnen. */
    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    /** Schicht der dunklen Birnen. */
    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();

        // Bewegliche Teile als leere Halter für die Birnen
        PartDefinition links = wurzel.addOrReplaceChild("arm_links", CubeListBuilder.create(),
                PartPose.offset(-40, -22.400002F, 20));
        PartDefinition rechts = wurzel.addOrReplaceChild("arm_rechts", CubeListBuilder.create(),
                PartPose.offset(40, -22.400002F, 20));
        // The bench's rest offset is the bench position that WolkenwischerModell computes for an
        // angle of -π/2.
        PartDefinition bank = wurzel.addOrReplaceChild("bank", CubeListBuilder.create(),
                PartPose.offset(WolkenwischerModell.bankX(-Math.PI / 2), WolkenwischerModell.bankY(-Math.PI / 2), -0.0F));

        // Eine Birne je Platz, am jeweiligen Teil
        for (WolkenwischerLampen.Platz platz : WolkenwischerLampen.plaetze()) {
            PartDefinition elter = switch (platz.teil()) {
                case FEST -> wurzel;
                case ARM_LINKS -> links;
                case ARM_RECHTS -> rechts;
                case BANK -> bank;
            };
            // RiesenradLichterModell.birne builds each bulb's cubes from its colour and the an
            // flag, so the two layers share positions but may differ in look; a repeated name
            // under one parent replaces the earlier bulb.
            elter.addOrReplaceChild(platz.name(), RiesenradLichterModell.birne(platz.farbe(), an),
                    PartPose.offset(platz.x(), platz.y(), platz.z()));
        }
        // Declares a 256 by 32 texture size for the cubes' UV coordinates.
        return LayerDefinition.create(netz, 256, 32);
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState zustand) {
        super.setupAnim(zustand);

        // Die Teile bewegen sich, die Birnen hängen mit
        WolkenwischerModell.bewegen(armLinks, armRechts, bank, zustand.winkel);

        for (Lampe lampe : lampen) {
            WolkenwischerLampen.Platz platz = lampe.platz();
            // The lit state depends on the bulb's group, index, count and place, on the age in
            // ticks and on whether the ride is running; a lit bulb becomes visible in the model
            // built with true and hidden in the one built with false.
            boolean leuchtet = WolkenwischerLichter.leuchtet(
                    platz.gruppe(), platz.index(), platz.anzahl(), platz.platz(), zustand.ageInTicks, zustand.faehrt);
            lampe.teil().visible = leuchtet == an;
        }
    }
}
