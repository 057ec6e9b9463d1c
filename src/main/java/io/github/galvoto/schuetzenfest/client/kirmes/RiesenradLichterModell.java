package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradGroesse;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLampen;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradLichter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Lampen des Riesenrads, einmal als leuchtende (an) und einmal als dunkle (aus) Kopie; {@link #an} legt fest,
 * welche Lampen diese Kopie zeigt. Nur die Variante der aktuellen Größe ist sichtbar. */
public class RiesenradLichterModell extends EntityModel<FahrgeschaeftRenderState> {

    public static final ModelLayerLocation SCHICHT_AN = new ModelLayerLocation(Schuetzenfest.id("riesenrad"), "lichter_an");
    public static final ModelLayerLocation SCHICHT_AUS = new ModelLayerLocation(Schuetzenfest.id("riesenrad"), "lichter_aus");

    /** Texturbreite der Lampen-Leinwand; muss zu den createBodyLayer-Offsets passen. */
    static final int TEXTUR_BREITE = 256;
    /** Texturhöhe der Lampen-Leinwand. */
    static final int TEXTUR_HOEHE = 32;

    /** Halbe Kantenlänge der Birne bzw. des Leuchtkranzes in Modellpixeln. */
    static final float HALB = 1.5f;
    static final float SCHEIN_HALB = 3.0f;
    static final float SCHRUMPF = 0.5f;
    /** Pixel-Breite eines Leuchtkranz-Feldes auf der Leinwand (UV 24·Farbe). */
    static final int SCHEIN_BREITE = 24;
    /** Texturzeile der Leuchtkranz-Felder. */
    static final int SCHEIN_ZEILE = 16;

    private record Lampe(ModelPart teil, RiesenradLichter.Gruppe gruppe, int index, int anzahl, int gondel) {
    }

    private record Variante(ModelPart wurzel, ModelPart rad, ModelPart[] gondeln, List<Lampe> lampen) {
    }

    /** Diese Kopie zeigt die leuchtenden ({@code true}) oder die dunklen ({@code false}) Lampen. */
    private final boolean an;
    private final Variante[] varianten = new Variante[RiesenradGroesse.values().length];

    public RiesenradLichterModell(ModelPart root, boolean an) {
        super(root);
        this.an = an;
        for (RiesenradGroesse g : RiesenradGroesse.values()) {
            ModelPart wurzel = root.getChild(RiesenradModell.name(g));
            ModelPart rad = wurzel.getChild("rad");
            ModelPart[] gondeln = new ModelPart[g.gondeln()];
            List<Lampe> lampen = new ArrayList<>();
            for (int i = 0; i < gondeln.length; i++) {
                gondeln[i] = rad.getChild("gondel_" + i);
            }
            for (RiesenradLampen.Platz p : RiesenradLampen.plaetze(g)) {
                // This must resolve parents exactly as createBodyLayer does, or getChild will not
                // find the lamp parts.
                ModelPart eltern = p.eltern() == null ? wurzel
                        : p.eltern().startsWith("gondel_") ? rad.getChild(p.eltern())
                        : p.eltern().equals("rad") ? rad
                        : wurzel.getChild(p.eltern());
                lampen.add(new Lampe(eltern.getChild(p.name()), p.gruppe(), p.index(), p.anzahl(), p.gondel()));
            }
            // The index is the ordinal, which setupAnim compares with state.groesse.
            varianten[g.ordinal()] = new Variante(wurzel, rad, gondeln, List.copyOf(lampen));
        }
    }

    public static LayerDefinition createBodyLayerAn() {
        return createBodyLayer(true);
    }

    public static LayerDefinition createBodyLayerAus() {
        return createBodyLayer(false);
    }

    /** Baut für jede Riesenradgröße das Knotengerüst des Riesenradmodells nach und hängt die Lampen daran. */
    private static LayerDefinition createBodyLayer(boolean an) {
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        for (RiesenradGroesse g : RiesenradGroesse.values()) {
            PartDefinition eigene = wurzel.addOrReplaceChild(RiesenradModell.name(g), CubeListBuilder.create(),
                    PartPose.ZERO);
            // The legs carry no cubes. They exist only so lamps can hang on them with the same
            // pose as in RiesenradModell.
            for (int n = 0; n < 4; n++) {
                eigene.addOrReplaceChild("bein_" + n, CubeListBuilder.create(), RiesenradModell.beinPose(g, n));
            }
            PartDefinition rad = eigene.addOrReplaceChild("rad", CubeListBuilder.create(),
                    PartPose.offset(0f, RiesenradLampen.achseY(g), 0f));
            for (int i = 0; i < g.gondeln(); i++) {
                rad.addOrReplaceChild("gondel_" + i, CubeListBuilder.create(), RiesenradModell.gondelPose(g, i));
            }
            for (RiesenradLampen.Platz p : RiesenradLampen.plaetze(g)) {
                // A null parent hangs the lamp on the size root. Any other name must exist as a
                // gondola, the wheel or a direct child such as bein_n.
                PartDefinition eltern = p.eltern() == null ? eigene
                        : p.eltern().startsWith("gondel_") ? rad.getChild(p.eltern())
                        : p.eltern().equals("rad") ? rad
                        : eigene.getChild(p.eltern());
                eltern.addOrReplaceChild(p.name(), birne(p.farbe(), an), PartPose.offset(p.x(), p.y(), p.z()));
            }
        }
        return LayerDefinition.create(netz, TEXTUR_BREITE, TEXTUR_HOEHE);
    }

    /** Die Birne im Farbstreifen plus, wenn beleuchtet, der Leuchtkranz. */
    static CubeListBuilder birne(RiesenradLichter.Farbe farbe, boolean an) {
        return birne(farbe, an, SCHEIN_HALB);
    }

    /** Wie {@link #birne(RiesenradLichter.Farbe, boolean)}, aber Birne und Leuchtkranz schrumpfen im Verhältnis
     * kante / {@link #SCHEIN_HALB} (zwischen 5 % und voller Größe). */
    static CubeListBuilder birne(RiesenradLichter.Farbe farbe, boolean an, float kante) {
        // With the default kante of SCHEIN_HALB the ratio is 1, so a plain bulb shows at full
        // size. The lower bound of 0.05 keeps kante values of zero or below from inverting the
        // boxes.
        float anteil = Math.clamp(kante / SCHEIN_HALB, 0.05f, 1f);
        // A 3-pixel cube needs a 12 × 6 box-UV field, so the colours stand 12 pixels apart.
        CubeListBuilder b = CubeListBuilder.create()
                .texOffs(farbe.ordinal() * 12, an ? 0 : 8)
                .addBox(-HALB, -HALB, -HALB, 2 * HALB, 2 * HALB, 2 * HALB,
                        new CubeDeformation(-HALB * (1f - anteil)));
        if (an) {
            // A 6-pixel cube needs a 24 × 12 box-UV field, so it fills rows 16 to 27 of the
            // 32-pixel canvas. The 256-pixel width holds ten such colour fields.
            b.texOffs(farbe.ordinal() * SCHEIN_BREITE, SCHEIN_ZEILE).addBox(-SCHEIN_HALB, -SCHEIN_HALB,
                    -SCHEIN_HALB, 2 * SCHEIN_HALB, 2 * SCHEIN_HALB, 2 * SCHEIN_HALB,
                    new CubeDeformation(-SCHEIN_HALB * (1f - anteil)));
        }
        return b;
    }

    @Override
    public void setupAnim(FahrgeschaeftRenderState state) {
        super.setupAnim(state);
        for (int i = 0; i < this.varianten.length; i++) {
            Variante v = this.varianten[i];
            // Hidden sizes are skipped and keep their old angles.
            v.wurzel().visible = i == state.groesse;
            if (!v.wurzel().visible) {
                continue;
            }
            // The gondolas turn against the wheel by the same angle, so they and their lamps stay
            // level.
            v.rad().xRot = -state.winkel;
            for (ModelPart gondel : v.gondeln()) {
                gondel.xRot = state.winkel;
            }
            // Nur Lampen zeigen, deren Leuchtzustand zu dieser Kopie passt.
            for (Lampe l : v.lampen()) {
                boolean leuchtet = RiesenradLichter.leuchtet(l.gruppe(), l.index(), l.anzahl(), l.gondel(),
                        state.ageInTicks, state.faehrt);
                // Both copies compute the same leuchtet, so each lamp shows in exactly one copy.
                l.teil().visible = leuchtet == this.an;
            }
        }
    }
}
