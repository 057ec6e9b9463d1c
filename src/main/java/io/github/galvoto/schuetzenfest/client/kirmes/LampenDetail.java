package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Entscheidet, ob Lampen leuchtend und ob ihre dunklen Gegenstücke gezeichnet werden:
 * nach Abstand ({@link #dunkleBei}) und danach, ob gerade Iris' Schattendurchgang läuft
 * ({@link #schattendurchgang}).
 *
 * <p>Iris ist eine freiwillige Abhängigkeit und wird daher nur per Reflexion abgefragt.
 */
public final class LampenDetail {

    /** Bis zu diesem Abstand werden die dunklen Lampen gezeichnet. */
    public static final double DUNKEL_WEITE = 48;

    /**
     * Squared so it can be compared with distanceToCameraSq without a square root: 2304.
     */
    private static final double DUNKEL_WEITE_QUADRAT = DUNKEL_WEITE * DUNKEL_WEITE;

    /**
     * Die Abfrage an Iris' Schattendurchgang. {@code null}, wenn Iris fehlt oder die Abfrage
     * nicht eingerichtet werden konnte.
     */
    private static final MethodHandle SCHATTEN;

    static {
        Object iris = null;
        MethodHandle schatten = null;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            iris = api.getMethod("getInstance").invoke(null);
            // Bound to the instance, so the handle takes no arguments and returns boolean.
            schatten = MethodHandles.publicLookup()
                    .findVirtual(api, "isRenderingShadowPass",
                            MethodType.methodType(boolean.class))
                    .bindTo(iris);
        } catch (ClassNotFoundException allein) {
            // Iris fehlt — der gewöhnliche Fall
        } catch (ReflectiveOperationException | RuntimeException | LinkageError anders) {
            Schuetzenfest.LOGGER.warn(
                    "Iris-Schattendurchgang nicht abfragbar; Lämpchen werden dort mitgezeichnet",
                    anders);
            schatten = null;
        }
        SCHATTEN = schatten;
    }

    private LampenDetail() {
    }

    /** Ob gerade der Iris-Schattendurchgang gezeichnet wird; ohne Iris oder bei Fehlern falsch. */
    public static boolean schattendurchgang() {
        if (SCHATTEN == null) return false;
        try {
            // invokeExact needs the result cast to exactly boolean; any error counts as no shadow
            // pass.
            return (boolean) SCHATTEN.invokeExact();
        } catch (Throwable ignoriert) {
            return false;
        }
    }

    /** Ob die Lampen jetzt leuchtend gezeichnet werden — nicht im Schattendurchgang. */
    public static boolean lichter() {
        return !schattendurchgang();
    }

    /** Ob die dunklen Lampen gezeichnet werden: nah genug und nicht im Schattendurchgang. */
    public static boolean dunkle(EntityRenderState state) {
        return dunkleBei(state.distanceToCameraSq) && lichter();
    }

    /** Die Abstandsschranke für die dunklen Lampen, nach quadriertem Abstand. */
    static boolean dunkleBei(double abstandQuadrat) {
        return abstandQuadrat <= DUNKEL_WEITE_QUADRAT;
    }
}
