// Stand-in for TrinketsApi (the Trinkets API), written from the mod's calls.
package eu.pb4.trinkets.api;

public class TrinketsApi {
}
