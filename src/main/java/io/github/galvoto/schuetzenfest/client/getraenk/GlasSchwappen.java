package io.github.galvoto.schuetzenfest.client.getraenk;

import io.github.galvoto.schuetzenfest.festplatz.GetraenkItem;
import io.github.galvoto.schuetzenfest.festplatz.glas.SchwappFeder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Die Oberflaeche des Glases in der eigenen Hand (die anderen Faelle: {@link FremdSchwappen}).
 *
 * <p>Eine Feder folgt der Handposition im Weltbild; ihre Oberflaeche wird anschliessend in den
 * Blickraster des Spielers umgerechnet.
 */
final class GlasSchwappen {

    /** Kuerzer als dies zwischen zwei Stichproben: gleiches Bild, kein neuer Schritt. */
    private static final double GLEICHES_BILD_S = 0.0005;

    /** Wo die Hand im Blickraster relativ zum Auge sitzt. */
    static final double HAND_RECHTS = 0.35, HAND_UNTEN = 0.35, HAND_VORN = 0.55;

    /**
     * There is a single spring for the own hand; every own glass in a frame reads the same state.
     */
    private static final SchwappFeder FEDER = new SchwappFeder();
    /** Zeit der letzten vollen Stichprobe; {@link Long#MIN_VALUE}, solange noch keine lief. */
    private static long letzteZeit = Long.MIN_VALUE;

    private GlasSchwappen() {}

    /** Fuehrt die Feder mit der aktuellen Handposition einen Schritt weiter. */
    static void aktualisieren() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer spieler = mc.player;
        long jetzt = System.nanoTime();
        // Without a player the spring is reset, so the next world starts calm, with dt = 0 on its
        // first step.
        if (spieler == null) {
            FEDER.zuruecksetzen();
            letzteZeit = Long.MIN_VALUE;
            return;
        }
        double dt = letzteZeit == Long.MIN_VALUE ? 0.0 : (jetzt - letzteZeit) / 1e9;
        // Several glasses drawn in one frame each call this; samples less than 0.5 ms apart count
        // as the same frame and do not step again.
        if (letzteZeit != Long.MIN_VALUE && dt < GLEICHES_BILD_S) return; // gleiches Bild: kein Schritt
        letzteZeit = jetzt;

        float teil = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 auge = spieler.getEyePosition(teil);
        double gier = Math.toRadians(spieler.getViewYRot(teil));
        double nick = Math.toRadians(spieler.getViewXRot(teil));
        // Die Blickbasis im Weltbild: Z ist die Blickrichtung (nick=0 blickt nach +Z), Y zeigt
        // nach oben, X nach rechts. Weltrichtung je Achse, ausgedrueckt aus (gier, nick):
        basis(gier, nick, RECHTS, OBEN, VORN);
        // Die Hand, die das Getraenk haelt: Hauptarm, sonst der andere.
        HumanoidArm arm = spieler.getMainHandItem().getItem() instanceof GetraenkItem
                ? spieler.getMainArm() : spieler.getMainArm().getOpposite();
        double seite = arm == HumanoidArm.LEFT ? -HAND_RECHTS : HAND_RECHTS;
        // Hand = eye + side·right − 0.35·up + 0.55·forward. Example: gier = nick = 0, right arm:
        // (eye.x − 0.35, eye.y − 0.35, eye.z + 0.55).
        double x = auge.x + RECHTS.x * seite - OBEN.x * HAND_UNTEN + VORN.x * HAND_VORN;
        double y = auge.y + RECHTS.y * seite - OBEN.y * HAND_UNTEN + VORN.y * HAND_VORN;
        double z = auge.z + RECHTS.z * seite - OBEN.z * HAND_UNTEN + VORN.z * HAND_VORN;
        FEDER.schritt(dt, x, y, z);
    }

    /** Die drei Achsen des Blickrasters im Weltbild. Reine Zahlen. */
    static void basis(double gier, double nick, Vector3f rechts, Vector3f oben, Vector3f vorn) {
        double sg = Math.sin(gier), cg = Math.cos(gier);
        double sn = Math.sin(nick), cn = Math.cos(nick);
        vorn.set((float) (-sg * cn), (float) -sn, (float) (cg * cn));     // Blickrichtung
        // At gier = 0 right is −X, since facing +Z puts +X on the left.
        rechts.set((float) -cg, 0f, (float) -sg);                          // Bild rechts
        oben.set((float) (-sg * sn), (float) cn, (float) (cg * sn));       // Bild oben
    }

    /** Die Normale der Oberflaeche, umgerechnet in den Blickraster. */
    static Vector3f oberflaecheImBlick(Vector3f ziel) {
        // A spring at rest has zero slopes and so gives the normal (0, 1, 0).
        Vector3f welt = new Vector3f((float) FEDER.steigungX(), 1f, (float) FEDER.steigungZ())
                .normalize();
        // The view frame's Z points away from the viewing direction, so the forward component is
        // negated.
        return ziel.set(welt.dot(RECHTS), welt.dot(OBEN), -welt.dot(VORN));
    }

    /** Die aktuelle Welle der Feder. */
    static float welle() {
        return (float) FEDER.welle();
    }

    /**
     * These are shared scratch axes that basis overwrites on each step. Until the first step they
     * hold the identity frame.
     */
    private static final Vector3f RECHTS = new Vector3f(1f, 0f, 0f);
    private static final Vector3f OBEN = new Vector3f(0f, 1f, 0f);
    private static final Vector3f VORN = new Vector3f(0f, 0f, 1f);
}
