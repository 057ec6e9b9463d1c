// Stand-in for Event (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.event;

public class Event<T> {
}
