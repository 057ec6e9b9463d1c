/*
 * Renders the wooden bird with three models built from the same baked layer. The base model shows
 * every part that has not fallen off, using the plain texture. Two damage layers redraw only the
 * parts at ANGESCHLAGEN or STARK_BESCHAEDIGT, each with its own texture. On every frame,
 * extractRenderState copies the entity's per-part damage into the render state, and all three
 * models read it in setupAnim. The whole figure is tilted about the X axis, and its culling box is
 * enlarged to match.
 */
package io.github.galvoto.schuetzenfest.client.vogelschuss;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.client.modell.HolzvogelModell;
import io.github.galvoto.schuetzenfest.vogelschuss.HolzvogelEntity;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TeilZustand;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Zeichnet den Holzvogel. Das Grundmodell zeigt alle nicht abgefallenen Teile; je eine
 * Schadens-Schicht legt fuer angeschlagene und stark beschaedigte Teile die passende Textur darueber.
 */
public class HolzvogelRenderer extends MobRenderer<HolzvogelEntity, HolzvogelRenderState, HolzvogelVogelModell>
{
    private static final Identifier TEXTUR = Schuetzenfest.id("textures/entity/holzvogel/holzvogel.png");
    private static final Identifier ANGESCHLAGEN = Schuetzenfest.id(
            "textures/entity/holzvogel/holzvogel_angeschlagen.png");
    private static final Identifier STARK_BESCHAEDIGT = Schuetzenfest.id(
            "textures/entity/holzvogel/holzvogel_stark_beschaedigt.png");

    public HolzvogelRenderer(EntityRendererProvider.Context context)
    {
        // The base model's predicate accepts every stage, so its visibility depends only on
        // whether a part has fallen off. The zero shadow radius means no shadow is cast.
        super(context, new HolzvogelVogelModell(
                context.bakeLayer(HolzvogelModell.SCHICHT), zustand -> true),
                0.0f);

        // Each model sets visible and skipDraw on its own part tree in setupAnim. Each layer
        // therefore gets a fresh bake instead of sharing the base model's parts, which keeps the
        // visibility flags of the models apart.
        ModelPart angeschlagen = context.bakeLayer(HolzvogelModell.SCHICHT);
        ModelPart starkBeschaedigt = context.bakeLayer(HolzvogelModell.SCHICHT);
        this.addLayer(new HolzvogelSchadenSchicht(this, angeschlagen, TeilZustand.ANGESCHLAGEN, ANGESCHLAGEN));
        this.addLayer(new HolzvogelSchadenSchicht(this, starkBeschaedigt, TeilZustand.STARK_BESCHAEDIGT, STARK_BESCHAEDIGT));
    }

    @Override
    public HolzvogelRenderState createRenderState()
    {
        return new HolzvogelRenderState();
    }

    @Override
    public void extractRenderState(
            HolzvogelEntity entity, HolzvogelRenderState state, float partialTicks)
    {
        super.extractRenderState(entity, state, partialTicks);

        // Every VogelTeil gets an entry, so the models' fallback to ABGEFALLEN does not apply to
        // an extracted state.
        Vogelzustand zustand = entity.zustand();
        for (VogelTeil teil : VogelTeil.values())
        {
            state.teile.put(teil, zustand.zustand(teil));
        }
    }

    /**
     * Only rotates the pose and applies no scaling, so the model keeps its baked size.
     */
    @Override
    protected void scale(HolzvogelRenderState state, PoseStack poseStack)
    {
        // Die ganze Figur um 22,5 Grad um die Querachse kippen
        poseStack.mulPose(new Matrix4f().rotationX((float) Math.toRadians(22.5)));
    }

    @Override
    public Identifier getTextureLocation(HolzvogelRenderState state)
    {
        return TEXTUR;
    }

    /**
     * Die gekippte Figur ragt ueber die Trefferbox hinaus; fuers Render-Culling wird die Box daher
     * vergroessert, damit der Vogel nicht zu frueh ausgeblendet wird.
     */
    @Override
    protected AABB getBoundingBoxForCulling(HolzvogelEntity entity, float partialTicks)
    {
        // inflate grows each side, so a box 1 block wide and 2 tall becomes 5 wide and 9 tall.
        return super.getBoundingBoxForCulling(entity, partialTicks).inflate(2.0, 3.5, 2.0);
    }
}
