/*
 * Builds the translatable chat lines that describe a village and its festival date. info assembles
 * the four lines, and terminZeile chooses the single status line for the date. That choice checks
 * in order: a festival currently running in this village, no date set, today, tomorrow, and
 * otherwise the remaining day count. The colour rises from gray to yellow to green as the date
 * gets closer.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Übersetzbare Infotexte zu einem Dorf und seinem Festtermin. */
public final class DorfTexte {

    /**
     * Translation keys whose text comes from the language files; INFO_NAME takes the village name,
     * INFO_FESTE the festival count and INFO_TAGE the day count as arguments.
     */
    public static final String INFO_NAME = "dorf.schuetzenfest.info.name";
    public static final String INFO_LAEUFT = "dorf.schuetzenfest.info.laeuft";
    public static final String INFO_HEUTE = "dorf.schuetzenfest.info.heute";
    public static final String INFO_MORGEN = "dorf.schuetzenfest.info.morgen";
    public static final String INFO_TAGE = "dorf.schuetzenfest.info.tage";
    public static final String INFO_KEIN_TERMIN = "dorf.schuetzenfest.info.kein_termin";
    public static final String INFO_FESTE = "dorf.schuetzenfest.info.feste";
    public static final String INFO_HINWEIS = "dorf.schuetzenfest.info.hinweis";
    public static final String KEIN_DORF = "dorf.schuetzenfest.kein_dorf";

    private DorfTexte() {}

    public static List<Component> info(MinecraftServer server, Dorf dorf) {
        // Fixed order of lines: name, date status, festival count, hint; List.of returns an
        // unmodifiable list.
        return List.of(
                Component.translatable(INFO_NAME, dorf.name()).withStyle(ChatFormatting.GOLD),
                terminZeile(server, dorf),
                Component.translatable(INFO_FESTE, dorf.feste()).withStyle(ChatFormatting.GRAY),
                Component.translatable(INFO_HINWEIS).withStyle(ChatFormatting.DARK_GRAY));
    }

    public static Component terminZeile(MinecraftServer server, Dorf dorf) {
        Festzustand fest = Festablauf.lesen(server);
        // A running festival only counts for the village whose centre equals the host's centre;
        // during a festival, every other village falls through to its own date.
        if (fest.aktiv() && Schuetzendorf.ausrichter(server).filter(dorf.zentrum()::equals).isPresent()) {
            return Component.translatable(
                            INFO_LAEUFT, fest.tag(), 4)
                    .withStyle(ChatFormatting.GREEN);
        }
        // Checked before tageBis so that a village without a date never computes a day count.
        if (!dorf.hatTermin()) {
            return Component.translatable(INFO_KEIN_TERMIN).withStyle(ChatFormatting.GRAY);
        }
        // Days from today to the date: 0 gives "today", 1 gives "tomorrow", and any other value,
        // such as 5, goes to INFO_TAGE with that number.
        long tage = Festkalender.tageBis(dorf.termin(), Schuetzendorf.heute(server));
        if (tage == 0) {
            return Component.translatable(INFO_HEUTE).withStyle(ChatFormatting.GREEN);
        }
        if (tage == 1) {
            return Component.translatable(INFO_MORGEN).withStyle(ChatFormatting.YELLOW);
        }
        return Component.translatable(INFO_TAGE, tage).withStyle(ChatFormatting.YELLOW);
    }
}
