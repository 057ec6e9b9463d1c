// Stand-in for VoicechatApi (the Simple Voice Chat API), written from the mod's calls.
package de.maxhenkel.voicechat.api;

public class VoicechatApi {
}
