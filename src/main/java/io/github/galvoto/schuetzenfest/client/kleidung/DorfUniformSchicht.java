/*
 * Dresses villagers and iron golems in a render layer, using only data that was first copied onto
 * the render state. uebertragen runs for each entity and fills the data keys: golem posts,
 * company, outfit, photographer, hall host, dress, woman flag, colour choice, uniform, band and
 * club colours. submit then reads those keys and takes the first case that matches in a fixed
 * priority. It draws one or more tinted passes of the parent model, or of a hoop-skirt model built
 * on first use, each at its own order value so the passes stack. Palettes are indexed by bits of a
 * value taken from the UUID, so each villager keeps the same colours from frame to frame.
 */
package io.github.galvoto.schuetzenfest.client.kleidung;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.Hallenwirte;
import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.festbesuch.FashionWilli;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festbesuch.FotografEugen;
import io.github.galvoto.schuetzenfest.festbesuch.Gast;
import io.github.galvoto.schuetzenfest.festplatz.Ordner;
import io.github.galvoto.schuetzenfest.festplatz.Tuersteher;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.kleidung.DorfKleidung;
import io.github.galvoto.schuetzenfest.kleidung.DorfUniform;
import io.github.galvoto.schuetzenfest.kleidung.FrauenKleidung;

import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Bekleidung der Dorfbewohner und Eisengolems:
 * <ul>
 *   <li><b>Eisengolems</b> – Tuersteher-Anzug oder Ordner-Weste.</li>
 *   <li><b>Fremdfirma</b> – Arbeitskleidung pro Firma.</li>
 *   <li><b>Fotograf Eugen</b> – eigene Textur statt Uniform.</li>
 *   <li><b>Hallenwirte</b> – pro Wirt eine eigene Textur.</li>
 *   <li><b>Fashion Willi</b> – Textur seines Outfits.</li>
 *   <li><b>Frauen</b> – eingefaerbtes Kleid mit Reifrock und Haaren, sonst eingefaerbte Haare.</li>
 *   <li><b>Normalbetrieb</b> – Uniform in den Vereinsfarben, mit Musiker-Krawatte,
 *       Spielmanns-Schwalbennestern, Praesidenten-Textur und Jungschuetzen-Band.</li>
 * </ul>
 */
public class DorfUniformSchicht<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    /**
     * Set to KEINE by uebertragen whenever a special role applies, which makes submit skip the
     * uniform.
     */
    public static final RenderStateDataKey<DorfUniform> UNIFORM =
            RenderStateDataKey.create(() -> "schuetzenfest:dorf_uniform");
    /**
     * Club colours for the guest's home or the villager's block position; submit falls back to
     * VereinsfarbenAnzeige.aktuell() when this is absent.
     */
    public static final RenderStateDataKey<Vereinsfarben> FARBEN =
            RenderStateDataKey.create(() -> "schuetzenfest:dorf_farben");

    /** Fashion Willis Outfit (leer, wenn keins); ersetzt die Uniform. */
    public static final RenderStateDataKey<Optional<FashionWilli.Outfit>> WILLI =
            RenderStateDataKey.create(() -> "schuetzenfest:fashion_willi");

    /**
     * Uniform textures under textures/entity/villager/uniform/, drawn only in the last branch of
     * submit.
     */
    static final Identifier JACKE = textur("jacke");
    static final Identifier GRUNDLAGE = textur("grundlage");
    static final Identifier SCHWALBENNESTER = textur("schwalbennester");
    static final Identifier PRAESIDENT = textur("praesident");
    static final Identifier KRAWATTE = textur("krawatte");
    /**
     * Plain RGB without alpha; ARGB.opaque adds full alpha before it is used as a tint.
     */
    static final int MUSIKER_JACKE = 0xA9ADB2;

    /**
     * True only with no special role and with Generation.BAND attached; the band is then drawn
     * topmost at ORDNUNG + 3.
     */
    public static final RenderStateDataKey<Boolean> JUNGSCHUETZE =
            RenderStateDataKey.create(() -> "schuetzenfest:jungschuetze");
    static final Identifier JUNGSCHUETZEN_BAND = textur("jungschuetzen_band");

    /** Name der Fremdfirma, leer wenn keine. */
    public static final RenderStateDataKey<String> FIRMA =
            RenderStateDataKey.create(() -> "schuetzenfest:fremdfirma");

    /** Textur der Fremdfirmen-Arbeitskleidung fuer {@code firma}. */
    static Identifier firmaTextur(String firma) {
        // Lowercasing with Locale.ROOT keeps the path independent of the default locale; the rest
        // of the name goes into the path unchanged, so it must only hold characters allowed in a
        // resource path.
        return Schuetzenfest.id("textures/entity/villager/fremdfirma/"
                + firma.toLowerCase(Locale.ROOT) + ".png");
    }

    /** Ob der Dorfbewohner Fotograf Eugen ist. */
    public static final RenderStateDataKey<Boolean> EUGEN =
            RenderStateDataKey.create(() -> "schuetzenfest:fotograf_eugen");
    /**
     * One fixed texture, drawn in place of all other clothing.
     */
    static final Identifier EUGEN_TEXTUR = Schuetzenfest.id("textures/entity/villager/fotograf_eugen.png");

    /** Hallenwirt (Wirtsname, leer wenn keiner). */
    public static final RenderStateDataKey<String> WIRT =
            RenderStateDataKey.create(() -> "schuetzenfest:hallenwirt");

    /** Textur des Fashion-Willi-Outfits {@code outfit}. */
    static Identifier williTextur(FashionWilli.Outfit outfit) {
        // The outfit's serialized name is the file name, so each outfit needs its own PNG.
        return Schuetzenfest.id("textures/entity/villager/fashion_willi/" + outfit.getSerializedName() + ".png");
    }

    /** Kleid der Frau (leer, wenn keins). */
    public static final RenderStateDataKey<Optional<FrauenKleidung.Kleid>> KLEID =
            RenderStateDataKey.create(() -> "schuetzenfest:frauen_kleid");
    /** {@code true} fuer erwachsene Frauen ohne Sonderrolle; sie bekommen eingefaerbte Haare. */
    public static final RenderStateDataKey<Boolean> FRAU =
            RenderStateDataKey.create(() -> "schuetzenfest:frau");
    /** Nichtnegativer Farbwahl-Wert aus der UUID; bestimmt Kleid- und Haarfarben. */
    public static final RenderStateDataKey<Integer> FARBWAHL =
            RenderStateDataKey.create(() -> "schuetzenfest:farbwahl");

    /** Textur einer Kleidschicht. */
    static Identifier kleidTextur(String name) {
        // Builds a new Identifier on each call, and kleidZeichnen calls it for every frame it
        // draws.
        return Schuetzenfest.id("textures/entity/villager/kleid/" + name + ".png");
    }

    /** Haartextur, wird mit der Haarfarbe der einzelnen Frau eingefaerbt. */
    static final Identifier HAARE = kleidTextur("haare");

    // Farbpaletten – Auswahl ueber Bits des Farbwahl-Werts
    static final int[] DIRNDL_FARBEN = {0x2E6B3A, 0x7A1F2B, 0x1F3A6B, 0xC0607A, 0x2A7A7A, 0xB8902A};
    /**
     * Apron colours (five) are picked with a shift of 4, so they come from higher bits than the
     * dress fabric.
     */
    static final int[] SCHUERZEN_FARBEN = {0xEAE4D4, 0xA8C8E8, 0xE8B0C0, 0xB8D8A8, 0xC8B8E0};
    /**
     * Seven festkleid colours taken from the low bits; the same wahl can land on a different index
     * than it would in the six-entry dirndl palette.
     */
    static final int[] FESTKLEID_FARBEN = {0xB02030, 0x2848A8, 0x1A7A4A, 0x6A3A9A, 0xD0A840, 0xE070A0, 0x1C2448};
    // Haarfarben: blond bis schwarz, rot und grau
    static final int[] HAAR_FARBEN = {0xE0C080, 0x9A6A3A, 0x4A2E1A, 0x2A2422, 0xB0502A, 0xB4B4B4};

    /**
     * Shifts the choice value right, reduces it modulo the palette length and adds full alpha.
     * Example wahl = 1000: shift 0 gives 1000 mod 6 = 4 (dirndl), shift 4 gives 62 mod 5 = 2
     * (apron), shift 9 gives 1 mod 6 = 1 (hair). floorMod keeps the index non-negative even for an
     * unshifted negative value.
     */
    private static int waehle(int[] farben, int wahl, int verschiebung) {
        return ARGB.opaque(farben[Math.floorMod(wahl >>> verschiebung, farben.length)]);
    }

    /**
     * Resolves a name to its uniform texture path.
     */
    private static Identifier textur(String name) {
        return Schuetzenfest.id("textures/entity/villager/uniform/" + name + ".png");
    }

    /**
     * One instance per renderer; the lazily built reifrock model belongs to this instance.
     */
    public DorfUniformSchicht(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    /**
     * Set only for iron golems, and false while the golem is invisible; checked first in submit.
     */
    public static final RenderStateDataKey<Boolean> TUERSTEHER =
            RenderStateDataKey.create(() -> "schuetzenfest:tuersteher");
    /**
     * Golem textures, drawn untinted.
     */
    static final Identifier ANZUG = Schuetzenfest.id("textures/entity/iron_golem/tuersteher_anzug.png");
    /**
     * Checked second, so a golem that has both attachments shows only the suit.
     */
    public static final RenderStateDataKey<Boolean> ORDNER =
            RenderStateDataKey.create(() -> "schuetzenfest:ordner");
    static final Identifier WESTE = Schuetzenfest.id("textures/entity/iron_golem/ordner_weste.png");

    /** Reifrock-Modell, beim ersten Gebrauch erzeugt. */
    private ReifrockModell reifrock;

    // Grund-Ordnung der Schichten
    static final int ORDNUNG = 10;

    /**
     * Must run for an entity before submit reads its state. Iron golems get only the two golem
     * flags and leave at once; non-villagers get nothing, so every key stays unset and submit
     * draws nothing for them.
     */
    public static void uebertragen(LivingEntity entity, LivingEntityRenderState state) {
        if (entity.getType() == EntityTypes.IRON_GOLEM) {
            // An invisible golem gets false for both flags and is not dressed.
            state.setData(TUERSTEHER, !entity.isInvisible() && entity.hasAttached(Tuersteher.POSTEN));
            state.setData(ORDNER, !entity.isInvisible() && entity.hasAttached(Ordner.EINSATZ));
            return;
        }
        if (!(entity instanceof Villager villager)) {
            return;
        }
        // While invisible, the company counts as absent, and the same holds for the next three
        // roles.
        String firma = villager.isInvisible() ? null : villager.getAttached(Fuhrpark.FIRMA);
        state.setData(FIRMA, firma == null ? "" : firma);
        FashionWilli.Outfit willi = villager.isInvisible() ? null : villager.getAttached(FashionWilli.WILLI);
        state.setData(WILLI, Optional.ofNullable(willi));
        boolean eugen = !villager.isInvisible() && FotografEugen.ist(villager);
        state.setData(EUGEN, eugen);
        String wirt = villager.isInvisible() ? null : villager.getAttached(Hallenwirte.WIRT);
        state.setData(WIRT, wirt == null ? "" : wirt);
        // jede Sonderrolle verdraengt Kleid, Frauenhaare und Uniform
        boolean sonderrolle = villager.isInvisible() || willi != null || eugen || firma != null || wirt != null;
        // Invisibility counts as a special role, so an invisible villager gets KEINE, no dress, no
        // hair and no band, and submit draws nothing for it.
        DorfUniform uniform = sonderrolle ? DorfUniform.KEINE : DorfKleidung.uniform(villager);
        FrauenKleidung.Kleid kleid = sonderrolle ? null
                : villager.getAttached(FrauenKleidung.KLEID);
        state.setData(KLEID, Optional.ofNullable(kleid));
        // Tinted hair goes only to adults who pass FrauenKleidung.frau and have no special role.
        state.setData(FRAU, !sonderrolle && !villager.isBaby()
                && FrauenKleidung.frau(villager));
        // nichtnegativer Wert aus der UUID
        state.setData(FARBWAHL, villager.getUUID().hashCode() & 0x7fffffff);
        // Stored after the role checks, so it holds KEINE whenever any role or invisibility
        // applies.
        state.setData(UNIFORM, uniform);
        // The band needs both: no special role and Generation.BAND attached.
        state.setData(JUNGSCHUETZE, !sonderrolle && villager.hasAttached(Generation.BAND));
        // Vereinsfarben der Heimat des Gasts, sonst des aktuellen Standorts
        Gast gast = villager.getAttached(Festbesuch.GAST);
        // Set even for invisible villagers and those with special roles, although only the uniform
        // branch reads it.
        state.setData(FARBEN,
                VereinsfarbenAnzeige.bei(gast != null ? gast.heimat() : villager.blockPosition()));
    }

    /**
     * Checks the keys in a fixed priority: suit, vest, company, photographer, host, outfit, dress,
     * then hair and uniform. Each of the first seven draws and returns at once. Unset keys come
     * back as null and fall through every check.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int light,
                       S state, float yRot, float xRot) {
        // Boolean.TRUE.equals also treats a missing value as false.
        if (Boolean.TRUE.equals(state.getData(TUERSTEHER))) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light, ANZUG, -1, ORDNUNG);
            return;
        }
        if (Boolean.TRUE.equals(state.getData(ORDNER))) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light, WESTE, -1, ORDNUNG);
            return;
        }
        String firma = state.getData(FIRMA);
        if (firma != null && !firma.isEmpty()) {
            // A tint of -1 has every bit set (opaque white), so the texture's own colours show
            // unchanged.
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light, firmaTextur(firma), -1, ORDNUNG);
            return;
        }
        if (Boolean.TRUE.equals(state.getData(EUGEN))) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light, EUGEN_TEXTUR, -1, ORDNUNG);
            return;
        }
        String wirt = state.getData(WIRT);
        // The host name goes into the path as it is, unlike the company name, which is lowercased.
        if (wirt != null && !wirt.isEmpty()) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light,
                    Schuetzenfest.id("textures/entity/villager/wirt_" + wirt + ".png"), -1, ORDNUNG);
            return;
        }
        Optional<FashionWilli.Outfit> wo = state.getData(WILLI);
        // wo is null when the key was never set for this state.
        FashionWilli.Outfit willi = wo == null ? null : wo.orElse(null);
        if (willi != null) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light, williTextur(willi), -1, ORDNUNG);
            return;
        }
        Optional<FrauenKleidung.Kleid> ko = state.getData(KLEID);
        FrauenKleidung.Kleid kleid = ko == null ? null : ko.orElse(null);
        // Falls back to 0 when unset. The stored value is the UUID hash with its sign bit cleared
        // (& 0x7fffffff); for example, hash -1 becomes 2147483647.
        int wahl = state.getData(FARBWAHL) == null ? 0 : state.getData(FARBWAHL);
        // Ein Kleid ersetzt die Uniform
        if (kleid != null) {
            // The dress path returns here; kleidZeichnen draws its own hair, so the hair below is
            // not drawn twice.
            kleidZeichnen(state, poseStack, nodeCollector, light, kleid, wahl);
            return;
        }
        // Hair sits at ORDNUNG - 1, below the uniform base. It is drawn before the uniform check,
        // so it also appears when the uniform is KEINE.
        if (Boolean.TRUE.equals(state.getData(FRAU))) {
            zeichnen(getParentModel(), state, poseStack, nodeCollector, light,
                    HAARE, waehle(HAAR_FARBEN, wahl, 9), ORDNUNG - 1);
        }
        DorfUniform uniform = state.getData(UNIFORM);
        // From here on, a uniform is worn; a missing or KEINE uniform ends the layer.
        if (uniform == null || uniform == DorfUniform.KEINE) {
            return;
        }
        Vereinsfarben farben = state.getData(FARBEN);
        // Fallback to the current club colours if the state holds none.
        if (farben == null) {
            farben = VereinsfarbenAnzeige.aktuell();
        }

        // Ordnungen: Grundlage 10, Jacke 11, Krawatte/Schwalbennester/Praesident 12, Band 13
        M modell = getParentModel();
        // Untinted base at ORDNUNG, below the jacket.
        zeichnen(modell, state, poseStack, nodeCollector, light, GRUNDLAGE, -1, ORDNUNG);
        // Musiker tragen eine feste Jackenfarbe statt der Vereins-Hauptfarbe
        boolean musiker = uniform == DorfUniform.MUSIKER;
        // The jacket is tinted with the club main colour, except for musicians, who get the fixed
        // colour.
        zeichnen(modell, state, poseStack, nodeCollector, light, JACKE,
                musiker ? ARGB.opaque(MUSIKER_JACKE) : ARGB.opaque(farben.hauptfarbe()), ORDNUNG + 1);
        if (musiker) {
            // Only musicians: tie in the club main colour above the jacket.
            zeichnen(modell, state, poseStack, nodeCollector, light, KRAWATTE, ARGB.opaque(farben.hauptfarbe()), ORDNUNG + 2);
        }
        // Swallow's nests (second colour) and president texture (untinted) exclude each other and
        // share ORDNUNG + 2 with the tie.
        if (uniform == DorfUniform.SPIELMANN) {
            zeichnen(modell, state, poseStack, nodeCollector, light,
                    SCHWALBENNESTER, ARGB.opaque(farben.zweitfarbe()), ORDNUNG + 2);
        } else if (uniform == DorfUniform.PRAESIDENT) {
            zeichnen(modell, state, poseStack, nodeCollector, light, PRAESIDENT, -1, ORDNUNG + 2);
        }
        // The band is drawn last at ORDNUNG + 3, above every other uniform pass.
        if (Boolean.TRUE.equals(state.getData(JUNGSCHUETZE))) {
            zeichnen(modell, state, poseStack, nodeCollector, light, JUNGSCHUETZEN_BAND, -1, ORDNUNG + 3);
        }
    }

    /** Zeichnet das Kleid: Stoff, feste Teile, Haare und Reifrock. */
    private void kleidZeichnen(S state, PoseStack poseStack, SubmitNodeCollector nodeCollector, int light,
                               FrauenKleidung.Kleid kleid, int wahl) {
        // Draws the dress on the parent model at ORDNUNG to ORDNUNG + 2 and the hair at ORDNUNG +
        // 3, then the hoop-skirt model at ORDNUNG + 4 and above, so the skirt covers everything
        // before it. Fabric and skirt use the same palette and shift, so they always match.
        M modell = getParentModel();
        // A dirndl gets three passes: tinted fabric, untinted fixed parts and a tinted apron.
        if (kleid == FrauenKleidung.Kleid.DIRNDL) {
            zeichnen(modell, state, poseStack, nodeCollector, light,
                    kleidTextur("dirndl_stoff"), waehle(DIRNDL_FARBEN, wahl, 0), ORDNUNG);
            zeichnen(modell, state, poseStack, nodeCollector, light, kleidTextur("dirndl_fest"), -1, ORDNUNG + 1);
            zeichnen(modell, state, poseStack, nodeCollector, light,
                    kleidTextur("dirndl_schuerze"), waehle(SCHUERZEN_FARBEN, wahl, 4), ORDNUNG + 2);
        } else {
            zeichnen(modell, state, poseStack, nodeCollector, light,
                    kleidTextur("festkleid_stoff"), waehle(FESTKLEID_FARBEN, wahl, 0), ORDNUNG);
            zeichnen(modell, state, poseStack, nodeCollector, light, kleidTextur("festkleid_fest"), -1, ORDNUNG + 1);
        }
        // Hair is drawn above the dress layers, with the same pick as in submit (shift 9).
        zeichnen(modell, state, poseStack, nodeCollector, light,
                HAARE, waehle(HAAR_FARBEN, wahl, 9), ORDNUNG + 3);
        // Reifrock in denselben Farben wie das Kleid
        if (kleid == FrauenKleidung.Kleid.DIRNDL) {
            // Three skirt passes that repeat the dirndl fabric, fixed parts and apron colours.
            rock(state, poseStack, nodeCollector, light, kleidTextur("reifrock_dirndl"), waehle(DIRNDL_FARBEN, wahl, 0), ORDNUNG + 4);
            rock(state, poseStack, nodeCollector, light, kleidTextur("reifrock_dirndl_fest"), -1, ORDNUNG + 5);
            rock(state, poseStack, nodeCollector, light, kleidTextur("reifrock_dirndl_schuerze"), waehle(SCHUERZEN_FARBEN, wahl, 4), ORDNUNG + 6);
        } else {
            // Two festkleid skirt passes: tinted fabric and untinted fixed parts.
            rock(state, poseStack, nodeCollector, light, kleidTextur("reifrock_festkleid"), waehle(FESTKLEID_FARBEN, wahl, 0), ORDNUNG + 4);
            rock(state, poseStack, nodeCollector, light, kleidTextur("reifrock_festkleid_fest"), -1, ORDNUNG + 5);
        }
    }

    /**
     * Builds the hoop-skirt model on first use and reuses it for every later pass of this layer
     * instance.
     */
    private void rock(S state, PoseStack poseStack, SubmitNodeCollector nodeCollector, int light,
            Identifier textur, int farbe, int ordnung) {
        if (reifrock == null) {
            reifrock = ReifrockModell.erzeugen();
        }
        // Same light, overlay, tint handling and outline as zeichnen, but on the skirt model and
        // its render type.
        nodeCollector.order(ordnung).submitModel(reifrock, state, poseStack,
                reifrock.renderType(textur), light, OverlayTexture.NO_OVERLAY, farbe,
                null, state.outlineColor);
    }

    /**
     * Submits one pass of the given model with the texture's render type, no hit overlay, the tint
     * and the state's outline colour. The order value decides where the pass sits in the stack.
     */
    private void zeichnen(M modell, S state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                          int light, Identifier textur, int farbe, int ordnung) {
        // Higher order values are drawn over lower ones within this layer's passes.
        nodeCollector.order(ordnung).submitModel(modell, state, poseStack,
                modell.renderType(textur), light, OverlayTexture.NO_OVERLAY, farbe,
                null, state.outlineColor);
    }

    /**
     * Each call adds one more listener, so calling this twice would attach two layers to each
     * villager and golem renderer.
     */
    public static void register() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, renderer, registrationHelper, context) -> {
                    if (entityType == EntityTypes.VILLAGER || entityType == EntityTypes.IRON_GOLEM) {
                        // Raw cast, because the callback's renderer is not typed with this layer's
                        // S and M.
                        registrationHelper.register(new DorfUniformSchicht<>((RenderLayerParent) renderer));
                    }
                });
    }
}
