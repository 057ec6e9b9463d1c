/*
 * Block-entity renderer for the spotlight and the LED-PAR, working in two phases.
 * extractRenderState reads the block state and level to decide whether the light shines. It also
 * builds the beam direction, lens position and colour, and hands the beam start and range to
 * MovingHeadRenderer.strahl. submit then draws from that snapshot alone: a cone through
 * MovingHeadKopf.kegel, plus an additive light spot where the beam hits. The fog flag is cached on
 * the block entity and refreshed at most every NEBEL_TAKT ticks, not every frame.
 */
package io.github.galvoto.schuetzenfest.client.festschmuck;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galvoto.schuetzenfest.client.kirmes.EffektlichtSchicht;
import io.github.galvoto.schuetzenfest.client.kirmes.FahrgeschaeftRenderer;
import io.github.galvoto.schuetzenfest.festabend.BuehnenBloecke;
import io.github.galvoto.schuetzenfest.festabend.BuehnenlichtBlock;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.KegelBlockEntity;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtfarben;
import io.github.galvoto.schuetzenfest.festabend.MovingHeadBlock;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet den Lichtkegel von Scheinwerfer und LED-PAR und, wo er auftrifft, den Lichtfleck.
 */
public class KegelRenderer implements BlockEntityRenderer<KegelBlockEntity, KegelRenderer.Zustand> {

    /**
     * Passed to kegel as the end value when the beam hits a block; a free-running beam passes 0
     * instead.
     */
    private static final float ENDE_AUF_BLOCK = 0.45F;

    /** Abstand der Nebelprüfung in Ticks. */
    private static final int NEBEL_TAKT = 40;

    /** Abwärts strahlt der Kegel, schräg nach vorn. */
    private enum Art {
        // Schlanker, heller Lichtkegel.
        SCHEINWERFER(38.0, 7.0, 6.0, 24.0, 8.5, 0.6F),
        // Breiterer Kegel.
        PAR(22.5, 9.0, 4.5, 12.0, 10.0, 0.5F);

        /**
         * Downward tilt in degrees, combined with the facing in extractRenderState to build the
         * beam direction.
         */
        final double neigung;
        /**
         * Lens height and forward offset, in sixteenths of a block.
         */
        final double linseY;
        final double linseVorn;
        /**
         * Range handed to strahl as the beam's starting point for its length.
         */
        final double weite;
        /** Winkel des Kegels in Grad, siehe {@link MovingHeadKopf#kegel}. */
        final double winkel;
        /**
         * Brightness factor applied to the cone colour; in fog it is raised by 0.4 and capped at
         * 1.
         */
        final float anteil;

        Art(double neigung, double linseY, double linseVorn, double weite, double winkel, float anteil) {
            this.neigung = neigung;
            this.linseY = linseY;
            this.linseVorn = linseVorn;
            this.weite = weite;
            this.winkel = winkel;
            this.anteil = anteil;
        }
    }

    /**
     * Extends the moving-head state with the lamp type and lens position, which stay null until
     * the light has been on once.
     */
    public static class Zustand extends MovingHeadRenderer.Zustand {
        Art art;

        /** Mittelpunkt der Linse im Block, in Sechzehnteln. */
        double[] linse;
    }

    /**
     * Both block-entity types share this renderer; the lamp type is chosen per block from its
     * block class.
     */
    public static void register() {
        BlockEntityRenderers.register(FestabendBloecke.SCHEINWERFER_ENTITY, kontext -> new KegelRenderer());
        BlockEntityRenderers.register(BuehnenBloecke.LED_PAR_ENTITY, kontext -> new KegelRenderer());
    }

    @Override
    public Zustand createRenderState() {
        return new Zustand();
    }

    @Override
    public void extractRenderState(KegelBlockEntity lampe, Zustand zustand, float teilTick,
                                   Vec3 kamera, ModelFeatureRenderer.CrumblingOverlay risse) {
        // The super call fills the common fields before the light-specific ones are set.
        BlockEntityRenderer.super.extractRenderState(lampe, zustand, teilTick, kamera, risse);

        BlockState state = lampe.getBlockState();
        Level level = lampe.getLevel();

        // Nur eingeschaltete Lichtblöcke mit Blickrichtung strahlen.
        zustand.an = level != null
                && state.getBlock() instanceof LichtBlock
                && state.getValue(LichtBlock.AN)
                && state.hasProperty(HorizontalDirectionalBlock.FACING);

        if (!zustand.an) {
            return;
        }

        BlockPos pos = lampe.getBlockPos();
        // Any BuehnenlichtBlock is treated as a PAR, and every other light block as a spotlight.
        Art art = state.getBlock() instanceof BuehnenlichtBlock ? Art.PAR : Art.SCHEINWERFER;
        zustand.art = art;

        Direction vorn = state.getValue(HorizontalDirectionalBlock.FACING);
        double n = Math.toRadians(art.neigung);
        // The result is a unit vector. For example, facing north (stepZ = -1) at the spotlight's
        // 38°, cos ≈ 0.788 and sin ≈ 0.616, so richtung ≈ (0, -0.616, -0.788).
        zustand.richtung = new double[] {
                vorn.getStepX() * Math.cos(n),
                -Math.sin(n),
                vorn.getStepZ() * Math.cos(n)
        };
        // The lens starts at the block centre (8) and moves forward along the facing. For a PAR
        // facing east this gives x = 8 + 4.5 = 12.5, y = 9 and z = 8.
        zustand.linse = new double[] {
                8.0 + vorn.getStepX() * art.linseVorn,
                art.linseY,
                8.0 + vorn.getStepZ() * art.linseVorn
        };

        if (art == Art.PAR) {
            zustand.farbe = Lichtfarben.PALETTE[state.getValue(BuehnenlichtBlock.FARBE)];
        } else {
            // The spotlight colour steps every 10 ticks, and the partial tick is included. At game
            // time 125 with teilTick 0.5, schlag = floor(125.5 / 10) = 12. This value and an
            // offset derived from the position select the palette entry.
            long schlag = (long) Math.floor(((double) level.getGameTime() + teilTick) / 10.0F);
            zustand.farbe = Lichtfarben.PALETTE[Lichtfarben.index(
                    state.getValue(LichtBlock.SZENE), schlag, MovingHeadBlock.versatz(pos))];
        }

        // Converts the lens from sixteenths to world coordinates to give the beam's origin.
        double[] start = {
                pos.getX() + zustand.linse[0] / 16.0,
                pos.getY() + zustand.linse[1] / 16.0,
                pos.getZ() + zustand.linse[2] / 16.0
        };
        MovingHeadRenderer.strahl(level, pos, start, art.weite, zustand);

        // The fog scan runs only once NEBEL_TAKT ticks have passed since the last check; frames in
        // between reuse the stored flag.
        if (level.getGameTime() - lampe.nebelGeprueft >= NEBEL_TAKT) {
            lampe.nebelGeprueft = level.getGameTime();
            lampe.nebel = MovingHeadRenderer.nebelLaeuft(level, pos);
        }
        zustand.nebel = lampe.nebel;
    }

    @Override
    public void submit(Zustand zustand, PoseStack pose,
                       SubmitNodeCollector sammler, CameraRenderState kamera) {
        // richtung and art stay null until an extract with the light switched on has run.
        if (!zustand.an || zustand.richtung == null || zustand.art == null) {
            return;
        }

        Art art = zustand.art;
        double[] richtung = zustand.richtung;

        // Im Nebel leuchtet der Kegel kräftiger.
        int farbe = EffektlichtSchicht.mal(zustand.farbe,
                zustand.nebel ? Math.min(1.0F, art.anteil + 0.4F) : art.anteil);
        // The beam length is scaled by 16 into sixteenths, the same units as the lens coordinates;
        // for example, 3.5 blocks become 56.
        float laenge = (float) (zustand.laenge * 16.0);
        float ende = zustand.trifft ? ENDE_AUF_BLOCK : 0.0F;

        double[] linse = zustand.linse;
        MovingHeadKopf.kegel(pose, sammler, linse[0], linse[1], linse[2],
                richtung, farbe, laenge, art.winkel, ende);

        // The spot needs both a hit and spot data. It is drawn on the additive layer, so it
        // brightens whatever lies underneath.
        if (zustand.trifft && zustand.fleck != null) {
            float[] fleck = zustand.fleck;
            double bloecke = zustand.laenge;
            int achse = zustand.achse;
            sammler.submitCustomGeometry(pose, FahrgeschaeftRenderer.ADDITIV,
                    (eintrag, puffer) -> MovingHeadRenderer.fleck(puffer, eintrag, richtung, bloecke, achse, fleck, farbe, art.winkel));
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Keeps the cone rendering when the lamp block itself is outside the view but its beam
        // reaches into it.
        return true;
    }
}
