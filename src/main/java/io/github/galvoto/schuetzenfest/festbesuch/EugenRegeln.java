package io.github.galvoto.schuetzenfest.festbesuch;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Die reinen Regeln von Eugen mit der Kamera: wann er ansprechen und knipsen
 * darf, wer mit aufs Foto kommt und wie die Datei heißt.
 */
public final class EugenRegeln {

    public static final int SPRUECHE = 10;

    public static final int ABGEWIMMELT = 3;

    public static final int KLICK = 4;

    /** Mindestabstand zwischen zwei Ansprachen, in Ticks. */
    public static final int ANQUATSCH_PAUSE = 900;

    /** Ruhezeit nach einer Abweisung, in Ticks. */
    public static final int RUHE = 6000;

    /** Mindestabstand zwischen zwei Fotos, in Ticks. */
    public static final int FOTO_PAUSE = 160;

    public static final int SUCHWEITE = 16;

    public static final double QUATSCHWEITE = 4.5;

    /** So viele Namen stehen höchstens auf einem Foto. */
    public static final int NAMEN_AUF_FOTO = 6;

    /**
     * Dots instead of colons keep the name valid on file systems that forbid ':'. Locale.ROOT
     * keeps the digits ASCII.
     */
    private static final DateTimeFormatter DATEI = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT);

    private EugenRegeln() {
    }

    /**
     * Darf er jetzt ansprechen? Nicht, solange die Ruhe nach einer Abweisung
     * läuft, und nicht, bevor die Pause seit dem letzten Mal vorbei ist.
     *
     * @param jetzt   Spielzeit
     * @param letztes Tick der letzten Ansprache, sonst {@code null}
     * @param ruheBis bis dahin schweigt er nach einer Abweisung, sonst {@code null}
     */
    public static boolean darfAnquatschen(long jetzt, Long letztes, Long ruheBis) {
        // The rest after a rebuff wins even when the pause has passed. At jetzt == ruheBis he may
        // speak again.
        if (ruheBis != null && jetzt < ruheBis) {
            return false;
        }
        // If the clock lies before letztes, the difference is negative and he stays silent.
        return letztes == null || jetzt - letztes >= ANQUATSCH_PAUSE;
    }

    /** Darf er jetzt den Auslöser drücken? */
    public static boolean darfKnipsen(long jetzt, Long letztes) {
        return letztes == null || jetzt - letztes >= FOTO_PAUSE;
    }

    /**
     * Welche Nummer als nächste dran ist.
     *
     * <p>Zufällig, aber nicht zweimal dieselbe hintereinander.
     *
     * @param zufall  irgendeine Zahl, sie wird auf den Bereich gedreht
     * @param anzahl  so viele Nummern gibt es
     * @param vorige  die vorige Nummer
     * @return {@code [1,anzahl]}
     */
    public static int nummer(int zufall, int anzahl, int vorige) {
        int n = 1 + Math.floorMod(zufall, anzahl);
        // With anzahl 10, zufall 19 gives 10. If vorige is 10, the result moves on to 1. anzahl
        // must be above 0, or floorMod throws. With anzahl 1 a repeat is unavoidable.
        return n == vorige && anzahl > 1 ? 1 + (n % anzahl) : n;
    }

    /**
     * Wer steht auf einem Foto? Der Fotografierte zuerst, die Umstehenden
     * danach, ohne Doppelte und leere Namen, höchstens {@link #NAMEN_AUF_FOTO}.
     *
     * @param fotografiert der Name, dem das Bild gilt
     * @param daneben      die Namen der Umstehenden
     */
    public static List<String> aufDemFoto(String fotografiert, Collection<String> daneben) {
        // The insertion order puts the photographed name first. A repeat of it among the
        // bystanders is dropped. That first name itself is not checked for null or blank.
        LinkedHashSet<String> namen = new LinkedHashSet<>();
        namen.add(fotografiert);
        for (String n : daneben) {
            if (n != null && !n.isBlank()) {
                namen.add(n);
            }
        }
        return namen.stream().limit(NAMEN_AUF_FOTO).toList();
    }

    /** Der Dateiname eines Fotos nach seiner Aufnahmezeit. */
    public static String dateiname(LocalDateTime zeit) {
        return "eugen_" + DATEI.format(zeit) + ".png";
    }
}
