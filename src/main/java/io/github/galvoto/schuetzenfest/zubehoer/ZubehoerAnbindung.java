package io.github.galvoto.schuetzenfest.zubehoer;

import io.github.galvoto.schuetzenfest.kleidung.Kleidungsplatz;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Schnittstelle zu den Kleidungsplätzen eines Trägers.
 */
public interface ZubehoerAnbindung {

    /** Was trägt der Träger am Platz? Leerer Stack, wenn nichts da ist. */
    ItemStack getragen(LivingEntity traeger, Kleidungsplatz platz);

    /** Legt den Stack am Platz an. {@code true}, wenn der Platz vorhanden war. */
    boolean setzen(LivingEntity traeger, Kleidungsplatz platz, ItemStack stack);

    /**
     * Legt fest, was dieses Item darf und wie es im Tragen gepflegt wird.
     */
    void regelnFestlegen(Item item, KleidungsRegeln regeln);
}
