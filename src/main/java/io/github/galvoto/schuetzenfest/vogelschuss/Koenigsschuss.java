package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.dorf.DorfFarben;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.koenig.Koenigswuerde;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

/**
 * Der Königsschuss: fällt der <b>Rumpf</b>, wird der Schütze gekrönt.
 *
 * <p>Hängt an {@link VogelEvents#TEIL_ABGEFALLEN} und überlässt die Krönung selbst
 * {@link Koenigswuerde}; dazu kommt die Inszenierung:</p>
 * <ul>
 *   <li>Drei Feuerwerksraketen über dem Vogel in den Dorffarben des Kastenplatzes; die mittlere
 *       als Stern.</li>
 *   <li>Ansage im Chat an alle Spieler und als Titel an die Spieler im Radius.</li>
 * </ul>
 */
public final class Koenigsschuss {
    /** Übersetzungsschlüssel der Chat-Ansage. */
    public static final String ANSAGE_CHAT = "meldung.schuetzenfest.koenig.neuer_koenig";
    public static final String ANSAGE_TITEL = "meldung.schuetzenfest.koenig.titel";
    public static final String ANSAGE_UNTERTITEL = "meldung.schuetzenfest.koenig.untertitel";

    /** Radius in Blöcken, in dem der Titel angezeigt wird (der Chat geht an alle). */
    static final double TITEL_RADIUS = 96.0;
    /** Raketen pro Krönung. */
    static final int RAKETEN = 3;

    private Koenigsschuss() {
    }

    /** Meldet den Listener für abgefallene Teile an. */
    public static void init() {
        VogelEvents.TEIL_ABGEFALLEN.register(Koenigsschuss::teilAbgefallen);
    }

    private static void teilAbgefallen(LivingEntity schuetze, HolzvogelEntity vogel, TrefferErgebnis ergebnis) {
        // Only the rump's fall crowns; other parts fall without effect here.
        if (ergebnis.teil() == VogelTeil.RUMPF) kroenen(schuetze, vogel);
    }

    /** Krönt, sagt an und zündet das Feuerwerk – alles am Ort des Vogels. */
    static void kroenen(LivingEntity koenig, HolzvogelEntity vogel) {
        // The cast requires the bird to be on the server, so this must not run on the client.
        ServerLevel welt = (ServerLevel) vogel.level();
        // Crowning happens first, then the announcement and the fireworks.
        Koenigswuerde.kroenen(koenig);
        ansagen(welt, koenig, vogel.position());
        feuerwerk(welt, vogel.position(), DorfFarben.bei(welt, vogel.blockPosition()));
    }

    private static void ansagen(ServerLevel welt, LivingEntity koenig, Vec3 ort) {
        // False sends it as a chat line, not to the action bar, and to every player on the server.
        welt.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_CHAT, koenig.getDisplayName()), false);
        // Der Titel geht nur an Spieler im Radius um den Vogel.
        Component titel = Component.translatable(ANSAGE_TITEL);
        Component untertitel = Component.translatable(ANSAGE_UNTERTITEL, koenig.getDisplayName());
        // Untertitel zuerst: erst der Titel bringt beide auf den Bildschirm.
        ClientboundSetSubtitleTextPacket untertitelPaket =
                new ClientboundSetSubtitleTextPacket(untertitel);
        ClientboundSetTitleTextPacket titelPaket =
                new ClientboundSetTitleTextPacket(titel);
        // The squared distance avoids a square root: 96 blocks gives 9216.
        double radiusQuadrat = TITEL_RADIUS * TITEL_RADIUS;
        // Only players in the bird's own dimension can get the title.
        for (ServerPlayer spieler : welt.players()) {
            if (spieler.position().distanceToSqr(ort) <= radiusQuadrat) {
                spieler.connection.send(untertitelPaket);
                spieler.connection.send(titelPaket);
            }
        }
    }

    /**
     * Drei Raketen nebeneinander über dem Ort; Form und Farben bestimmt {@link #rakete}.
     */
    static void feuerwerk(ServerLevel welt, Vec3 ort, Vereinsfarben farben) {
        for (int i = 0; i < RAKETEN; i++) {
            ItemStack raketenStack = rakete(farben, i);
            // i = 0, 1, 2 gives offsets -0.8, 0 and 0.8, along X only.
            double versatz = (i - 1) * 0.8; // drei nebeneinander
            FireworkRocketEntity rakete = new FireworkRocketEntity(welt,
                    ort.x + versatz, ort.y + 1.2, ort.z, raketenStack);
            welt.addFreshEntity(rakete);
        }
    }

    /**
     * Eine Rakete für die Salve {@code index} (0 große Kugel, 1 Stern mit Funkeln, 2 große Kugel):
     * Haupt- und Zweitfarbe, Übergang in die Zweitfarbe, mit Schweif; Flugdauer 1 oder 2.
     */
    static ItemStack rakete(Vereinsfarben farben, int index) {
        FireworkExplosion.Shape form = index == 1 ? FireworkExplosion.Shape.STAR : FireworkExplosion.Shape.LARGE_BALL;
        FireworkExplosion explosion = new FireworkExplosion(form,
                IntList.of(farben.hauptfarbe(), farben.zweitfarbe()),
                IntList.of(farben.zweitfarbe()), true, index == 1);
        ItemStack raketenStack = new ItemStack(Items.FIREWORK_ROCKET);
        // Flight duration 1 + index % 2: 1, 2, 1 for the three rockets.
        raketenStack.set(DataComponents.FIREWORKS, new Fireworks(1 + index % 2, List.of(explosion)));
        return raketenStack;
    }
}
