package io.github.galvoto.schuetzenfest.handbuch;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Das Schützenfest-Handbuch als beschriebenes Buch.
 *
 * <p>Der Text ist <b>kein hartcodierter String</b>, sondern liegt als
 * Übersetzungsschlüssel vor
 * (<code>handbuch.schuetzenfest.seite.1</code>, … <code>.12</code>) –
 * pro Seite einer.
 *
 * <p>Jeder Spieler erhält es beim Betreten des Servers (<code>JOIN</code>-Event)
 * genau einmal (Tag <code>schuetzenfest.handbuch_erhalten</code>).
 */
public final class Handbuch {

    /** Titel des Buchs. */
    public static final String TITEL = "Sch\u00fctzenfest-Handbuch";
    /** Autor des Buchs. */
    public static final String AUTOR = "Sch\u00fctzenfest";
    /** Anzahl der Seiten. */
    public static final int SEITEN_ANZAHL = 12;
    /** Übersetzungsschlüssel-Präfix: {@code + "1" … + "12"}. */
    public static final String SEITEN_PRAEFIX = "handbuch.schuetzenfest.seite.";
    /** Spielertag: Handbuch bereits erhalten. */
    public static final String ERHALTEN_TAG = "schuetzenfest.handbuch_erhalten";

    private Handbuch() {
    }

    /** Übersetzungsschlüssel je Seite (1-basiert). */
    public static List<String> seitenSchluessel() {
        List<String> schluessel = new ArrayList<>(SEITEN_ANZAHL);
        // Keys are 1-based, from PREFIX + "1" to PREFIX + "12". List order is page order in the
        // book.
        for (int i = 1; i <= SEITEN_ANZAHL; i++) {
            schluessel.add(SEITEN_PRAEFIX + i);
        }
        return schluessel;
    }

    /** Baut das fertige Handbuch mit den lokalisierten Seiten-Komponenten. */
    public static ItemStack erstelle() {
        List<Filterable<Component>> seiten = new ArrayList<>(SEITEN_ANZAHL);
        // Each page is a translatable component, not fixed text, so the key is stored and the
        // wording comes from the language files.
        for (String schluessel : seitenSchluessel()) {
            seiten.add(Filterable.passThrough(Component.translatable(schluessel)));
        }
        ItemStack buch = new ItemStack(Items.WRITTEN_BOOK);
        buch.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(TITEL),
                AUTOR,
                0,            // Generation 0 → Original.
                seiten,
                // resolved=true: die Seiten werden nicht nachträglich erneut aufgelöst.
                true
        ));
        return buch;
    }

    /**
     * Gibt dem Spieler genau einmal das Handbuch.
     *
     * @return {@code true}, wenn es in diesem Aufruf erhalten wurde.
     */
    public static boolean beimBetreten(ServerPlayer spieler) {
        // addTag liefert false, wenn der Tag schon gesetzt war → bereits erhalten.
        if (!spieler.addTag(ERHALTEN_TAG)) {
            return false;
        }

        // The tag is set before the book is built or handed out. Even if anything below fails, a
        // player receives at most one book over all joins.
        ItemStack buch = erstelle();
        // The stack holds one book, so add either takes it whole or not at all. On false the full
        // book goes into the dropped entity.
        if (!spieler.getInventory().add(buch)) {
            // Inventar voll → an seiner Position droppen, damit er es trotzdem bekommt.
            spieler.level().addFreshEntity(new ItemEntity(spieler.level(),
                    spieler.getX(), spieler.getY(), spieler.getZ(), buch));
        }
        return true;
    }

    /** Koppelt die Gabe an den JOIN-Event. */
    public static void register() {
        // JOIN fires on every connection; the tag check in beimBetreten makes every join after the
        // first a no-op. The boolean result is dropped here.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> beimBetreten(handler.player));
    }
}
