// Stand-in for AttachmentTarget (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.attachment.v1;

public class AttachmentTarget {
}
