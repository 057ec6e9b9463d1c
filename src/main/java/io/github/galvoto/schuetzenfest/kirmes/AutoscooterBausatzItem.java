package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festaufbau.AutoscooterPlan;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * Der Bausatz fuer den Autoscooter. Ein Rechtsklick baut die Halle nach
 * {@link AutoscooterPlan#halle()} in Blickrichtung auf, stellt die Wagen auf ihre Plaetze aus
 * {@link AutoscooterPlan#wagenPlaetze()} und die Kulisse dazu.
 */
public class AutoscooterBausatzItem extends Item {

    public AutoscooterBausatzItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client, and for a player that is not a ServerPlayer, nothing is built but SUCCESS
        // is still returned.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer spieler)) return InteractionResult.SUCCESS;

        // The hall starts in the block in front of the clicked face, not in the clicked block.
        BlockPos ursprung = ctx.getClickedPos().relative(ctx.getClickedFace());

        // The kit is consumed only after the hall stands. If the build fails, the player keeps it.
        if (!aufbauen(level, ursprung, ctx.getHorizontalDirection(), spieler)) {
            return InteractionResult.FAIL;
        }

        ctx.getItemInHand().consume(1, spieler);
        spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.bausatz.autoscooter"));
        level.playSound(null, ursprung, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.6F, 1.2F);
        return InteractionResult.SUCCESS;
    }

    /**
     * Richtet die Halle auf, stellt die Wagen hinein und die Kulisse dazu. Gibt {@code false}
     * zurueck, wenn die Halle nicht gebaut werden konnte.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts,
                                   ServerPlayer spieler) {
        Bauplan halle = AutoscooterPlan.halle();
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, halle, spieler)) return false;

        // farbe counts only wagons that were really placed. It sets both the colour and the
        // alternating direction. If the second spot is blocked, the third spot gets farbe 1 and
        // faces backward.
        int farbe = 0;
        for (Bauplan.Pos platz : AutoscooterPlan.wagenPlaetze()) {
            BlockPos wo = BausatzItem.welt(ursprung, vorwaerts, halle, platz.x(), platz.y(), platz.z());
            /* Die Wagen stehen abwechselnd vorwaerts und rueckwaerts. */
            AutoscooterWagen wagen = AutoscooterItem.aufstellen(level,
                    new Vec3(wo.getX() + 0.5, wo.getY() + 0.0625, wo.getZ() + 0.5),
                    vorwaerts.toYRot() + (farbe % 2 == 0 ? 0F : 180F));
            if (wagen != null) wagen.setFarbe(farbe++);
        }
        // The backdrop goes up even when some wagon spots stayed empty.
        kulisseAufstellen(level, ursprung, vorwaerts);
        return true;
    }

    /**
     * Stellt die Kulisse ueber die Halle: von der vorderen bis zur hinteren Ecke, verankert bei
     * {@link AutoscooterKulisse#ANKER_X}.
     */
    public static AutoscooterKulisseEntity kulisseAufstellen(ServerLevel level, BlockPos ursprung,
                                                             Direction vorwaerts) {
        Bauplan halle = AutoscooterPlan.halle();
        // The corners are plan positions (0,0,0) and (13,0,19). They are mapped into the world by
        // the same rotation as the hall.
        return AutoscooterKulisseEntity.aufstellen(level,
                BausatzItem.welt(ursprung, vorwaerts, halle, 0, 0, 0),
                BausatzItem.welt(ursprung, vorwaerts, halle, 13, 0, 19),
                BausatzItem.welt(ursprung, vorwaerts, halle, AutoscooterKulisse.ANKER_X, 0, 0),
                vorwaerts);
    }
}
