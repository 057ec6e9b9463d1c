package io.github.galvoto.schuetzenfest.client.getraenk;

import com.mojang.serialization.MapCodec;

import io.github.galvoto.schuetzenfest.client.anzeige.AnzeigeEinstellungen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Bedingte Item-Modell-Eigenschaft: wahr, wenn das Glas dreidimensional
 * gezeichnet werden soll – in der eigenen Hand (erste und dritte Person), in
 * den Haenden naher Spieler und bei nahen Dorfbewohnern (Bodenkontext).
 * Merkt sich dabei den Traeger samt Haltung fuer den Renderer.
 */
public record Glas3dEigenschaft() implements ConditionalItemModelProperty {

    /**
     * The property has no fields, so one unit codec covers every instance.
     */
    public static final MapCodec<Glas3dEigenschaft> MAP_CODEC = MapCodec.unit(new Glas3dEigenschaft());

    /** Reichweite in Bloecken, bis zu der Glaeser anderer 3D gezeichnet werden. */
    public static final double WEITE_ANDERE = 16.0;

    public enum Art { ICH, HAND_RECHTS, HAND_LINKS, ARME }

    public record Traeger(LivingEntity entity, Art art) {
    }

    /**
     * A handoff slot: get sets it and traegerNehmen empties it. It holds only the most recent
     * evaluation, so the renderer must take it before the next get overwrites it.
     */
    private static @Nullable Traeger letzter;

    @Override
    public boolean get(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed,
                       ItemDisplayContext displayContext) {
        Art art = art(displayContext, entity);
        // Cleared when the glass is not drawn in 3D, so an earlier carrier cannot be reused.
        letzter = art != null && entity != null ? new Traeger(entity, art) : null;
        return art != null;
    }

    /**
     * Null means the glass is drawn flat. Without an entity it is always flat.
     */
    private static @Nullable Art art(ItemDisplayContext kontext, @Nullable LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        AnzeigeEinstellungen.Werte werte = AnzeigeEinstellungen.aktuell();
        Minecraft mc = Minecraft.getInstance();
        boolean ich = entity == mc.player;
        return switch (kontext) {
            // First person only ever applies to the own player.
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND ->
                    ich && werte.glas3d() ? Art.ICH : null;
            case THIRD_PERSON_RIGHT_HAND ->
                    dritte(mc, entity, ich, werte) ? Art.HAND_RECHTS : null;
            case THIRD_PERSON_LEFT_HAND ->
                    dritte(mc, entity, ich, werte) ? Art.HAND_LINKS : null;
            // Bodenkontext nur bei fremden Dorfbewohnern (Arme-Haltung).
            case GROUND ->
                    !ich && entity instanceof Villager && werte.glas3dAndere() && nah(mc, entity)
                            ? Art.ARME : null;
            default -> null;
        };
    }

    private static boolean dritte(Minecraft mc, LivingEntity entity, boolean ich,
                                  AnzeigeEinstellungen.Werte werte) {
        if (ich) {
            // While a container screen is open, the own glass is drawn flat in third person.
            return werte.glas3d() && !(mc.gui.screen() instanceof AbstractContainerScreen<?>);
        }
        // Fremde Glaeser nur bei Spielern in der Naehe und eingeschalteter Einstellung.
        return entity instanceof Player && werte.glas3dAndere() && nah(mc, entity);
    }

    private static boolean nah(Minecraft mc, LivingEntity entity) {
        // Compared squared to avoid a root: 16 blocks gives 256. Without a local player, nothing
        // counts as near.
        return mc.player != null && entity.distanceToSqr(mc.player) <= WEITE_ANDERE * WEITE_ANDERE;
    }

    /** Liefert den zuletzt gemerkten Traeger und leert ihn, damit er nicht fuer
     *  ein anderes Glas weiterverwendet wird. */
    static @Nullable Traeger traegerNehmen() {
        Traeger traeger = letzter;
        letzter = null;
        return traeger;
    }

    @Override
    public MapCodec<Glas3dEigenschaft> type() {
        return MAP_CODEC;
    }
}
