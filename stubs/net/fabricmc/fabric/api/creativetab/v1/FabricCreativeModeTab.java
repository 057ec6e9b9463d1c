// Stand-in for FabricCreativeModeTab (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.creativetab.v1;

public class FabricCreativeModeTab {
}
