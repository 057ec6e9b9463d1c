package io.github.galvoto.schuetzenfest.client.kirmes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Die Helfer, mit denen die Anbauten beim Auf- und Abbau eingeklappt werden.
 * Den Zeitpunkt je Teil liefert {@link #abschnitt}.
 */
final class Klappen {

    /** Die Höhe des Bodens im Modellraum. */
    static final float BODEN = 24f;

    /** Der Anteil des Abstands zur Mitte, der beim Zusammenrücken bleibt. */
    static final float PAKET = 0.15f;

    /** Der Anteil des Maßes, der bleibt: flach liegen, statt zu verschwinden. */
    private static final float REST = 0.04f;

    /** Eine Vierteldrehung. */
    static final float FLACH = (float) (Math.PI / 2);

    private Klappen() {
    }

    /** Glatter Übergang von 0 nach 1, während {@code offen} von {@code von} nach {@code bis} läuft. */
    static float abschnitt(float offen, float von, float bis) {
        float t = Math.max(0f, Math.min(1f, (offen - von) / (bis - von)));
        // Smoothstep: t 0.25 gives 0.15625, t 0.5 gives 0.5, and the ends stay flat.
        return t * t * (3f - 2f * t);
    }

    /** Wie viel Maß bleibt: ganz auf, dann ganz flach. */
    private static float mass(float f) {
        // f 0 keeps 4 percent of the size, f 1 keeps all of it.
        return REST + (1f - REST) * f;
    }

    /** Schrumpft ein Teil an Ort und Stelle; bei 0 ist es unsichtbar. */
    static void einziehen(ModelPart teil, float f) {
        // At f 0 the part is hidden, though its scale stays at 0.04.
        teil.visible = f > 0f;
        float s = mass(f);
        // Sets the scales outright, so on a part it must run before absenken or einschieben, which
        // multiply onto them.
        teil.xScale = s;
        teil.yScale = s;
        teil.zScale = s;
    }

    /** Senkt ein Teil zum Boden und staucht es dabei in der Höhe. */
    static void absenken(ModelPart teil, float f) {
        float s = mass(f);
        // Example: y 8 at f 0 becomes 24 + (8 - 24) * 0.04 = 23.36.
        teil.y = BODEN + (teil.y - BODEN) * s;
        teil.yScale *= s;
    }

    /** Rückt ein Teil zur senkrechten Mittelachse. */
    static void zurMitte(ModelPart teil, float f) {
        // At f 0 the part keeps 15 percent of its distance from the axis.
        float s = PAKET + (1f - PAKET) * f;
        teil.x *= s;
        teil.z *= s;
    }

    /** Schiebt ein Teil entlang Z auf {@code z} zusammen und kürzt es dabei. */
    static void einschieben(ModelPart teil, float f, float z) {
        float s = mass(f);
        teil.z = z + (teil.z - z) * s;
        teil.zScale *= s;
    }

    /** Klappt ein Teil um eine waagerechte Achse durch ({@code y}, {@code z}). */
    static void umlegen(ModelPart teil, float f, float winkel, float y, float z) {
        // At f 1 the angle is 0 (open); at f 0 the full angle is applied.
        float a = (1f - f) * winkel;
        float dy = teil.y - y;
        float dz = teil.z - z;
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        teil.y = y + dy * c - dz * s;
        teil.z = z + dy * s + dz * c;
        teil.xRot += a;
    }

    /** Kippt ein Teil um X, den Versatz entlang seiner Drehung um Y. */
    static void kippen(ModelPart teil, float f, float winkel, float y) {
        float a = (1f - f) * winkel;
        float dy = y * (1f - (float) Math.cos(a));
        float dz = -y * (float) Math.sin(a);
        teil.x += dz * (float) Math.sin(teil.yRot);
        teil.y += dy;
        teil.z += dz * (float) Math.cos(teil.yRot);
        teil.xRot += a;
    }

    /** Zieht die Teile reihum ein: die erste zuerst, die nächste überlappend danach. */
    static void reihum(ModelPart[] teile, float offen, float von, float bis) {
        // Math.max keeps an empty array from dividing by zero. Example: 4 parts over 0 to 1 give
        // slices of 0.25; part 0 runs 0 to 0.75, part 3 runs 0.75 to 1.
        float stueck = (bis - von) / Math.max(1, teile.length);
        for (int i = 0; i < teile.length; i++) {
            float a = von + i * stueck;
            einziehen(teile[i], abschnitt(offen, a, Math.min(bis, a + 3f * stueck)));
        }
    }

    /** Sammelt je Name die Kinder {@code name0}, {@code name1}, … bis eines fehlt. */
    static ModelPart[] reihe(ModelPart eltern, String... namen) {
        List<ModelPart> l = new ArrayList<>();
        for (String name : namen) {
            // Numbering starts at 0 and stops at the first gap; later numbers are not collected.
            for (int n = 0; eltern.hasChild(name + n); n++) l.add(eltern.getChild(name + n));
        }
        return l.toArray(ModelPart[]::new);
    }

}
