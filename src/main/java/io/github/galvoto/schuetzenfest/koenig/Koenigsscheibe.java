package io.github.galvoto.schuetzenfest.koenig;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.Koenigstitel;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.AABB;

/**
 * Die Königsscheibe: Nach jeder Krönung wird sie beschriftet und in einem Rahmen in der
 * Bürgerhalle eines Dorfes aufgehängt, oder, wenn das nicht geht, dem König gegeben.
 */
public final class Koenigsscheibe {

    public static final String NAME = "item.schuetzenfest.koenigsscheibe.beschriftet";
    public static final String LORE_KOENIG = "item.schuetzenfest.koenigsscheibe.koenig";
    public static final String LORE_AMTSZEIT = "item.schuetzenfest.koenigsscheibe.amtszeit";

    public static final String HAENGT = "message.schuetzenfest.koenigsscheibe.haengt";
    public static final String INVENTAR = "message.schuetzenfest.koenigsscheibe.inventar";

    /**
     * Höchstabstand zwischen der Vorderkante einer Festwiese und dem König, in dem ihr
     * Dorf die Scheibe aufhängt, wenn kein Ausrichterdorf mit Festwiese da ist.
     */
    public static final int SUCHWEITE = 256;

    /* Höhen über dem Boden und seitliche Reichweite der Aufhängeplätze. */
    static final int[] HOEHEN = { 2, 3, 4 };
    static final int SEITE = 9;

    private Koenigsscheibe() {
    }

    /**
     * Die mit König, Jahr und Amtszeit beschriftete Scheibe.
     */
    public static ItemStack erstelle(String koenig, int jahr, int amtszeit) {
        ItemStack stack = new ItemStack(FestInhalte.KOENIGSSCHEIBE);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable(NAME, String.valueOf(jahr), koenig).withStyle(ChatFormatting.GOLD));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable(LORE_KOENIG, koenig).withStyle(ChatFormatting.GRAY),
                Component.translatable(LORE_AMTSZEIT, amtszeit).withStyle(ChatFormatting.GRAY))));
        return stack;
    }

    /**
     * Alle Plätze, je Platz Tiefe, seitlicher Versatz und Höhe über dem Boden. Je Höhe
     * erst die Mitte, dann abwechselnd links und rechts nach außen.
     */
    static List<int[]> plaetze() {
        // With three heights and SEITE = 9, this gives 3 × (1 + 2 × 9) = 57 places. The order is:
        // height 2 centre, −1, +1, −2, +2 … ±9, then height 3, then height 4.
        List<int[]> liste = new ArrayList<>();
        // Every place has the same depth, u blocks ahead of the front edge in the meadow's
        // direction. Only the sideways offset and the height vary.
        int u = 74;
        for (int dy : HOEHEN) {
            liste.add(new int[] { u, 0, dy });
            for (int a = 1; a <= SEITE; a++) {
                liste.add(new int[] { u, -a, dy });
                liste.add(new int[] { u, a, dy });
            }
        }
        return liste;
    }

    /** Alle Plätze als Blockposition auf der Festwiese, in derselben Reihenfolge. */
    public static List<BlockPos> plaetze(Festwiese wiese) {
        // Positive sideways offsets go to the clockwise side of the meadow's direction, negative
        // ones to the other side.
        Direction quer = wiese.richtung().getClockWise();
        return plaetze().stream()
                .map(p -> wiese.vorderkante()
                        .relative(wiese.richtung(), p[0])
                        .relative(quer, p[1])
                        .above(p[2]))
                .toList();
    }

    /**
     * Hängt die Scheibe in einem Rahmen am ersten freien Platz mit fester Wand dahinter auf.
     *
     * @return der benutzte Platz, oder leer, wenn kein Platz frei ist
     */
    public static Optional<BlockPos> aufhaengen(ServerLevel level, List<BlockPos> plaetze,
                                                Direction blick, ItemStack scheibe) {
        for (BlockPos p : plaetze) {
            // The wall is the block behind the frame. Its face pointing along blick, toward the
            // place, must be solid.
            BlockPos wand = p.relative(blick.getOpposite());
            // A place is skipped if it is unloaded, not air, has no solid face on the wall behind
            // it, or already has a frame there. Frames are therefore never stacked.
            if (!level.isLoaded(p)
                    || !level.getBlockState(p).isAir()
                    || !level.getBlockState(wand).isFaceSturdy(level, wand, blick)
                    || !level.getEntitiesOfClass(ItemFrame.class, new AABB(p)).isEmpty()) {
                continue;
            }
            ItemFrame rahmen = new ItemFrame(level, p, blick);
            // This also rejects places the frame itself cannot hold on to, and the search moves on
            // to the next place.
            if (!rahmen.survives()) {
                continue;
            }
            // Only a copy goes into the frame. When no place is found, the caller's stack is still
            // whole and can be handed to the king.
            rahmen.setItem(scheibe.copy(), false);
            level.addFreshEntity(rahmen);
            return Optional.of(p);
        }
        return Optional.empty();
    }

    /**
     * Welches Dorf hängt die Scheibe auf?
     *
     * <p>Das Ausrichterdorf, wenn es eine Festwiese hat, sonst das Dorf mit Festwiese,
     * deren Vorderkante innerhalb von {@link #SUCHWEITE} am nächsten liegt.</p>
     */
    static Optional<Dorf> hallenDorf(MinecraftServer server, BlockPos bei) {
        DorfRegister register = Schuetzendorf.lesen(server);
        // The host village always wins if it has a meadow, however far away the king is. Distance
        // only matters without one.
        Optional<Dorf> ausrichter = register.ausrichterDorf()
                .filter(d -> d.festwiese().isPresent());
        if (ausrichter.isPresent()) {
            return ausrichter;
        }
        // A village counts only if its front edge is strictly closer than SUCHWEITE. The nearest
        // of these is chosen by squared distance.
        return register.doerfer().stream()
                .filter(d -> d.festwiese().isPresent())
                .filter(d -> d.festwiese().get().vorderkante().closerThan(bei, SUCHWEITE))
                .min(Comparator.comparingDouble(
                        d -> d.festwiese().get().vorderkante().distSqr(bei)));
    }

    /**
     * Hängt die Scheibe auf oder gibt sie dem König.
     */
    static void gekroent(MinecraftServer server, LivingEntity koenig, Koenigshistorie historie) {
        // An error is thrown if no king is reigning. kroenen fires this event only after writing
        // the new reigning entry.
        Koenigshistorie.Eintrag eintrag = historie.amtierend()
                .orElseThrow();
        ItemStack scheibe = erstelle(eintrag.name(),
                Koenigstitel.jahr(eintrag), eintrag.amtszeit());

        /* Aufgehängt wird nur, wenn der König in der Oberwelt ist. */
        ServerLevel level = server.overworld();
        // Kings outside the overworld get no village, so the disc goes straight to them.
        Optional<Dorf> dorf = koenig.level() == level
                ? hallenDorf(server, koenig.blockPosition())
                : Optional.empty();
        Optional<BlockPos> platz = dorf
                .flatMap(d -> aufhaengen(level,
                        plaetze(d.festwiese().get()),
                        d.festwiese().get().richtung().getOpposite(),
                        scheibe));

        if (platz.isPresent()) {
            Schuetzenfest.LOGGER.info(
                    "Königsscheibe von {} hängt in der Bürgerhalle von „{}“ bei {}",
                    eintrag.name(), dorf.get().name(), platz.get());
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(HAENGT, eintrag.name(), dorf.get().name())
                            .withStyle(ChatFormatting.GOLD),
                    false);
            return;
        }

        // Non-players, and players whose inventory cannot take the whole disc, get the rest
        // dropped at their feet. The cast holds because crowning only runs on a ServerLevel.
        if (!(koenig instanceof Player sp) || !sp.getInventory().add(scheibe)) {
            koenig.spawnAtLocation((ServerLevel) koenig.level(), scheibe);
        }
        // This message goes to every player king who did not get a hanging, even when the disc was
        // dropped on the ground.
        if (koenig instanceof ServerPlayer spieler) {
            spieler.sendSystemMessage(Component.translatable(INVENTAR));
        }
    }

    public static void register() {
        Koenigswuerde.GEKROENT.register(Koenigsscheibe::gekroent);
    }
}
