// Stand-in for the commercial SIP SDK's enum holder (not served): the audio routes the app picks.
package com.portsip;

public class PortSipEnumDefine {
    public enum AudioDevice {
        EARPIECE,
        SPEAKER_PHONE
    }
}
