package io.github.galvoto.schuetzenfest.client.getraenk;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzKomponenten;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.GetraenkItem;
import io.github.galvoto.schuetzenfest.festplatz.SchluckRegeln;
import io.github.galvoto.schuetzenfest.festplatz.glas.GlasProfil;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Zeichnet das Trinkglas einer Sorte als Drei-D-Glas mit Inhalt, dessen Oberflaeche schwappt.
 * <p>
 * Der {@link Unbaked}-Baustein liest Glasform, Farben und Etikett aus dem Modell und backt
 * daraus diesen {@link SpecialModelRenderer}, angemeldet unter {@link #TYP}.
 */
public final class GlasRenderer implements SpecialModelRenderer<GlasRenderer.Zustand> {

    /** Die ID, unter der dieser Baustein angemeldet wird. */
    public static final Identifier TYP = Schuetzenfest.id("getraenk_glas");

    /** Die weisse Textur, mit der Glas und Inhalt gezeichnet werden. */
    private static final Identifier WEISS =
            Schuetzenfest.id("textures/entity/getraenk/weiss.png");
    private static final RenderType DURCHSCHEINEND = RenderTypes.entityTranslucent(WEISS);

    /** Rueckfall, wenn die Sorte keine oder kaputte Farben mitbringt. */
    private static final int[] BIER = {0xC98A16, 0xE7A92A, 0xF6CF5A};

    private final Getraenk sorte;
    private final GlasGeometrie geometrie;
    /** Der Aufkleber; entfaellt ohne Etikett oder wenn die Geometrie keinen Aufkleber hat. */
    private final @Nullable RenderType aufkleber;
    /** Die drei Farben, die an die Geometrie gehen. */
    private final int[] farben;

    /** Fuellstand, Richtung der Oberflaeche und Welle eines Glases. */
    public record Zustand(int rest, int voll, Vector3f oben, float welle) {}

    GlasRenderer(Getraenk sorte, GlasGeometrie geometrie,
                 @Nullable Identifier aufkleber, int[] farben) {
        this.sorte = sorte;
        this.geometrie = geometrie;
        // The sticker is drawn only when an etikett is given and the geometry has a sticker area.
        this.aufkleber = aufkleber != null && geometrie.hatAufkleber()
                ? RenderTypes.entityCutout(aufkleber) : null;
        // The array is kept as given, not copied.
        this.farben = farben;
    }

    @Override
    public @Nullable Zustand extractArgument(ItemStack stack) {
        // The item's own sort decides the full amount; the baked sort counts only for stacks of
        // another item.
        int voll = stack.getItem() instanceof GetraenkItem g ? g.sorte().schlucke() : sorte.schlucke();
        int rest = SchluckRegeln.rest(stack.get(FestplatzKomponenten.SCHLUCKE), voll);
        // Glaeser fremder Traeger schwappen mit ihrer eigenen Feder.
        Glas3dEigenschaft.Traeger mir = Glas3dEigenschaft.traegerNehmen();
        // Without a carrier, or for the own one, the shared spring of the player's view is used.
        if (mir != null && mir.art() != Glas3dEigenschaft.Art.ICH) {
            FremdSchwappen.Stand s = FremdSchwappen.aktualisieren(mir.entity(), mir.art());
            return new Zustand(rest, voll, s.oben(), s.welle());
        }
        // Sonst gilt die Feder des eigenen Blicks.
        GlasSchwappen.aktualisieren();
        return new Zustand(rest, voll, GlasSchwappen.oberflaecheImBlick(new Vector3f()),
                GlasSchwappen.welle());
    }

    @Override
    public void submit(@Nullable Zustand zustand, PoseStack poseStack, SubmitNodeCollector collector,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // Ohne Zustand zeigt sich das Glas voll und ruhig.
        Zustand z = zustand != null ? zustand
                : new Zustand(sorte.schlucke(), sorte.schlucke(), new Vector3f(0f, 1f, 0f), 0f);

        // Die Richtung der Oberflaeche aus dem Blick in den Raum des Gegenstands umrechnen.
        PoseStack.Pose lage = poseStack.last();
        Vector3f oben = new Vector3f(z.oben());
        // For a pure rotation the transpose of the normal matrix is its inverse, so this takes a
        // view-space direction back into item space; any scaling in the pose changes the length,
        // which the normalize below removes.
        new Matrix3f(lage.normal()).transpose().transform(oben); // Blick → Gegenstandsraum
        // A zero vector would turn into NaN when normalized, so a near-zero result falls back to
        // straight up.
        if (oben.lengthSquared() < 1e-8f) oben.set(0f, 1f, 0f);
        oben.normalize();
        // The view origin is the camera, so the inverse pose carries that origin into item space;
        // the geometry needs it there.
        Vector3f kamera = new Matrix4f(lage.pose()).invert()
                .transformPosition(new Vector3f()); // Kamera in diesem Raster
        GlasGeometrie.Lage stand = new GlasGeometrie.Lage(oben, z.welle(),
                z.rest(), z.voll(), kamera, farben);

        RenderType kleber = aufkleber;
        // The sticker goes in with a cutout type, separately from the translucent pass for wall
        // and contents.
        if (kleber != null) {
            collector.submitCustomGeometry(poseStack, kleber,
                    (pose, vc) -> geometrie.aufkleber(pose, vc, lightCoords, overlayCoords));
        }
        // Wand und Inhalt in einem Durchgang.
        collector.submitCustomGeometry(poseStack, DURCHSCHEINEND,
                (pose, vc) -> geometrie.glasUndInhalt(pose, vc, stand, lightCoords, overlayCoords));
    }

    /** Die acht Ecken des Umrisses. */
    public void getExtents(Consumer<Vector3fc> output) {
        // Bit 0, 1 and 2 of i choose minimum or maximum for x, y and z from the layout {minX,
        // minY, minZ, maxX, maxY, maxZ}. Example: i = 5 (binary 101) gives (k[3], k[1], k[5]).
        float[] k = geometrie.umriss();
        for (int i = 0; i < 8; i++) {
            output.accept(new Vector3f(
                    k[(i & 1) == 0 ? 0 : 3], k[(i & 2) == 0 ? 1 : 4], k[(i & 4) == 0 ? 2 : 5]));
        }
    }

    /** Liest genau drei Hexfarben; fehlen sie oder sind sie kaputt, gilt {@link #BIER}. */
    static int[] farben(List<String> hex) {
        // Two or four colours also fall back. A clone is returned so that callers cannot change
        // the shared fallback.
        if (hex.size() != 3) return BIER.clone();
        int[] aus = new int[3];
        for (int i = 0; i < 3; i++) {
            try {
                // The mask keeps 24 colour bits. Example: "1FFFFFF" becomes 0xFFFFFF and "-1"
                // becomes 0xFFFFFF. "FFFFFFFF" exceeds int and throws.
                aus[i] = Integer.parseInt(hex.get(i), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                // One bad entry discards all three colours, not just that one.
                return BIER.clone();
            }
        }
        return aus;
    }

    /** Die Vorlage aus dem Modell, aus der beim Backen der Renderer entsteht. */
    public record Unbaked(String sorte, List<List<Float>> profil, List<List<Float>> fuss,
                          float inhaltUnten, float wand, List<Float> pegel, List<Float> schaum,
                          List<String> farbenHex, Optional<Identifier> etikett,
                          Optional<List<Integer>> bereich, int eis) implements SpecialModelRenderer.Unbaked<Zustand> {

        private static final Codec<List<List<Float>>> PUNKTE = Codec.FLOAT.listOf().listOf();
        /**
         * Every field is optional, so an empty model object yields the "pils" sort with the tulip
         * form and the fallback colours.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("sorte", "pils").forGetter(Unbaked::sorte),
                PUNKTE.optionalFieldOf("profil", List.of()).forGetter(Unbaked::profil),
                PUNKTE.optionalFieldOf("fuss", List.of()).forGetter(Unbaked::fuss),
                Codec.FLOAT.optionalFieldOf("inhalt_unten", 0f).forGetter(Unbaked::inhaltUnten),
                Codec.FLOAT.optionalFieldOf("wand", 0f).forGetter(Unbaked::wand),
                Codec.FLOAT.listOf().optionalFieldOf("pegel", List.of()).forGetter(Unbaked::pegel),
                Codec.FLOAT.listOf().optionalFieldOf("schaum", List.of()).forGetter(Unbaked::schaum),
                Codec.STRING.listOf().optionalFieldOf("farben", List.of()).forGetter(Unbaked::farbenHex),
                Identifier.CODEC.optionalFieldOf("etikett").forGetter(Unbaked::etikett),
                Codec.INT.listOf().optionalFieldOf("bereich").forGetter(Unbaked::bereich),
                Codec.INT.optionalFieldOf("eis", 0).forGetter(Unbaked::eis)
        ).apply(i, Unbaked::new));

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public GlasRenderer bake(SpecialModelRenderer.BakingContext context) {
            Getraenk g = Getraenk.vonId(sorte);
            // Eine kaputte Glasform faellt auf die Tulpe zurueck.
            GlasProfil form;
            try {
                // Ohne Profil gilt die Tulpe.
                form = profil.isEmpty() ? GlasProfil.tulpe()
                        : new GlasProfil(profil, fuss, inhaltUnten, wand, pegel, schaum);
            } catch (IllegalArgumentException e) {
                Schuetzenfest.LOGGER.warn("3D-Glas {}: Glasform unbrauchbar ({}), es gilt die Tulpe",
                        sorte, e.getMessage());
                form = GlasProfil.tulpe();
            }
            // Only a list of exactly four ints counts; any other length falls back to the default
            // area.
            GlasGeometrie.Bereich b = bereich.filter(l -> l.size() == 4)
                    .map(l -> new GlasGeometrie.Bereich(l.get(0), l.get(1), l.get(2), l.get(3)))
                    .orElse(GlasGeometrie.Bereich.KOEPI_WAPPEN);
            // Der Bereich zaehlt nur, wenn ein Etikett da ist.
            return new GlasRenderer(g,
                    new GlasGeometrie(form, etikett.isPresent() ? b : null, eis),
                    etikett.orElse(null), GlasRenderer.farben(farbenHex));
        }
    }
}
