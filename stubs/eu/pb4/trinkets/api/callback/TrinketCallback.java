// Stand-in for TrinketCallback (the Trinkets API), written from the mod's calls.
package eu.pb4.trinkets.api.callback;

public class TrinketCallback {
}
