// Stand-in for VoicechatApi (the Simple Voice Chat API): the API handed to plug-ins.
package de.maxhenkel.voicechat.api;

public class VoicechatApi {
}
