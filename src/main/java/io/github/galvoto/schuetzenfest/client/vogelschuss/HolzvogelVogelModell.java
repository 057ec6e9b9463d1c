package io.github.galvoto.schuetzenfest.client.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.TeilZustand;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Das Holzvogel-Modell mit einem Knochen je Teil. Welche Teile gezeichnet werden, bestimmen der
 * Zustand jedes Teils und das uebergebene Praedikat; abgefallene Teile werden nie gezeichnet.
 */
public class HolzvogelVogelModell extends EntityModel<HolzvogelRenderState>
{
    /**
     * One bone per VogelTeil. Every bone except RUMPF is a child of the rumpf bone.
     */
    private final Map<VogelTeil, ModelPart> teile = new EnumMap<>(VogelTeil.class);
    private final Predicate<TeilZustand> zeigen;

    public HolzvogelVogelModell(ModelPart root, Predicate<TeilZustand> zeigen)
    {
        super(root);
        this.zeigen = zeigen;
        // The baked layer must contain "rumpf" with one child per name from knochen(). getChild
        // fails otherwise.
        ModelPart rumpf = root.getChild("rumpf");
        for (VogelTeil teil : VogelTeil.values())
        {
            this.teile.put(teil, teil == VogelTeil.RUMPF ? rumpf : rumpf.getChild(knochen(teil)));
        }
    }

    /**
     * The switch has no default, so a new VogelTeil will not compile until it gets a case here. It
     * also needs a bone of that name under rumpf.
     */
    static String knochen(VogelTeil teil)
    {
        return switch (teil)
        {
            case RUMPF -> "rumpf";
            case KRONE -> "krone";
            case FLUEGEL_LINKS -> "fluegel_links";
            case FLUEGEL_RECHTS -> "fluegel_rechts";
            case ZEPTER -> "zepter";
            case REICHSAPFEL -> "reichsapfel";
        };
    }

    @Override
    public void setupAnim(HolzvogelRenderState state)
    {
        super.setupAnim(state);
        // Kein Gelaenke, keine Drehungen: die Pose der ganzen Figur dreht der Renderer
        for (Map.Entry<VogelTeil, ModelPart> eintrag : this.teile.entrySet())
        {
            // A part missing from the render state counts as fallen off and is hidden.
            TeilZustand zustand = state.teile.getOrDefault(eintrag.getKey(), TeilZustand.ABGEFALLEN);
            boolean sichtbar = zustand != TeilZustand.ABGEFALLEN && this.zeigen.test(zustand);
            ModelPart knochen = eintrag.getValue();

            if (eintrag.getKey() == VogelTeil.RUMPF)
            {
                // Der Rumpf traegt alle anderen Teile: solange er nicht abgefallen ist, bleibt er
                // sichtbar, damit seine Kinder gezeichnet werden; sich selbst zeichnet er nur,
                // wenn er gezeigt werden soll (skipDraw)
                knochen.visible = zustand != TeilZustand.ABGEFALLEN;
                knochen.skipDraw = !sichtbar;
            }
            else
            {
                knochen.visible = sichtbar;
            }
        }
    }
}
