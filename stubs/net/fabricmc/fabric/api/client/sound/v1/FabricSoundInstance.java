// Stand-in for FabricSoundInstance (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.client.sound.v1;

public class FabricSoundInstance {
}
