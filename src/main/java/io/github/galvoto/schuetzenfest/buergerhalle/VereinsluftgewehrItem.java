/*
 * Handles the shooting-range air rifle. use() checks the item cooldown and, on the server only,
 * calls schiessen(). schiessen() traces a ray, scores hits on SchiesskellerScheibeBlock, plays
 * sounds and records the shot in the stack's SERIE component, which carries the running series
 * between shots and into the tooltip. After ten shots the series is reported and removed.
 * inventoryTick() deletes stacks that carry a STAND position once their holder strays too far from
 * it.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Das Vereinsluftgewehr am Schiesskeller-Stand. 10 Schuss je Serie; getroffen wird nur eine
 * {@link SchiesskellerScheibeBlock}-Fläche. Entfernt sich der Schütze mehr als 16 Blöcke vom
 * Stand, verschwindet das Gewehr.
 */
public class VereinsluftgewehrItem extends Item {
    /** Reichweite eines Schusses in Blöcken. */
    public static final double REICHWEITE = 24.0;
    /** Abklingzeit nach einem Schuss in Ticks. */
    public static final int ABKLINGZEIT = 10;
    /** Erlaubter Abstand vom Stand in Blöcken. */
    public static final int LEINE = 16;

    public VereinsluftgewehrItem(Item.Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    public InteractionResult use(Level welt, Player spieler, InteractionHand hand) {
        ItemStack gewehr = spieler.getItemInHand(hand);
        // The check runs on both sides, so a rifle still cooling down fails on the client as well;
        // the cooldown itself is set in schiessen().
        if (spieler.getCooldowns().isOnCooldown(gewehr)) {
            return InteractionResult.FAIL;
        }
        // Nothing is fired on the client, but SUCCESS is still returned there.
        if (spieler instanceof ServerPlayer server) {
            schiessen(server, gewehr);
        }
        return InteractionResult.SUCCESS;
    }

    /** Ein Schuss. Liefert die getroffenen Ringe (0 = daneben). */
    public static int schiessen(ServerPlayer spieler, ItemStack gewehr) {
        ServerLevel welt = spieler.level();
        Vec3 ursprung = spieler.getEyePosition();
        Vec3 ziel = ursprung.add(spieler.getLookAngle().scale(REICHWEITE));
        // COLLIDER tests block collision shapes and Fluid.NONE ignores fluids, so the first solid
        // block within REICHWEITE ends the ray.
        BlockHitResult treffer = welt.clip(new ClipContext(
                ursprung, ziel, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, spieler));

        int ringe = 0;
        if (treffer.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = treffer.getBlockPos();
            BlockState state = welt.getBlockState(pos);
            // Any other block, or no block at all, counts as a miss with 0 rings.
            if (state.getBlock() instanceof SchiesskellerScheibeBlock) {
                ringe = SchiesskellerScheibeBlock.ringe(state, pos, treffer.getLocation());
                // A ten is marked by a higher pitch, 2.0 instead of 1.5.
                welt.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.5F, ringe == 10 ? 2.0F : 1.5F);
            }
        }
        // Der Schuss knallt auch daneben.
        welt.playSound(null, spieler.getX(), spieler.getY(), spieler.getZ(), ModSounds.GEWEHR_SCHUSS, SoundSource.PLAYERS, 0.5F, 1.9F);

        // The cooldown is set on every shot, hit or miss.
        spieler.getCooldowns().addCooldown(gewehr, ABKLINGZEIT);

        List<Integer> serieAlt = gewehr.getOrDefault(SchiesskellerItems.SERIE, List.of());
        // The stored value is immutable (List.of() by default, List.copyOf when written), so it is
        // copied into a mutable list before adding.
        List<Integer> serie = new ArrayList<>(serieAlt);
        serie.add(ringe);
        int summe = SchiesskellerWertung.summe(serie);

        spieler.sendOverlayMessage(ringe > 0
                ? Component.translatable("meldung.schuetzenfest.schiesskeller.treffer", ringe, serie.size(), 10, summe)
                : Component.translatable("meldung.schuetzenfest.schiesskeller.daneben", serie.size(), 10, summe));

        // The tenth shot closes the series. With nine stored entries, the new one makes the size
        // 10, the summary goes out and the component is dropped, so the next shot starts again at
        // 1.
        if (serie.size() >= 10) {
            spieler.sendSystemMessage(Component.translatable(
                    "meldung.schuetzenfest.schiesskeller.serie",
                    SchiesskellerWertung.liste(serie), summe, 100
            ));
            gewehr.remove(SchiesskellerItems.SERIE);
        } else {
            gewehr.set(SchiesskellerItems.SERIE, List.copyOf(serie));
        }
        return ringe;
    }

    /**
     * Die Leine: mehr als 16 Blöcke vom Stand weg, und das Gewehr ist weg.
     */
    @Override
    public void inventoryTick(ItemStack stapel, ServerLevel welt, Entity traeger, @Nullable EquipmentSlot slot) {
        // Only stacks that carry a stand position are leashed; all others are left alone.
        BlockPos stand = stapel.get(SchiesskellerItems.STAND);
        if (stand == null || !(traeger instanceof ServerPlayer spieler)) {
            return;
        }
        if (zuWeit(spieler, stand)) {
            // A count of 0 makes the stack empty, which takes the rifle out of the inventory.
            stapel.setCount(0);
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schiesskeller.bleibt"));
        }
    }

    static boolean zuWeit(ServerPlayer spieler, BlockPos stand) {
        // Squared distances are compared to avoid a square root. A stand at (0,64,0) has its
        // centre at (0.5,64.5,0.5). A player at x 16.5, same y and z, gives 256, which is not
        // greater than 256, so the rifle stays. At x 17 it gives 272.25 and the rifle goes.
        return Vec3.atCenterOf(stand).distanceToSqr(spieler.position()) > (double) (LEINE * LEINE);
    }

    @Override
    public void appendHoverText(ItemStack stapel, Item.TooltipContext kontext,
                                TooltipDisplay anzeige,
                                Consumer<Component> zeilen, TooltipFlag flag) {
        List<Integer> serie = stapel.getOrDefault(SchiesskellerItems.SERIE, List.of());
        // Shows the shots taken out of ten and their current sum; a stack without a series shows 0
        // shots.
        zeilen.accept(Component.translatable("tooltip.schuetzenfest.vereinsluftgewehr", serie.size(), 10, SchiesskellerWertung.summe(serie)));
    }
}
