// Stand-in for TrinketRendererRegistry (the Trinkets API), written from the mod's calls.
package eu.pb4.trinkets.api.client;

public class TrinketRendererRegistry {
}
