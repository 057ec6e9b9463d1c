package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.block.KugelfangkastenBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Rechtsklick auf einen Kugelfangkasten setzt den Vogel in dessen unteres Feld ein; das Item wird
 * dabei verbraucht (außer im Kreativmodus). Alte Vögel mit gefallenem Rumpf werden entfernt;
 * hängt dort noch ein anderer Vogel, bleibt der Klick verwehrt.
 */
public class HolzvogelItem extends Item {

    public HolzvogelItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Ein Klick aufs obere Feld wird auf das darunterliegende untere Feld umgelenkt
        BlockPos pos = context.getClickedPos();
        BlockState zustand = context.getLevel().getBlockState(pos);
        if (!zustand.is(ModBloecke.KUGELFANGKASTEN)) return InteractionResult.PASS;
        // Only a lower half takes the bird. A click on an upper half is checked one block below.
        if (!KugelfangkastenBlock.istUnten(zustand)) {
            pos = pos.below();
            zustand = context.getLevel().getBlockState(pos);
            if (!KugelfangkastenBlock.istUnten(zustand)) return InteractionResult.PASS;
        }
        // The client reports success without placing, so the hand animation plays; only the server
        // spawns.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player spieler = context.getPlayer();

        // Alte Vögel dieses Kastens: mit gefallenem Rumpf werden sie entfernt, sonst ist der Kasten belegt
        boolean belegt = false;
        // Finds birds whose box overlaps this lower block.
        for (HolzvogelEntity alt : level.getEntitiesOfClass(HolzvogelEntity.class, new AABB(pos))) {
            // On the server, zustand() is the real state.
            if (alt.zustand().rumpfGefallen()) {
                alt.discard();
            } else {
                belegt = true;
            }
        }
        if (belegt) {
            if (spieler instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.translatable("meldung.schuetzenfest.vogel.kasten_belegt"));
            }
            return InteractionResult.FAIL;
        }

        Direction blickrichtung = zustand.getValue(KugelfangkastenBlock.FACING);
        HolzvogelEntity vogel = new HolzvogelEntity(ModEntities.HOLZVOGEL, level);
        vogel.einsetzen(VogelKonfig.aktuell().vorlage(), pos, blickrichtung);
        level.addFreshEntity(vogel);
        // Without a player, the item is always consumed; only creative players keep it.
        if (spieler == null || !spieler.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        if (spieler instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable("meldung.schuetzenfest.vogel.eingesetzt"));
        }
        return InteractionResult.SUCCESS;
    }
}
