// Stand-in for ModMetadata (Fabric Loader), written from the mod's calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
	Version getVersion();
}
