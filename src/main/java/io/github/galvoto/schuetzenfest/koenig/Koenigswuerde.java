package io.github.galvoto.schuetzenfest.koenig;

import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.kleidung.KleidungsItems;
import io.github.galvoto.schuetzenfest.kleidung.Kleidungsplatz;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.ruf.RufGrund;
import io.github.galvoto.schuetzenfest.zubehoer.KleidungsRegeln;
import io.github.galvoto.schuetzenfest.zubehoer.Zubehoer;
import io.github.galvoto.schuetzenfest.zubehoer.ZubehoerAnbindung;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Krönung des Königs und die Regeln für das Tragen der Königskette.
 */
public final class Koenigswuerde {

    public static final String KETTE_UEBERGEGANGEN = "message.schuetzenfest.koenigskette.uebergegangen";

    /** Wird nach jeder Krönung ausgelöst. */
    public static final Event<Gekroent> GEKROENT = EventFactory.createArrayBacked(Gekroent.class,
            hoerer -> (server, koenig, historie) -> {
                // Listeners run in registration order. An exception in one stops the ones after it
                // and aborts kroenen.
                for (Gekroent h : hoerer) {
                    h.gekroent(server, koenig, historie);
                }
            });

    private Koenigswuerde() {
    }

    @FunctionalInterface
    public interface Gekroent {
        void gekroent(MinecraftServer server, LivingEntity koenig, Koenigshistorie historie);
    }

    /**
     * Krönt den Schützen, trägt ihn ins Register ein und legt ihm die Königskette an.
     *
     * @return die neue Kette
     * @throws IllegalStateException wenn nicht auf dem Server aufgerufen
     */
    public static ItemStack kroenen(LivingEntity koenig) {
        if (!(koenig.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Krönung nur auf dem Server");
        }
        MinecraftServer server = level.getServer();

        // The register is read, replaced with the new history and written back before anything
        // else. Each crowning is stamped with the server's wall-clock time.
        Koenigshistorie neu = KoenigsRegister.lesen(server)
                .kroenen(koenig.getUUID(), Generation.name(koenig), System.currentTimeMillis());
        KoenigsRegister.schreiben(server, neu);

        if (koenig instanceof ServerPlayer sp) {
            Ruf.aendern(sp, RufGrund.KOENIG_GEWORDEN);
        }

        ItemStack kette = new ItemStack(KleidungsItems.KOENIGSKETTE);
        kette.set(KoenigsKomponenten.KOENIGSKETTE,
                KoenigsketteDaten.aus(neu.amtierend().orElseThrow(), neu.vorgaenger()));

        /* Eine schon getragene Königskette wird entfernt. Passt die neue nicht auf den
           Kettenplatz, kommt sie bei Spielern ins Inventar oder fällt auf den Boden. */
        ZubehoerAnbindung zubehoer = Zubehoer.anbindung();
        ItemStack getragen = zubehoer.getragen(koenig, Kleidungsplatz.KETTE);
        // An old royal chain in the slot is dropped and not returned. Any other item stays in
        // place, so the new chain takes the fallback below.
        if (getragen.is(KleidungsItems.KOENIGSKETTE)) {
            zubehoer.setzen(koenig, Kleidungsplatz.KETTE, ItemStack.EMPTY);
            getragen = ItemStack.EMPTY;
        }
        if (getragen.isEmpty() && zubehoer.setzen(koenig, Kleidungsplatz.KETTE, kette.copy())) {
            /* sitzt */
        } else if (koenig instanceof Player spielerKoenig) {
            // A copy is used because Inventory.add may shrink the stack it takes. The returned
            // kette keeps its count.
            ItemStack rest = kette.copy();
            if (!spielerKoenig.getInventory().add(rest)) {
                koenig.spawnAtLocation(level, rest);
            }
        }

        if (koenig instanceof ServerPlayer spieler) {
            Orden.verleihen(spieler, OrdenArt.KOENIGSSCHUSS);
        }

        // Listeners run last, after the register is written and the chain handed out, so the
        // history they get always has a reigning king.
        GEKROENT.invoker().gekroent(server, koenig, neu);
        return kette;
    }

    /**
     * Prüft, ob die Kette Daten trägt und ihre Amtszeit laut Register gültig ist.
     *
     * <p>Auf dem Client gilt jede Kette mit Daten als gültig.</p>
     */
    public static boolean istGueltig(ItemStack stack, Level level) {
        KoenigsketteDaten daten = stack.get(KoenigsKomponenten.KOENIGSKETTE);
        if (daten == null) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Validity depends only on the register accepting the term. The owner is not checked
            // here.
            return KoenigsRegister.lesen(serverLevel.getServer()).istGueltig(daten.amtszeit());
        }
        return true;
    }

    /** Nur der gekrönte Kopf trägt seine Kette. */
    public static boolean darfTragen(ItemStack stack, LivingEntity traeger) {
        KoenigsketteDaten daten = stack.get(KoenigsKomponenten.KOENIGSKETTE);
        return daten != null && daten.koenig().equals(traeger.getUUID())
                && istGueltig(stack, traeger.level());
    }

    /**
     * Benachrichtigt einen Spieler, wenn ihm die Kette abgenommen wurde.
     */
    static void meldeUebergang(LivingEntity traeger) {
        if (traeger instanceof ServerPlayer spieler) {
            spieler.sendSystemMessage(Component.translatable(KETTE_UEBERGEGANGEN));
        }
    }

    public static final KleidungsRegeln KETTEN_REGELN = new KleidungsRegeln() {
        @Override
        public boolean darfAnlegen(ItemStack stack, LivingEntity traeger) {
            return darfTragen(stack, traeger);
        }

        @Override
        public boolean bleibtAngelegt(ItemStack stack, LivingEntity traeger) {
            // Once worn, a chain stays on for as long as its term is valid, whoever wears it.
            // Ownership is only checked when putting it on.
            return istGueltig(stack, traeger.level());
        }

        @Override
        public void entfernt(ItemStack stack, LivingEntity traeger) {
            meldeUebergang(traeger);
        }
    };
}
