package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.festabend.Bandrolle;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Wie ein Bandmitglied sein Instrument haelt: die Armwinkel je Rolle und die zusaetzlichen
 * Arm-Bauteile, an denen sie gestellt werden.
 */
public final class BandHaltung {

    private BandHaltung() {}

    /** Namen der zusaetzlichen Arm-Bauteile. */
    public static final String ARM_RECHTS = "schuetzenfest_arm_rechts", ARM_LINKS = "schuetzenfest_arm_links";

    /** Name des Unterarms, ein Kind jedes Arm-Bauteils. */
    public static final String UNTERARM = "schuetzenfest_unterarm";

    /** x-Versatz der Schultern in Modellpixeln. */
    static final float SCHULTER_X = 6f;
    /** Hoehe der Schultern in Modellpixeln. */
    static final float SCHULTER_Y = 2f;
    /** Abstand von der Schulter zum Ellbogen, an dem der Unterarm haengt. */
    static final float ELLBOGEN_Y = 3f;

    /**
     * Armwinkel (Radiant): Pitch und Roll je Arm, dazu die des linken Unterarms, plus ein kleines
     * Nicken des Kopfes. {@link #stellen} setzt sie als {@code xRot}/{@code zRot}.
     */
    public record Winkel(
            float rechtsX, float rechtsZ,
            float linksX, float linksZ,
            float unterarmX, float unterarmZ,
            float nicken) {
    }

    /** Die Winkel der Rolle zur Zeit {@code t}; {@code WILLI} liefert {@code null}. */
    public static Winkel winkel(Bandrolle rolle, float t) {
        // t is in ticks. The guitar strums with sin(t*0.75), a period of about 8.4 ticks, and nods
        // at half that rate. The drum arms swing mirrored around -0.75, between -1.05 and -0.45.
        // The keyboard hands are offset by 1.7 rad.
        return switch (rolle) {
            // Rechter Arm schlaegt, linker Unterarm greift den Hals.
            case GITARRE -> new Winkel(
                    -0.85f + Mth.sin(t * 0.75f) * 0.18f, -0.7f,
                    -0.45f, 0.30f,
                    -1.35f, -0.25f,
                    Mth.sin(t * 0.375f) * 0.06f);
            // Beide Arme schlagen gegenphasig.
            case SCHLAGZEUG -> new Winkel(
                    -0.75f + Mth.sin(t * 0.8f) * 0.30f, -0.30f,
                    -0.75f - Mth.sin(t * 0.8f) * 0.30f, 0.30f,
                    0f, 0f, Mth.sin(t * 0.4f) * 0.08f);
            // Beide Haende auf den Tasten, leicht versetzt.
            case KEYBOARD -> new Winkel(
                    -1.00f + Mth.sin(t * 0.6f) * 0.08f, -0.35f,
                    -1.00f + Mth.sin(t * 0.6f + 1.7f) * 0.08f, 0.35f,
                    0f, 0f, 0f);
            // Rechter Arm hoch erhoben, linker haengt.
            case GESANG -> new Winkel(
                    -2.40f + Mth.sin(t * 0.1f) * 0.05f, 0.30f,
                    Mth.sin(t * 0.12f) * 0.1f, 0.12f,
                    0f, 0f,
                    Mth.sin(t * 0.2f) * 0.05f);
            // null means no band pose, and callers then hide the band arms or let another pose
            // apply.
            case WILLI -> null;
        };
    }

    /**
     * Setzt die Armwinkel: keine Drehung um y, der rechte Unterarm gerade, der linke nach
     * {@code w}.
     */
    public static void stellen(Winkel w, ModelPart rechts, ModelPart links) {
        // Parts keep their rotations between frames, so every value Winkel does not cover is reset
        // here. The right forearm has no fields in Winkel and is always kept straight.
        rechts.yRot = 0f;
        links.yRot = 0f;
        // Both arms must have an UNTERARM child, as armeAnlegen and
        // BandInstrumentModell.createBodyLayer build them.
        var rechterUnterarm = rechts.getChild(UNTERARM);
        rechterUnterarm.xRot = 0f;
        rechterUnterarm.zRot = 0f;
        rechts.xRot = w.rechtsX();
        rechts.zRot = w.rechtsZ();
        links.xRot = w.linksX();
        links.zRot = w.linksZ();
        var unterarm = links.getChild(UNTERARM);
        unterarm.xRot = w.unterarmX();
        unterarm.zRot = w.unterarmZ();
    }

    /** Legt beide Arme samt Unterarm an die Wurzel. */
    public static void armeAnlegen(PartDefinition wurzel) {
        // The right arm sits at -SCHULTER_X and the left at +SCHULTER_X. The left one mirrors the
        // texture.
        for (boolean links : new boolean[]{false, true}) {
            var arm = wurzel.addOrReplaceChild(links ? ARM_LINKS : ARM_RECHTS, CubeListBuilder.create()
                    .texOffs(44, 22).mirror(links)
                    .addBox(-2f, -2f, -2f, 4f, 5f, 4f),
                    PartPose.offset(links ? SCHULTER_X : -SCHULTER_X, SCHULTER_Y, 0f));
            // The forearm hangs ELLBOGEN_Y = 3 below the shoulder with its box from -1 to 3, so it
            // overlaps the upper arm (y -2 to 3) by one pixel.
            arm.addOrReplaceChild(UNTERARM, CubeListBuilder.create()
                    .texOffs(44, 22).mirror(links)
                    .addBox(-2f, -1f, -2f, 4f, 4f, 4f),
                    PartPose.offset(0f, ELLBOGEN_Y, 0f));
        }
    }
}
