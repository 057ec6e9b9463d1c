// Stand-in for Window (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.platform;

public class Window {
}
