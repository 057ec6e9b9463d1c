/*
 * Registers the air rifle's two data components and the rifle item as static initializers that run
 * when the class is first touched; register() is empty and only triggers them. STAND holds the
 * position of the stand a rifle was taken from, and SERIE a list of ring values. Both are saved
 * with the item and synced to clients.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Datenkomponenten des Vereinsluftgewehrs (zugehöriger Stand, Serie) plus
 * das Vereinsluftgewehr selbst (Schusslogik in VereinsluftgewehrItem).
 */
public final class SchiesskellerItems {
    /**
     * Saved with the BlockPos codec and sent with its stream codec; nehmen in the rifle stand sets
     * it.
     */
    public static final DataComponentType<BlockPos> STAND = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE, Schuetzenfest.id("vereinsgewehr_stand"),
        DataComponentType.<BlockPos>builder()
            .persistent(BlockPos.CODEC)
            .networkSynchronized(BlockPos.STREAM_CODEC)
            .build());

    /** Ringwerte der Serie, je 0..10. */
    public static final DataComponentType<List<Integer>> SERIE = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE, Schuetzenfest.id("vereinsgewehr_serie"),
        DataComponentType.<List<Integer>>builder()
            .persistent(Codec.intRange(0, 10).listOf())
            .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()))
            .build());

    /**
     * Assigned in the static block because the key is needed twice, for setId and for the registry
     * entry.
     */
    public static final Item VEREINSLUFTGEWEHR;

    static {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Schuetzenfest.id("vereinsluftgewehr"));
        // stacksTo(1) keeps every rifle a separate item with its own STAND and SERIE values; when
        // loading saved data, the SERIE codec rejects ring values outside 0 to 10.
        VEREINSLUFTGEWEHR = Registry.register(BuiltInRegistries.ITEM, key,
            new VereinsluftgewehrItem(new Item.Properties().stacksTo(1).setId(key)));
    }

    private SchiesskellerItems() {
    }

    /**
     * Empty; the call only makes the class initialize and run the registrations above.
     */
    static void register() {
    }
}
