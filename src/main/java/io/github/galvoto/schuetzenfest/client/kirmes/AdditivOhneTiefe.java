/*
 * Builds an additive render type that tests depth but never writes it, by starting a new pipeline
 * from the lightning pipeline's non-public snippet and keeping its blending and depth test. The
 * new pipeline is handed to Iris for shader mapping when that mod is present. It is then turned
 * into a RenderType through the non-public RenderType.create, with sorting on upload. Any
 * reflective, runtime or linkage failure logs a warning and falls back to the plain lightning
 * render type.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Ein additiver Render-Typ, der mit Tiefen-TEST zeichnet, aber keine Tiefe schreibt.
 *
 * <p>Dazu wird der Schnipsel der Blitz-Pipeline WIEDERVERWENDET und nur das Schreiben
 * der Tiefe auf AUS gesetzt—die additive Mischung bleibt dieselbe.
 */
final class AdditivOhneTiefe {
    /**
     * Holds only a static factory and is not meant to be instantiated.
     */
    private AdditivOhneTiefe() {
    }

    static RenderType erzeugen() {
        try {
            // `RenderPipelines.LIGHTNING_SNIPPET` ist nicht öffentlich, darum per Reflexion.
            Field schnipsel = RenderPipelines.class.getDeclaredField("LIGHTNING_SNIPPET");
            schnipsel.setAccessible(true);
            // The depth test is copied from the lightning pipeline, while the second argument,
            // depth writing, is false.
            RenderPipeline pipeline = RenderPipeline.builder((RenderPipeline.Snippet)
                            schnipsel.get(null))
                    .withLocation(Schuetzenfest.id("pipeline/additiv_ohne_tiefe"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(
                            RenderPipelines.LIGHTNING.getDepthStencilState().depthTest(),
                            false))
                    .build();
            irisZuordnen(pipeline);

            Method erzeugen = RenderType.class.getDeclaredMethod("create",
                    String.class, RenderSetup.class);
            erzeugen.setAccessible(true);
            return (RenderType) erzeugen.invoke(null, "schuetzenfest_additiv_ohne_tiefe",
                    RenderSetup.builder(pipeline).sortOnUpload().createRenderSetup());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Fallback: der normale Blitz-Render-Typ.
            Schuetzenfest.LOGGER.warn(
                    "Additiver Render-Typ ohne Tiefe nicht verfügbar, nehme lightning()", e);
            // Catching RuntimeException and LinkageError too means a renamed field, a failed cast
            // of the snippet or a refused setAccessible all land here instead of crashing.
            return RenderTypes.lightning();
        }
    }

    private static void irisZuordnen(RenderPipeline pipeline) {
        try {
            // The class is looked up by name, so this code runs without Iris installed.
            // copyPipeline receives the lightning pipeline as source and the new pipeline as
            // target.
            Class<?> iris = Class.forName("net.irisshaders.iris.pipeline.IrisPipelines");
            iris.getMethod("copyPipeline", RenderPipeline.class, RenderPipeline.class)
                    .invoke(null, RenderPipelines.LIGHTNING, pipeline);
        } catch (ClassNotFoundException e) {
            // Iris ist nicht geladen—kein Fehler und keine Warnung.
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // ClassNotFoundException must be caught first because it is itself a
            // ReflectiveOperationException. Only the other failures are logged.
            Schuetzenfest.LOGGER.warn(
                    "Iris-Zuordnung für den additiven Render-Typ fehlgeschlagen", e);
        }
    }
}
