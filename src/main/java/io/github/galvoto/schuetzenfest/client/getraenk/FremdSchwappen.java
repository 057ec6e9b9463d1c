package io.github.galvoto.schuetzenfest.client.getraenk;

import io.github.galvoto.schuetzenfest.festplatz.glas.SchwappFeder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Schwapp-Zustand fuer gerenderte Glaeser: eine {@link SchwappFeder}
 * pro (Traeger, Glas-Art), gespeist aus der Position der haltenden Hand
 * bzw. der Arme des Traegers.
 */
final class FremdSchwappen {

    /**
     * Hand offsets in blocks: sideways, forward, and height as a fraction of the bounding box
     * height.
     */
    private static final double HAND_SEITE = 0.35, HAND_HOEHE = 0.45, HAND_VORN = 0.20;
    private static final double ARME_HOEHE = 0.55, ARME_VORN = 0.35;
    /** Kuerzere Zeitschritte (in Sekunden) gelten als dasselbe Bild; die
     *  Feder wird dann nicht weiterbewegt. */
    private static final double GLEICHES_BILD_S = 0.0005;
    /** Federn verschwinden 2 Sekunden nach dem letzten Bild des Glases. */
    private static final long VERGESSEN_NS = 2_000_000_000L;
    /**
     * The sweep for stale springs runs at most once per second.
     */
    private static final long AUFRAEUMEN_NS = 1_000_000_000L;

    record Stand(Vector3f oben, float welle) {}

    private static final class Eintrag {
        final SchwappFeder feder;
        /**
         * MIN_VALUE marks a spring that has never been stepped.
         */
        long letzteZeit = Long.MIN_VALUE;
        long gesehen;

        Eintrag(double staerke) {
            this.feder = new SchwappFeder(staerke);
        }
    }

    /**
     * Keyed by entity id and Art. It is static, so it is only valid for one level.
     */
    private static final Map<Long, Eintrag> FEDERN = new HashMap<>();
    private static ClientLevel welt;
    private static long aufgeraeumt;

    private FremdSchwappen() {
    }

    /** Bewegt die Feder des Glases weiter und liefert seine aktuelle
     *  Kipp-Lage (Oben-Vektor) plus die Welle. */
    static Stand aktualisieren(LivingEntity entity, Glas3dEigenschaft.Art art) {
        Minecraft mc = Minecraft.getInstance();
        long jetzt = System.nanoTime();
        // Entity ids belong to one level, so a level change discards every spring.
        if (mc.level != welt) {
            FEDERN.clear();
            welt = mc.level;
        }
        // Alte Federn einsammeln.
        if (jetzt - aufgeraeumt > AUFRAEUMEN_NS) {
            aufgeraeumt = jetzt;
            Iterator<Eintrag> it = FEDERN.values().iterator();
            while (it.hasNext()) {
                if (jetzt - it.next().gesehen > VERGESSEN_NS) {
                    it.remove();
                }
            }
        }
        boolean eigen = entity == mc.player;
        // The id is shifted by 2 bits and the ordinal fills them. This only works while Art has at
        // most four values; a fifth would make keys collide.
        long schluessel = ((long) entity.getId() << 2) | art.ordinal();
        // Die eigene Hand schwingt staerker durch.
        Eintrag e = FEDERN.computeIfAbsent(schluessel, k -> new Eintrag(eigen ? 1.0 : 0.6));
        e.gesehen = jetzt;

        // Erster Aufruf mit Zeitschritt 0; zu kurze Zeitschritte bewegen die
        // Feder nicht (s. GLEICHES_BILD_S).
        double dt = e.letzteZeit == Long.MIN_VALUE ? 0.0 : (jetzt - e.letzteZeit) / 1e9;

        // A second call within 0.5 ms returns the current state unchanged, so one frame does not
        // step the spring twice.
        if (e.letzteZeit != Long.MIN_VALUE && dt < GLEICHES_BILD_S) {
            // The spring slopes tilt the up vector; slopes of 0 give straight up (0,1,0).
            Vector3f oben = new Vector3f((float) e.feder.steigungX(), 1f, (float) e.feder.steigungZ()).normalize();
            return new Stand(oben, (float) e.feder.welle());
        }
        e.letzteZeit = jetzt;

        // Fusspunkt und Seiten-/Vorne-Achse im Welt-XZ aus dem Koerper-Yaw.
        float teil = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 fuss = entity.getPosition(teil);
        double gier = Math.toRadians(Mth.rotLerp(teil, entity.yBodyRotO, entity.yBodyRot));
        // At yaw 0, forward is (0,0,1) and the right side is (-1,0,0).
        double vx = -Math.sin(gier), vz = Math.cos(gier); // Blickrichtung
        double rx = -Math.cos(gier), rz = -Math.sin(gier); // rechte Seite

        double seite = switch (art) {
            case HAND_RECHTS -> HAND_SEITE;
            case HAND_LINKS -> -HAND_SEITE;
            default -> 0;
        };
        double vorn = art == Glas3dEigenschaft.Art.ARME ? ARME_VORN : HAND_VORN;
        // For example, a body 1.8 high puts a hand at 0.81 and arms at 0.99.
        double hoehe = (art == Glas3dEigenschaft.Art.ARME ? ARME_HOEHE : HAND_HOEHE) * entity.getBbHeight();
        e.feder.schritt(dt,
                fuss.x + rx * seite + vx * vorn,
                fuss.y + hoehe,
                fuss.z + rz * seite + vz * vorn);
        Vector3f oben = new Vector3f((float) e.feder.steigungX(), 1f, (float) e.feder.steigungZ()).normalize();
        return new Stand(oben, (float) e.feder.welle());
    }
}
