// Stand-in for CommandRegistrationCallback (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
