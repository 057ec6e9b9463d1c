// Stand-in for StaticAudioChannel (the Simple Voice Chat API), written from the mod's calls.
package de.maxhenkel.voicechat.api.audiochannel;

public class StaticAudioChannel {
}
