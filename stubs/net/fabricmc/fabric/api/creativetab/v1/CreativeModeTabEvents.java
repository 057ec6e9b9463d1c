// Stand-in for CreativeModeTabEvents (the Fabric API): per-tab listener lists that add entries to a tab's output.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Makes one listener list per tab key on first request and reuses it afterwards.
 */
public final class CreativeModeTabEvents {
	private CreativeModeTabEvents() {}

	private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

	public static synchronized Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> key) {
		return EVENTS.computeIfAbsent(key, k -> EventFactory.createArrayBacked(ModifyOutput.class, l -> out -> {
			for (ModifyOutput h : l) h.modifyOutput(out);
		}));
	}

	@FunctionalInterface
	public interface ModifyOutput {
		void modifyOutput(CreativeModeTab.Output output);
	}
}
