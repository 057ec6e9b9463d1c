// Stand-in for Version (Fabric Loader), written from the mod's calls.
package net.fabricmc.loader.api;

public interface Version {
	String getFriendlyString();
}
