// Stand-in for CommandRegistrationCallback (the Fabric API): listeners that add commands to the dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class, l -> (d, r, u) -> {
		for (CommandRegistrationCallback c : l) c.register(d, r, u);
	});

	// The mod uses neither the lookup nor the environment; the stand-in has one command selection, passed as is.
	void register(CommandDispatcher<CommandSourceStack> dispatcher, HolderLookup.Provider registryAccess, Object environment);
}
