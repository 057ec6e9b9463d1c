// Stand-in for AttackEntityCallback (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.event.player;

public class AttackEntityCallback {
}
