/*
 * Turns the cuboid list of each vehicle kind into a model layer whose parts are grouped under
 * named pivots, and poses those parts each frame from the render state. createBodyLayer picks the
 * crane, excavator, roller or wheeled builder, and each builder sorts cuboids into groups by their
 * name prefix. The constructor then finds the same group names again in the baked root, so the
 * part names used in the builders and in the constructor must match. setupAnim reads the wheel
 * distance, the excavator stance and the crane stance from the state. It also reads the crane data
 * again to place the rope and hook at the boom tip.
 */
package io.github.galvoto.schuetzenfest.client.fuhrpark;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterKulisseModell;
import io.github.galvoto.schuetzenfest.erdbau.Baggerarbeit;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugModelle;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Kranarbeit;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Das Modell eines Fahrzeugs, gebaut aus den Quadern der Fahrzeugdaten.
 * Autokran, Bagger und Walze bekommen bewegliche Gruppen, die anderen Arten
 * drehende Raeder.
 * <p>
 * Am Kran haengen Seil und Haken an der Spitze des Auslegers, der Haken
 * unter dem Seil.
 */
public class FahrzeugModell extends EntityModel<FahrzeugRenderState> {
    /**
     * Vorsilbe der Radachsen, durchnummeriert in der Reihenfolge der Quader.
     */
    private static final String RAD = "rad#";

    /**
     * Die Teleskopstufen des Auslegers, jede haengt an der vorigen.
     */
    private static final String[] TELESKOPE = {"t1", "t2", "t3", "t4"};

    /**
     * Die Lasten am Haken. Index 0 steht fuer keine Last.
     */
    private static final String[] LASTEN = {"", "last_gondel", "last_kranz", "last_speiche", "last_nabe"};

    /**
     * Die beweglichen Teile des Autokrans, sonst null.
     */
    private final Kran kran;

    /**
     * Oberwagen, Ausleger, Stiel und Loeffel des Baggers, sonst null.
     */
    private final BaggerTeile bagger;

    /**
     * Axles of the wheeled kinds, in the same order as their numbered names RAD+0, RAD+1 and so
     * on.
     */
    private final List<ModelPart> raeder = new ArrayList<>();

    /**
     * Die Bandagen der Walze, sonst null.
     */
    private final ModelPart bandageVorn;
    private final ModelPart bandageHinten;
    /**
     * Radii in pixels, so that rolling radWeg blocks turns a part by radWeg*16/radius radians.
     */
    private static final float RAD_HALBMESSER = 8f;
    private static final float BANDAGE_HALBMESSER = 11f;

    private record BaggerTeile(ModelPart oberwagen, ModelPart ausleger, ModelPart stiel, ModelPart loeffel) {
    }

    /**
     * Teleskope holds the stages from the innermost to the outermost, and lasten keeps index 0
     * null so that it lines up with LASTEN.
     */
    private record Kran(ModelPart oberwagen, ModelPart ausleger, ModelPart[] teleskope,
                        ModelPart stuetzenL, ModelPart stuetzenR, ModelPart seil, ModelPart haken, ModelPart[] lasten) {
    }

    public FahrzeugModell(ModelPart root) {
        super(root);
        // A model counts as a crane only if it has the "ow" group. Once it does, every other crane
        // part is looked up without any check.
        if (root.hasChild("ow")) {
            ModelPart ow = root.getChild("ow");
            ModelPart al = ow.getChild("al");
            ModelPart[] t = new ModelPart[TELESKOPE.length];
            ModelPart eltern = al;
            // Each stage hangs under the previous one, so the lookup walks down the chain from the
            // boom.
            for (int i = 0; i < t.length; i++) {
                t[i] = eltern.getChild(TELESKOPE[i]);
                eltern = t[i];
            }
            ModelPart hk = root.getChild("hk");
            ModelPart[] lasten = new ModelPart[LASTEN.length];
            for (int i = 1; i < LASTEN.length; i++) {
                lasten[i] = hk.getChild(LASTEN[i]);
            }
            kran = new Kran(ow, al, t, root.getChild("st_l"), root.getChild("st_r"),
                    root.getChild("seil"), hk, lasten);
        } else {
            kran = null;
        }
        // Wheels are read until the first missing number, so the axles must be numbered without
        // gaps, as createBodyLayer numbers them.
        for (int i = 0; root.hasChild(RAD + i); i++) {
            raeder.add(root.getChild(RAD + i));
        }
        if (root.hasChild("bg_ow")) {
            ModelPart ow = root.getChild("bg_ow");
            ModelPart bm = ow.getChild("bg_bm");
            ModelPart sl = bm.getChild("bg_sl");
            bagger = new BaggerTeile(ow, bm, sl, sl.getChild("bg_lf"));
        } else {
            bagger = null;
        }
        // The roller parts are optional on their own, and setupAnim skips whichever one is null.
        bandageVorn = root.hasChild("wz_v") ? root.getChild("wz_v") : null;
        bandageHinten = root.hasChild("wz_h") ? root.getChild("wz_h") : null;
    }

    /**
     * Eine Schicht je Art.
     */
    public static ModelLayerLocation schicht(Fahrzeugart art) {
        return new ModelLayerLocation(Schuetzenfest.id("fahrzeug_" + art.id()), "main");
    }

    /**
     * Reads the shared vehicle data once and then builds the part tree for the given kind.
     */
    public static LayerDefinition createBodyLayer(Fahrzeugart art) {
        FahrzeugModelle.Daten daten = FahrzeugModelle.daten();
        MeshDefinition netz = new MeshDefinition();
        PartDefinition wurzel = netz.getRoot();
        if (art == Fahrzeugart.AUTOKRAN) {
            kranTeile(wurzel, daten.quader(art), daten.kran());
        } else if (art == Fahrzeugart.BAGGER) {
            baggerTeile(wurzel, daten.quader(art), daten.bagger());
        } else if (art == Fahrzeugart.WALZE) {
            walzenTeile(wurzel, daten.quader(art));
        } else {
            // Every cuboid whose name starts with "rad_" gets its own axle group, numbered in the
            // order of the cuboids. All other cuboids are attached directly to the root.
            int rad = 0;
            for (AutoscooterKulisse.Quader q : daten.quader(art)) {
                if (q.name().startsWith("rad_")) {
                    // Jedes Rad dreht sich allein, darum liegt der Ursprung seiner Achse
                    // in der Radmitte, der Reifen haengt als Kind darunter.
                    float hw = q.w() / 2f;
                    float hh = q.h() / 2f;
                    float hd = q.d() / 2f;
                    PartDefinition achse = wurzel.addOrReplaceChild(RAD + rad++,
                            CubeListBuilder.create(), PartPose.offset(q.x() + hw, q.y() + hh, q.z() + hd));
                    achse.addOrReplaceChild("reifen", CubeListBuilder.create()
                            .texOffs(q.u(), q.v())
                            .addBox(-hw, -hh, -hd, q.w(), q.h(), q.d()), PartPose.ZERO);
                } else {
                    AutoscooterKulisseModell.anhaengen(wurzel, q);
                }
            }
        }
        return LayerDefinition.create(netz, daten.texturBreite(), daten.texturHoehe());
    }

    /**
     * Ein Teil mit seinem Drehpunkt in Modellkoordinaten.
     */
    private record Gruppe(PartDefinition teil, float[] p) {
    }

    /**
     * PartPose offsets are relative to the parent, so the child's offset is its absolute pivot
     * minus the parent's pivot. For a parent at (0,-4,10) and a pivot at (0,10,20), the offset is
     * (0,14,10). The returned group keeps the absolute pivot so that its cuboids can be placed
     * relative to it.
     */
    private static Gruppe gruppe(Gruppe eltern, String name, float x, float y, float z) {
        PartDefinition t = eltern.teil().addOrReplaceChild(name, CubeListBuilder.create(),
                PartPose.offset(x - eltern.p()[0], y - eltern.p()[1], z - eltern.p()[2]));
        return new Gruppe(t, new float[]{x, y, z});
    }

    /**
     * Baut die Gruppen des Krans: Oberwagen, Ausleger mit seinen Teleskopen,
     * Stuetzen, Seil, Haken und Lasten. Jeder Quader kommt nach der Vorsilbe
     * seines Namens in die passende Gruppe.
     */
    private static void kranTeile(PartDefinition wurzel, List<AutoscooterKulisse.Quader> quader,
                                  FahrzeugModelle.Kran k) {
        // 24 is the ground line, and heights are subtracted from it. The upper carriage therefore
        // pivots 28 pixels above the ground, at y -4, on the turret axis turmZ.
        float boden = 24f;
        Gruppe w = new Gruppe(wurzel, new float[]{0, 0, 0});
        Gruppe ow = gruppe(w, "ow", 0, boden - 28f, k.turmZ());
        Gruppe al = gruppe(ow, "al", 0, boden - k.fussHoehe(), k.fussZ());
        Map<String, Gruppe> g = new HashMap<>();
        g.put("ow", ow);
        g.put("al", al);
        Gruppe eltern = al;
        // Every telescope stage shares the boom's pivot, so its offset starts at zero and
        // setupAnim can slide it along z alone.
        for (String t : TELESKOPE) {
            eltern = gruppe(eltern, t, 0, boden - k.fussHoehe(), k.fussZ());
            g.put(t, eltern);
        }
        g.put("st_l", gruppe(w, "st_l", 0, 0, 0));
        g.put("st_r", gruppe(w, "st_r", 0, 0, 0));
        // The rope and hook sit at the root rather than on the boom, so that setupAnim can place
        // them at the computed tip in absolute coordinates.
        g.put("seil", gruppe(w, "seil", 0, boden - k.seilOben(), k.kopfVorn() + 4));
        Gruppe hk = gruppe(w, "hk", 0, boden - k.hakenOben(), k.kopfVorn() + 4);
        g.put("hk", hk);
        // Every load pivots exactly at the hook, so it moves along with the hook.
        for (int i = 1; i < LASTEN.length; i++) {
            g.put(LASTEN[i], gruppe(hk, LASTEN[i], hk.p()[0], hk.p()[1], hk.p()[2]));
        }

        for (AutoscooterKulisse.Quader q : quader) {
            // Zuerst die Lasten nach ihrer Vorsilbe zuordnen.
            Gruppe z = w;
            String n = q.name();
            // The empty entry at index 0 is skipped, because every name would start with "_" only
            // by accident and it stands for no load.
            for (String last : LASTEN) {
                if (!last.isEmpty() && n.startsWith(last + "_")) {
                    z = g.get(last);
                }
            }
            // The prefixes are checked in a fixed order, and anything left unmatched stays on the
            // root. The telescope test takes a name like "t3_x" only if "t3" is a built group, so
            // a name like "tv_x" falls through.
            if (z == w) {
                if (n.startsWith("st_l_")) {
                    z = g.get("st_l");
                } else if (n.startsWith("st_r_")) {
                    z = g.get("st_r");
                } else if (n.equals("seil")) {
                    z = g.get("seil");
                } else if (n.startsWith("hk_")) {
                    z = hk;
                } else if (n.length() > 3 && n.charAt(0) == 't' && n.charAt(2) == '_'
                        && g.containsKey(n.substring(0, 2))) {
                    z = g.get(n.substring(0, 2));
                } else if (n.startsWith("al_")) {
                    z = al;
                } else if (n.startsWith("ow_")) {
                    z = ow;
                }
            }
            // Cuboids are stored relative to their group's pivot, so they keep their absolute
            // place at rest.
            float[] p = z.p();
            z.teil().addOrReplaceChild(n, CubeListBuilder.create()
                    .texOffs(q.u(), q.v())
                    .addBox(q.x() - p[0], q.y() - p[1], q.z() - p[2], q.w(), q.h(), q.d()), PartPose.ZERO);
        }
    }

    /**
     * Der Punkt zaehlt die Hoehe vom Boden aus nach oben.
     */
    private static Gruppe gruppe(Gruppe eltern, String name, float[] punkt) {
        // The point gives its height above the ground, so a height of 6 becomes model y 18.
        return gruppe(eltern, name, punkt[0], 24f - punkt[1], punkt[2]);
    }

    /**
     * Baut die Gelenkkette des Baggers: Oberwagen, Ausleger, Stiel und Loeffel.
     * Jeder Quader kommt nach der Vorsilbe seines Namens in die passende Gruppe.
     */
    private static void baggerTeile(PartDefinition wurzel, List<AutoscooterKulisse.Quader> quader,
                                    FahrzeugModelle.Bagger b) {
        Gruppe w = new Gruppe(wurzel, new float[]{0, 0, 0});
        Gruppe ow = gruppe(w, "bg_ow", b.oberwagen());
        Gruppe bm = gruppe(ow, "bg_bm", b.ausleger());
        Gruppe sl = gruppe(bm, "bg_sl", b.stiel());
        Gruppe lf = gruppe(sl, "bg_lf", b.loeffel());
        for (AutoscooterKulisse.Quader q : quader) {
            String n = q.name();
            // The prefixes are tried from the bucket down to the upper carriage, and a name
            // matching none of them stays on the root.
            Gruppe z = n.startsWith("lf_") ? lf : n.startsWith("sl_") ? sl
                    : n.startsWith("bm_") ? bm : n.startsWith("ow_") ? ow : w;
            float[] p = z.p();
            z.teil().addOrReplaceChild(n, CubeListBuilder.create().texOffs(q.u(), q.v())
                    .addBox(q.x() - p[0], q.y() - p[1], q.z() - p[2], q.w(), q.h(), q.d()), PartPose.ZERO);
        }
    }

    /**
     * Die Bandagen bekommen je eine Gruppe um ihre Mitte, damit sie sich drehen
     * koennen.
     */
    private static void walzenTeile(PartDefinition wurzel, List<AutoscooterKulisse.Quader> quader) {
        // The first pass finds the two drum pivots. The second pass then assigns the cuboids, so a
        // drum part may come before its bandage in the list.
        Gruppe w = new Gruppe(wurzel, new float[]{0, 0, 0});
        Gruppe v = null;
        Gruppe h = null;
        for (AutoscooterKulisse.Quader q : quader) {
            if (q.name().equals("tv_bandage")) {
                v = gruppe(w, "wz_v", 0, q.y() + q.h() / 2f, q.z() + q.d() / 2f);
            } else if (q.name().equals("th_bandage")) {
                h = gruppe(w, "wz_h", 0, q.y() + q.h() / 2f, q.z() + q.d() / 2f);
            }
        }
        // If a bandage cuboid is missing, its "tv_" or "th_" parts fall back to the root and do
        // not turn.
        for (AutoscooterKulisse.Quader q : quader) {
            String n = q.name();
            Gruppe z = n.startsWith("tv_") && v != null ? v
                    : n.startsWith("th_") && h != null ? h : w;
            float[] p = z.p();
            z.teil().addOrReplaceChild(n, CubeListBuilder.create().texOffs(q.u(), q.v())
                    .addBox(q.x() - p[0], q.y() - p[1], q.z() - p[2], q.w(), q.h(), q.d()), PartPose.ZERO);
        }
    }

    @Override
    public void setupAnim(FahrzeugRenderState state) {
        super.setupAnim(state);
        if (bandageVorn != null) {
            // With radWeg 0.5 blocks, which is 8 pixels, a drum of radius 11 turns by about 0.73
            // radians, and a wheel of radius 8 turns by 1 radian.
            bandageVorn.xRot = state.radWeg * 16f / BANDAGE_HALBMESSER;
        }
        if (bandageHinten != null) {
            bandageHinten.xRot = state.radWeg * 16f / BANDAGE_HALBMESSER;
        }
        for (int i = 0; i < raeder.size(); i++) {
            raeder.get(i).xRot = state.radWeg * 16f / RAD_HALBMESSER;
        }

        if (bagger != null) {
            // When the state carries no stance, the driving stance is used.
            Baggerarbeit.Stellung s = state.bagger != null ? state.bagger : Baggerarbeit.FAHRT;
            bagger.oberwagen().yRot = s.drehung();
            bagger.ausleger().xRot = s.ausleger();
            bagger.stiel().xRot = s.stiel();
            bagger.loeffel().xRot = s.loeffel();
        }

        if (kran == null) {
            return;
        }
        // With no crane stance, the crane stays unturned, untilted, retracted and without a load,
        // and the rope keeps scale 1.
        Kranarbeit.Stellung s = state.kran;
        FahrzeugModelle.Kran k = FahrzeugModelle.daten().kran();
        float dreh = s == null ? 0 : s.drehung();
        float neig = s == null ? 0 : s.neigung();
        float aus = s == null ? 0 : s.auszug();
        float seil = s == null ? 1 : s.seil();

        kran.oberwagen().yRot = dreh;
        // Die Teleskope haengen unter dem Ausleger, eine einzige Neigung treibt
        // den ganzen Ausleger.
        kran.ausleger().xRot = neig;
        // The extension is split evenly across the stages, and each offset adds to its parent's.
        // With aus 8 and four stages, each stage moves by 2, so the outermost stage ends up 8 out.
        for (ModelPart t : kran.teleskope()) {
            t.z -= aus / kran.teleskope().length;
        }

        // The outriggers spread 36 pixels at full extension and move to opposite sides. At 0.5
        // each one moves 18 pixels.
        float st = s == null ? 0 : s.stuetzen() * 36f;
        kran.stuetzenL().x -= st;
        kran.stuetzenR().x += st;

        // Die Spitze des Auslegers, an der Seil und Haken haengen.
        float lp = k.fussZ() - k.kopfVorn() - 4f + aus;
        // lp is the boom length from its foot to the tip, plus the extension. The tip is tilted
        // first and then rotated about the turret axis at z turmZ. With no turn, no tilt and no
        // extension, z works out to kopfVorn+4, the rope's pivot in the layer.
        float cosN = (float) Math.cos(neig);
        float x = (k.fussZ() - k.turmZ() - lp * cosN) * (float) Math.sin(dreh);
        float y = 24f - k.fussHoehe() + lp * (float) Math.sin(neig);
        float z = k.turmZ() + (k.fussZ() - k.turmZ() - lp * cosN) * (float) Math.cos(dreh);

        // The rope hangs from the tip and is stretched by the rope factor, so a factor of 2
        // doubles it.
        ModelPart sp = kran.seil();
        sp.x = x;
        sp.y = y;
        sp.z = z;
        sp.yScale = seil;
        ModelPart hk = kran.haken();
        hk.x = x;
        // The hook hangs seil*16 pixels below the tip, so with seil 2 it sits 32 pixels lower.
        hk.y = y + seil * 16f;
        hk.z = z;
        // Der Haken dreht mit dem Oberwagen.
        hk.yRot = dreh;

        // Only the load whose index equals last is shown, so last 0 hides every load.
        int last = s == null ? 0 : s.last();
        for (int i = 1; i < kran.lasten().length; i++) {
            kran.lasten()[i].visible = i == last;
        }
    }
}
