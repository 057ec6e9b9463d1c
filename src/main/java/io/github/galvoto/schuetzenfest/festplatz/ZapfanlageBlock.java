/*
 * Handles the beer tap: a player clicks it with a glass, a tray or a meter board, and it fills
 * that item from a drinks barrel found up to three blocks below. With any other item the click
 * falls through to the empty-hand path, which only shows the barrel's status. The tapping itself
 * runs only on the server. It goes from useItemOn through zapfen to one of the three fill methods.
 * Each fill method checks its limits first, then takes payment, then removes empty glasses and
 * portions from the barrel, and finally hands out or updates the item.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.ModSounds;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Zapfanlage: zapft aus dem Getränkefass, das unter ihr steht. Ohne Fass
 * darunter zapft sie nichts und zeigt einen Hinweis.
 */
public class ZapfanlageBlock extends DekoBlock {

    /** Wie viele Blöcke tief die Anlage unter sich nach einem Fass sucht. */
    public static final int SUCHTIEFE = 3;

    // Sockel, Säule und Hahn — in sechzehntel Blöcken.
    private static final double[][] FORM = {
        {4, 0, 4, 12, 2, 12},
        {6, 2, 6, 10, 13, 10},
        {7, 8, 2, 9, 11, 6},
    };

    public ZapfanlageBlock(BlockBehaviour.Properties properties) {
        // The three boxes from FORM (base, column, spout, in sixteenths of a block) are handed to
        // DekoBlock as the block's shape.
        super(properties, FORM, false);
    }

    /**
     * Das Fass, an das die Anlage angeschlossen ist: das nächste Fass unter
     * ihr, höchstens {@link #SUCHTIEFE} Blöcke tief. Das erste gefundene zählt.
     */
    public static Optional<BlockPos> findeFass(Level level, BlockPos zapfanlage) {
        // Scans downward from one block below, so a tap at y=64 checks 63, 62 and 61; blocks in
        // between may be anything, and the first barrel found is the one used.
        for (int i = 1; i <= SUCHTIEFE; i++) {
            BlockPos p = zapfanlage.below(i);
            if (level.getBlockState(p).getBlock() instanceof GetraenkefassBlock) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    /**
     * Zieht `gewuenscht` Portionen vom Fass — gedeckelt auf das, was drin ist.
     * Gibt zurück, wie viel wirklich floss.
     */
    public static int abzapfen(Level level, BlockPos fassPos, int gewuenscht) {
        BlockState fass = level.getBlockState(fassPos);
        // The barrel's remaining portions are read fresh from the block state, so two taps over
        // the same barrel always work on the current count.
        int portionen = fass.getValue(GetraenkefassBlock.PORTIONEN);
        int menge = FassRegeln.abzapfbar(portionen, gewuenscht);
        // When nothing can be tapped the block is left untouched, so no block update is sent.
        if (menge > 0) {
            level.setBlockAndUpdate(fassPos, fass.setValue(GetraenkefassBlock.PORTIONEN, portionen - menge));
        }
        // Callers get the amount that actually flowed; the fill methods ignore it because they
        // have already checked the portion count themselves.
        return menge;
    }

    private static boolean zapfbar(ItemStack stapel) {
        return stapel.is(FestplatzItems.BIERGLAS)
            || stapel.is(FestplatzItems.TABLETT)
            || stapel.is(FestplatzItems.METERBRETT);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level, BlockPos pos,
            Player spieler, InteractionHand hand, BlockHitResult treffer) {
        // Any other item returns TRY_WITH_EMPTY_HAND, so useWithoutItem runs next and shows the
        // barrel's status.
        if (!zapfbar(stapel)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND; // weiter wie mit leerer Hand: Fassstatus zeigen
        }
        if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer sp) {
            return zapfen(serverLevel, pos, sp, hand) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        // On the client the click simply counts as handled; whether tapping worked is decided only
        // on the server.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
            BlockHitResult treffer) {
        if (spieler instanceof ServerPlayer sp) {
            Optional<BlockPos> fass = findeFass(level, pos);
            // Shows the barrel's fill status in the overlay, or the no-barrel notice when none
            // sits within SUCHTIEFE below.
            sp.sendOverlayMessage(fass.isPresent()
                ? GetraenkefassBlock.status(level.getBlockState(fass.get()))
                : Component.translatable("meldung.schuetzenfest.zapfanlage.kein_fass"));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Der Abzug der Anlage: füllt Glas, Tablett oder Meterbrett aus dem Fass
     * darunter.
     */
    public static boolean zapfen(ServerLevel level, BlockPos pos, ServerPlayer spieler, InteractionHand hand) {
        ItemStack stapel = spieler.getItemInHand(hand);
        Optional<BlockPos> fassPos = findeFass(level, pos);
        if (fassPos.isEmpty()) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.zapfanlage.kein_fass"));
            return false;
        }
        BlockState fass = level.getBlockState(fassPos.get());
        Getraenk sorte = fass.getValue(GetraenkefassBlock.SORTE);
        int portionen = fass.getValue(GetraenkefassBlock.PORTIONEN);
        // An empty barrel is rejected here for every item type. Because of this the glass path can
        // tap one portion without checking the count again.
        if (portionen <= 0) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fass.leer"));
            return false;
        }

        boolean ok;
        if (stapel.is(FestplatzItems.BIERGLAS)) {
            ok = glasFuellen(level, fassPos.get(), spieler, hand, stapel, sorte);
        } else if (stapel.is(FestplatzItems.TABLETT)) {
            ok = tablettFuellen(level, fassPos.get(), spieler, stapel, sorte, portionen);
        } else if (stapel.is(FestplatzItems.METERBRETT)) {
            ok = meterbrettFuellen(level, fassPos.get(), spieler, hand, stapel, sorte, portionen);
        } else {
            ok = false;
        }
        if (ok) {
            // The sound is played at the tap, not at the barrel, and only on success; with a null
            // player it is sent to every nearby listener, including the one tapping.
            level.playSound(null, pos, ModSounds.FESTPLATZ_ZAPFEN, SoundSource.BLOCKS, 1f, 1f);
        }
        return ok;
    }

    /** Ein Glas: eine bezahlte Portion, ein volles Glas. */
    private static boolean glasFuellen(ServerLevel level, BlockPos fassPos, ServerPlayer spieler,
            InteractionHand hand, ItemStack stapel, Getraenk sorte) {
        // Payment comes before tapping, so a failed payment leaves the barrel and the glass
        // unchanged.
        if (!Kasse.aktuelle().bezahlen(spieler, Kasse.Posten.GLAS, 1)) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.zapfanlage.nicht_bezahlt"));
            return false;
        }
        abzapfen(level, fassPos, 1);
        ItemStack voll = new ItemStack(FestplatzItems.getraenk(sorte));
        // ItemUtils verbraucht ein leeres Glas und gibt das volle in die Hand
        // oder, wenn noch leere übrig sind, ins Inventar.
        spieler.setItemInHand(hand, ItemUtils.createFilledResult(stapel, spieler, voll));
        return true;
    }

    /**
     * Füllt so viele Gläser aufs Tablett, wie Platz, Portionen und leere
     * Gläser im Inventar erlauben.
     */
    private static boolean tablettFuellen(ServerLevel level, BlockPos fassPos, ServerPlayer spieler,
            ItemStack tablett, Getraenk sorte, int portionen) {
        FestplatzKomponenten.TablettInhalt inhalt = TablettItem.inhalt(tablett);
        // An empty tray accepts any drink and takes on the barrel's kind; a tray that is partly
        // filled only accepts the same kind.
        if (!inhalt.leer() && inhalt.sorte() != sorte) {
            spieler.sendOverlayMessage(Component.translatable(
                "meldung.schuetzenfest.zapfanlage.andere_sorte_auf_tablett", FestplatzTexte.sorte(inhalt.sorte())));
            return false;
        }
        // A tray holds at most eight glasses; for example, with 5 already on it there is room for
        // 3.
        int platz = 8 - inhalt.anzahl();
        if (platz <= 0) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.tablett.voll"));
            return false;
        }
        int glaeser = Ausschank.zaehlen(spieler, FestplatzItems.BIERGLAS);
        // The fill is the smallest of free room, portions and empty glasses: room 3, 10 portions
        // and 2 glasses give menge 2.
        int menge = Math.min(platz, Math.min(portionen, glaeser));
        if (menge <= 0) {
            spieler.sendOverlayMessage(Component.translatable(
                "meldung.schuetzenfest.zapfanlage.keine_glaeser", 1));
            return false;
        }
        // The price is charged per glass, menge times, and only after every limit has passed.
        if (!Kasse.aktuelle().bezahlen(spieler, Kasse.Posten.GLAS, menge)) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.zapfanlage.nicht_bezahlt"));
            return false;
        }
        Ausschank.nehmen(spieler, FestplatzItems.BIERGLAS, menge);
        abzapfen(level, fassPos, menge);
        // The tray stack in the player's hand is changed in place; only its contents component is
        // rewritten, with the old count plus menge.
        tablett.set(FestplatzKomponenten.TABLETT_INHALT,
            new FestplatzKomponenten.TablettInhalt(sorte, inhalt.anzahl() + menge));
        return true;
    }

    /**
     * Alle Gläser der Brettreihe auf einmal — oder gar keins.
     */
    private static boolean meterbrettFuellen(ServerLevel level, BlockPos fassPos, ServerPlayer spieler,
            InteractionHand hand, ItemStack brett, Getraenk sorte, int portionen) {
        // A meter board is always filled completely with 11 glasses; if anything is short, nothing
        // is filled at all.
        int n = 11;
        if (portionen < n) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.zapfanlage.zu_wenig", n));
            return false;
        }
        if (Ausschank.zaehlen(spieler, FestplatzItems.BIERGLAS) < n) {
            spieler.sendOverlayMessage(Component.translatable(
                "meldung.schuetzenfest.zapfanlage.keine_glaeser", n));
            return false;
        }
        // The board is billed as one METERBRETT item rather than eleven glasses. Payment is tried
        // only after the portion and glass checks have passed.
        if (!Kasse.aktuelle().bezahlen(spieler, Kasse.Posten.METERBRETT, 1)) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.zapfanlage.nicht_bezahlt"));
            return false;
        }
        Ausschank.nehmen(spieler, FestplatzItems.BIERGLAS, n);
        abzapfen(level, fassPos, n);

        ItemStack voll = new ItemStack(FestplatzItems.METERBRETT_VOLL);
        // The drink kind is stored as a block-state property on the item, so a placed full board
        // takes on that SORTE.
        voll.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
            .with(MeterbrettBlock.SORTE, sorte));
        spieler.setItemInHand(hand, ItemUtils.createFilledResult(brett, spieler, voll));
        return true;
    }
}
