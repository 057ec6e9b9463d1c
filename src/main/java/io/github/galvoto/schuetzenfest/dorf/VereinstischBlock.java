/*
 * Handles a single table block on the server side only. Placing it founds a club through
 * Schuetzendorf.gruenden, passing the item's custom name and the placer's UUID, and reports the
 * result. Clicking with a book or a Festschrift hands out a new Festschrift named after the
 * village at the table. An empty-hand click founds a village if none exists there yet. Otherwise a
 * sneaking player is signed up for or off the parade, and a non-sneaking player gets the president
 * menu and the Gliederungen.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.koenig.Festschrift;
import io.github.galvoto.schuetzenfest.umzug.Umzug;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Der Vereinstisch: Beim Setzen gründet er einen Verein, ein Buch oder eine
 * Festschrift darauf ergibt eine neue Festschrift, und ein leerer Klick öffnet
 * das Präsidentenmenü oder meldet zum Umzug an.
 */
public class VereinstischBlock extends Block {

    // --- Der Tisch ---------------------------------------------------------
    // Eine Platte auf vier Vierkantbeinen.

    /** Geometrie in Sechzehntel-Blöcken. */
    private static final VoxelShape FORM = Shapes.or(
        Block.box(0, 12, 0, 16, 16, 16),   // die Platte
        Block.box(1, 0, 1, 4, 12, 4),
        Block.box(12, 0, 1, 15, 12, 4),
        Block.box(1, 0, 12, 4, 12, 15),
        Block.box(12, 0, 12, 15, 12, 15));

    public VereinstischBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every state returns the same fixed shape, whatever the position or context, so the outline
     * always shows the top and the four legs.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return FORM;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // On the client, only the base behaviour runs; founding and messages happen on the server
        // alone.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // An unnamed stack gives null, and null is what gets passed on as the requested name. The
        // UUID is likewise null when the placer is not a player.
        Component eigenerName = stack.getCustomName();
        Schuetzendorf.Gruendungsergebnis ergebnis = Schuetzendorf.gruenden(serverLevel, pos,
            eigenerName == null ? null : eigenerName.getString(),
            by instanceof Player p ? p.getUUID() : null);
        if (by instanceof ServerPlayer spieler) {
            spieler.sendSystemMessage(ergebnis.meldung());
            // The date line is only added when founding succeeded and actually returned a village;
            // a failed attempt only gets the result message.
            if (ergebnis.art().erfolgreich() && ergebnis.dorf() != null) {
                spieler.sendSystemMessage(DorfTexte.terminZeile(serverLevel.getServer(), ergebnis.dorf()));
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Any other held item returns TRY_WITH_EMPTY_HAND, so useWithoutItem runs instead;
        // clicking while holding, say, dirt still opens the menu.
        if (!stapel.is(Items.BOOK) && !Festschrift.ist(stapel)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client answers SUCCESS so the hand swings, while the server does the actual work.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        // If no village covers this position, the Festschrift falls back to the generic name
        // "Schützenverein".
        String verein = Schuetzendorf.lesen(serverLevel.getServer()).dorfBei(pos)
            .map(Dorf::name).orElse("Schützenverein");
        ItemStack schrift = Festschrift.erstelle(serverLevel.getServer(), verein);
        // An existing Festschrift stack is swapped out whole: three old copies become three new
        // ones, and nothing is used up. A book costs one copy, and the new Festschrift is dropped
        // at the player if the inventory is full.
        if (Festschrift.ist(stapel)) {
            // Eine vorhandene Festschrift wird durch eine neue in gleicher Anzahl ersetzt.
            spieler.setItemInHand(hand, schrift.copyWithCount(stapel.getCount()));
        } else {
            stapel.consume(1, spieler);
            if (!spieler.getInventory().add(schrift)) {
                spieler.spawnAtLocation(serverLevel, schrift);
            }
        }
        spieler.sendSystemMessage(Component.translatable("festschrift.schuetzenfest.erhalten"));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        Optional<Dorf> dorf = Schuetzendorf.lesen(serverLevel.getServer()).dorfBei(pos);
        if (dorf.isEmpty()) {
            // Kein Verein an diesem Tisch: Gründung versuchen. Weiter geht es
            // nur, wenn schon ein Dorf zu nah liegt und gemeldet wurde.
            Schuetzendorf.Gruendungsergebnis ergebnis =
                Schuetzendorf.gruenden(serverLevel, pos, null, spieler.getUUID());
            spieler.sendSystemMessage(ergebnis.meldung());
            // Every result except ZU_NAH with a known village ends the click here, including a
            // successful founding. The menu only opens on a later click.
            if (ergebnis.art() != Schuetzendorf.Gruendung.ZU_NAH || ergebnis.dorf() == null) {
                return InteractionResult.SUCCESS;
            }
            dorf = Optional.of(ergebnis.dorf());
        }
        // Schleichen meldet zum Umzug an oder ab, sonst öffnet sich das Menü.
        if (spieler.isSecondaryUseActive()) {
            // A player with no parade section is signed up to march along; anyone already in the
            // parade is switched to watching instead.
            if (Umzug.zugteilVon(spieler.getUUID()).isEmpty()) {
                Umzugsanmeldung.mitmarschieren(spieler);
            } else {
                Umzugsanmeldung.zuschauen(spieler);
            }
            return InteractionResult.SUCCESS;
        }
        // The menu is opened first, and then the Gliederungen of the same village are shown.
        PraesidentMenue.oeffnen(spieler, dorf.get());
        Gliederungen.zeigen(spieler, dorf.get());
        return InteractionResult.SUCCESS;
    }
}
