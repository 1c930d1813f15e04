// Stand-in for the commercial SIP and media engine's PortSipSdk (not served). It keeps the state
// that calls give it (account, registration, sessions, hold, mute, codecs, conference, call
// forwarding), answers with the engine's kind of values (0 or an error code, a new session id, -1
// when not registered or the session is unknown) and reports to the one listener the app sets.
// Registration succeeds when setUser had a user name and a server. Each request it sends is
// reported as signalling text for the SIP trace. What a remote party does (ring, answer, hang up,
// call or write in) reaches the app through that listener from whoever plays the other side.
package com.portsip;

import android.content.Context;
import android.os.SystemClock;

import org.webrtc.ContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortSipSdk {
    /** The events the app handles; the stand-in itself sends only signalling and registration. */
    public interface SipEventListener {
        void onRegisterSuccess(String reason, int code, String sipMessage);

        void onRegisterFailure(String reason, int code, String sipMessage);

        void onIncomingCall(long sessionId, String caller, boolean video);

        void onRemoteTrying(long sessionId);

        void onRemoteRinging(long sessionId);

        void onRemoteAnswered(long sessionId, boolean video);

        void onCallFailure(long sessionId, String reason, int code);

        void onRemoteHangUp(long sessionId);

        void onTransferProgress(long sessionId, int code, String reason);

        void onMessage(String from, String body);

        void onSignaling(String message);
    }

    public static final int ERR_NOT_INITIALIZED = -60098;
    public static final int ERR_INVALID_ARGUMENT = -60005;

    static final class Call {
        final String remote;
        boolean video;
        boolean connected;
        boolean held;
        boolean muted;
        boolean sendingVideo;
        final StringBuilder dtmf = new StringBuilder();
        long connectedAt;

        Call(String remote, boolean video) {
            this.remote = remote;
            this.video = video;
        }
    }

    private SipEventListener listener;
    private boolean callManager;
    private boolean initialized;
    private boolean registered;
    private int transport;
    private int localPort;
    private String instanceId;
    private String user = "";
    private String displayName = "";
    private String domain = "";
    private String server = "";
    private int serverPort;
    private String outbound;
    private final Map<Long, Call> calls = new LinkedHashMap<>();
    private long nextSessionId = 1;
    private int cseq = 1;
    private final List<Integer> audioCodecs = new ArrayList<>();
    private final List<Integer> videoCodecs = new ArrayList<>();
    private final List<Long> conference = new ArrayList<>();
    private boolean conferenceOpen;
    private boolean forwardEnabled;
    private boolean forwardBusyOnly;
    private String forwardTo;
    private int srtpPolicy;
    private int videoWidth;
    private int videoHeight;
    private int videoBitrate;
    private int videoFrameRate;
    private boolean videoNack;
    private int videoDeviceId;
    private boolean vad;
    private boolean cng;
    private boolean doNotDisturb;
    private boolean reliableProvisional;
    private boolean tags3gpp;
    private int sessionTimer;
    private int keepAlive = 30;
    private boolean localVideo;
    private PortSipEnumDefine.AudioDevice audioDevice = PortSipEnumDefine.AudioDevice.EARPIECE;

    public PortSipSdk(Context context) {
        ContextUtils.initialize(context);
    }

    public void setSipEventListener(SipEventListener listener) {
        this.listener = listener;
    }

    // ---- lifecycle and registration

    public void CreateCallManager(Context context) {
        callManager = true;
    }

    public void DeleteCallManager() {
        callManager = false;
        initialized = false;
        calls.clear();
        conference.clear();
        conferenceOpen = false;
    }

    public int initialize(int transport, String localIP, int localSipPort, int logLevel, String logPath,
                          int maxLines, String agent, int audioDeviceLayer, int videoDeviceLayer,
                          String certificatesRootPath, String pemCertificateFile, boolean verifyTLS,
                          String dnsServers) {
        // Of the arguments only transport, local port and line count are used; no socket is
        // opened, no log written and no certificate loaded, as the SDK would do here.
        if (!callManager) {
            return ERR_NOT_INITIALIZED;
        }
        if (transport < 0 || transport > 2 || maxLines < 1) {
            return ERR_INVALID_ARGUMENT;
        }
        this.transport = transport;
        this.localPort = localSipPort;
        initialized = true;
        return 0;
    }

    public int setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return 0;
    }

    public int setUser(String userName, String displayName, String authName, String password,
                       String userDomain, String sipServer, int sipServerPort, String stunServer,
                       int stunServerPort, String outboundServer, int outboundServerPort) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        this.user = userName == null ? "" : userName;
        this.displayName = displayName == null ? "" : displayName;
        this.domain = userDomain == null || userDomain.isEmpty() ? sipServer : userDomain;
        this.server = sipServer == null ? "" : sipServer;
        this.serverPort = sipServerPort;
        this.outbound = outboundServer == null ? null : outboundServer + ":" + outboundServerPort;
        return 0;
    }

    public int registerServer(int expires, int retryTimes) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        // The listener hears the result before this method returns, whereas the SDK reports it
        // later, once the server replies; with no listener set, registered keeps its old value.
        String request = send("REGISTER", "sip:" + server + ":" + serverPort, "Expires: " + expires);
        if (listener == null) {
            return 0;
        }
        if (!user.isEmpty() && !server.isEmpty()) {
            registered = true;
            listener.onRegisterSuccess("OK", 200, request);
        } else {
            registered = false;
            listener.onRegisterFailure("Not Found", 404, request);
        }
        return 0;
    }

    public int unRegisterServer() {
        if (registered) {
            send("REGISTER", "sip:" + server, "Expires: 0");
        }
        registered = false;
        return 0;
    }

    public int setKeepAliveTime(int seconds) {
        // Stored only and read nowhere in this class, so no keep-alive is ever sent, and
        // setSrtpPolicy below likewise changes no media as it would in the SDK.
        keepAlive = seconds;
        return 0;
    }

    public int setSrtpPolicy(int policy) {
        srtpPolicy = policy;
        return 0;
    }

    // ---- calls

    /** Sends an INVITE; returns the new session id, or -1 when not registered. */
    public long call(String callee, boolean video) {
        if (!registered) {
            return -1;
        }
        long sessionId = nextSessionId++;
        calls.put(sessionId, new Call(callee, video));
        send("INVITE", uri(callee), video ? "m=audio\r\nm=video" : "m=audio");
        return sessionId;
    }

    /** Registers an incoming call from the other side; returns its session id. */
    public long takeIncomingCall(String caller, boolean video) {
        long sessionId = nextSessionId++;
        calls.put(sessionId, new Call(caller, video));
        return sessionId;
    }

    public int answerCall(long sessionId, boolean video) {
        Call call = calls.get(sessionId);
        if (call == null) {
            return -1;
        }
        call.connected = true;
        call.connectedAt = SystemClock.elapsedRealtime();
        call.video = video;
        send("SIP/2.0 200 OK", uri(call.remote), video ? "m=audio\r\nm=video" : "m=audio");
        return 0;
    }

    /** The other side answered an outgoing call. */
    public void remoteAnswered(long sessionId) {
        Call call = calls.get(sessionId);
        if (call != null) {
            call.connected = true;
            call.connectedAt = SystemClock.elapsedRealtime();
        }
    }

    /** The other side ended or refused the call. */
    public void remoteEnded(long sessionId) {
        calls.remove(sessionId);
        conference.remove(sessionId);
    }

    public int rejectCall(long sessionId, int code) {
        Call call = calls.remove(sessionId);
        if (call == null) {
            return -1;
        }
        send("SIP/2.0 " + code + " Busy Here", uri(call.remote), "");
        return 0;
    }

    public int hangUp(long sessionId) {
        Call call = calls.remove(sessionId);
        if (call == null) {
            return -1;
        }
        conference.remove(sessionId);
        send(call.connected ? "BYE" : "CANCEL", uri(call.remote), "");
        return 0;
    }

    public int hold(long sessionId) {
        Call call = calls.get(sessionId);
        if (call == null || !call.connected) {
            return -1;
        }
        call.held = true;
        send("INVITE", uri(call.remote), "a=sendonly");
        return 0;
    }

    public int unHold(long sessionId) {
        Call call = calls.get(sessionId);
        if (call == null || !call.connected) {
            return -1;
        }
        call.held = false;
        send("INVITE", uri(call.remote), "a=sendrecv");
        return 0;
    }

    public int muteSession(long sessionId, boolean muteIncomingAudio, boolean muteOutgoingAudio,
                           boolean muteIncomingVideo, boolean muteOutgoingVideo) {
        Call call = calls.get(sessionId);
        if (call == null) {
            return -1;
        }
        // Only muteOutgoingAudio is kept; the incoming-audio and both video flags are ignored,
        // while the SDK mutes each direction it is asked to.
        call.muted = muteOutgoingAudio;
        return 0;
    }

    public int sendDtmf(long sessionId, int dtmfMethod, int code, int dtmfDuration, boolean playDtmfTone) {
        Call call = calls.get(sessionId);
        if (call == null || code < 0 || code > 15) {
            return -1;
        }
        call.dtmf.append("0123456789*#ABCD".charAt(code));
        if (dtmfMethod == 1) {
            send("INFO", uri(call.remote), "Signal=" + code + "\r\nDuration=" + dtmfDuration);
        }
        return 0;
    }

    public boolean isMuted(long sessionId) {
        Call call = calls.get(sessionId);
        return call != null && call.muted;
    }

    /** The DTMF keys sent on a session, as characters. */
    public String getDtmfSent(long sessionId) {
        Call call = calls.get(sessionId);
        return call == null ? "" : call.dtmf.toString();
    }

    public int refer(long sessionId, String referTo) {
        Call call = calls.get(sessionId);
        if (call == null || !call.connected) {
            return -1;
        }
        send("REFER", uri(call.remote), "Refer-To: " + uri(referTo));
        return 0;
    }

    public int setAudioDevice(PortSipEnumDefine.AudioDevice device) {
        audioDevice = device;
        return 0;
    }

    public PortSipEnumDefine.AudioDevice getAudioDevice() {
        return audioDevice;
    }

    /** Writes a valid, silent recording: dir/baseName.avi for a video call, else dir/baseName.wav. */
    public int startRecord(long sessionId, String recordFilePath, String recordFileName, boolean appendTimeStamp,
                           int audioFileFormat, int audioRecordMode, int videoFileCodecType, int videoRecordMode) {
        Call call = calls.get(sessionId);
        if (call == null) {
            return -1;
        }
        // appendTimeStamp and the format and mode arguments are ignored, so the name is used as
        // given and a file already there is overwritten; the SDK records the call's media instead.
        File file = new File(recordFilePath, recordFileName + (call.video ? ".avi" : ".wav"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(call.video ? silentAvi() : silentWav());
        } catch (IOException e) {
            return ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    public int stopRecord(long sessionId) {
        // The file is already complete from startRecord, so stopping only checks that the session
        // exists.
        return calls.containsKey(sessionId) ? 0 : -1;
    }

    public int getAudioStatistics(long sessionId, int[] statistics) {
        Call call = calls.get(sessionId);
        if (call == null || !call.connected) {
            return -1;
        }
        // These figures are made up from seconds since connect, not measured as in the SDK: 50
        // packets of 172 bytes each way per second, so 10 s gives 500 packets and 86000 bytes.
        int seconds = (int) ((SystemClock.elapsedRealtime() - call.connectedAt) / 1000);
        java.util.Arrays.fill(statistics, 0);
        statistics[0] = seconds * 50 * 172;   // bytes sent
        statistics[1] = seconds * 50;         // packets sent
        statistics[5] = audioCodecs.isEmpty() ? 0 : audioCodecs.get(0);
        statistics[8] = seconds * 50 * 172;   // bytes received
        statistics[9] = seconds * 50;         // packets received
        return 0;
    }

    public int getVideoStatistics(long sessionId, int[] statistics) {
        Call call = calls.get(sessionId);
        if (call == null || !call.connected || !call.video) {
            return -1;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - call.connectedAt) / 1000);
        java.util.Arrays.fill(statistics, 0);
        // Bitrate in kbit/s times 125 gives bytes per second, so 512 kbit/s for 10 s gives 640000
        // bytes and 30 fps gives 300 frames, invented like the audio figures.
        statistics[0] = seconds * videoBitrate * 125;
        statistics[1] = seconds * videoFrameRate;
        statistics[5] = videoCodecs.isEmpty() ? 0 : videoCodecs.get(0);
        statistics[10] = seconds * videoBitrate * 125;
        statistics[11] = seconds * videoFrameRate;
        return 0;
    }

    // ---- codecs and media settings

    public void clearAudioCodec() {
        audioCodecs.clear();
    }

    public int addAudioCodec(int codecType) {
        if (!audioCodecs.contains(codecType)) {
            audioCodecs.add(codecType);
        }
        return 0;
    }

    public void clearVideoCodec() {
        videoCodecs.clear();
    }

    public int addVideoCodec(int codecType) {
        if (!videoCodecs.contains(codecType)) {
            videoCodecs.add(codecType);
        }
        return 0;
    }

    public List<Integer> getAudioCodecs() {
        return new ArrayList<>(audioCodecs);
    }

    public List<Integer> getVideoCodecs() {
        return new ArrayList<>(videoCodecs);
    }

    public int setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return 0;
    }

    public int setVideoBitrate(long sessionId, int bitrateKbps) {
        // sessionId is ignored: one bitrate, and one frame rate below, is kept for every call,
        // unlike the SDK's per-session setting.
        videoBitrate = bitrateKbps;
        return 0;
    }

    public int setVideoFrameRate(long sessionId, int frameRate) {
        videoFrameRate = frameRate;
        return 0;
    }

    public void setVideoNackStatus(boolean enable) {
        videoNack = enable;
    }

    public int setVideoDeviceId(int deviceId) {
        videoDeviceId = deviceId;
        return 0;
    }

    public void enableVAD(boolean enable) {
        vad = enable;
    }

    public void enableCNG(boolean enable) {
        cng = enable;
    }

    public void setDoNotDisturb(boolean enable) {
        doNotDisturb = enable;
    }

    public void enableReliableProvisional(boolean enable) {
        reliableProvisional = enable;
    }

    public void enable3GppTags(boolean enable) {
        tags3gpp = enable;
    }

    public void enableSessionTimer(int timerSeconds) {
        sessionTimer = timerSeconds;
    }

    public void disableSessionTimer() {
        sessionTimer = 0;
    }

    public int disableCallForward() {
        forwardEnabled = false;
        forwardTo = null;
        return 0;
    }

    public int enableCallForward(boolean forBusyOnly, String forwardTo) {
        this.forwardEnabled = true;
        this.forwardBusyOnly = forBusyOnly;
        this.forwardTo = forwardTo;
        return 0;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    public boolean isVadEnabled() {
        return vad;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getForwardTo() {
        return forwardEnabled ? forwardTo : null;
    }

    // ---- video

    public int setLocalVideoWindow(PortSIPVideoRenderer renderer) {
        // The renderer is ignored and no camera preview is shown, unlike the SDK, which draws
        // local video into it.
        return 0;
    }

    public int setRemoteVideoWindow(long sessionId, PortSIPVideoRenderer renderer) {
        // Only the session is checked; no remote video is ever drawn into the renderer.
        return calls.containsKey(sessionId) ? 0 : -1;
    }

    public int setConferenceVideoWindow(PortSIPVideoRenderer renderer) {
        return 0;
    }

    public int displayLocalVideo(boolean state) {
        localVideo = state;
        return 0;
    }

    public int sendVideo(long sessionId, boolean sendState) {
        Call call = calls.get(sessionId);
        if (call == null) {
            return -1;
        }
        call.sendingVideo = sendState;
        return 0;
    }

    // ---- conference

    public int createVideoConference(PortSIPVideoRenderer conferenceVideoWindow, int videoWidth,
                                     int videoHeight, boolean displayLocalVideo) {
        // The window, size and local-video flag are ignored, and no mixed video is drawn.
        conferenceOpen = true;
        conference.clear();
        return 0;
    }

    public int createAudioConference() {
        conferenceOpen = true;
        conference.clear();
        return 0;
    }

    public int joinToConference(long sessionId) {
        if (!conferenceOpen || !calls.containsKey(sessionId)) {
            return -1;
        }
        if (!conference.contains(sessionId)) {
            conference.add(sessionId);
        }
        return 0;
    }

    public int removeFromConference(long sessionId) {
        return conference.remove(sessionId) ? 0 : -1;
    }

    public void destroyConference() {
        conferenceOpen = false;
        conference.clear();
    }

    public List<Long> getConferenceMembers() {
        return new ArrayList<>(conference);
    }

    // ---- messages and presence

    public long sendOutOfDialogMessage(String to, String mimeType, String subMimeType, boolean isSMS,
                                       byte[] message, int messageLength) {
        if (!registered) {
            return -1;
        }
        send("MESSAGE", uri(to), "Content-Type: " + mimeType + "/" + subMimeType + "\r\n\r\n"
                + new String(message, 0, messageLength));
        return nextSessionId++;
    }

    public long presenceSubscribe(String to, String subject) {
        if (!registered) {
            return -1;
        }
        send("SUBSCRIBE", uri(to), "Event: presence\r\nSubject: " + subject);
        return nextSessionId++;
    }

    // ---- signalling text

    private String uri(String target) {
        if (target == null) {
            target = "";
        }
        return target.startsWith("sip:") ? target : "sip:" + target + (target.contains("@") ? "" : "@" + domain);
    }

    private String send(String method, String to, String body) {
        boolean response = method.startsWith("SIP/2.0");
        String from = "sip:" + user + "@" + domain;
        // The text is only handed to onSignaling, never sent on the network, and lacks the
        // Call-ID, Max-Forwards and Content-Length that real SIP messages carry; its Via host is
        // always 0.0.0.0.
        String text = (response ? method : method + " " + to + " SIP/2.0") + "\r\n"
                + "Via: SIP/2.0/" + new String[]{"UDP", "TLS", "TCP"}[transport] + " 0.0.0.0:" + localPort + "\r\n"
                + "From: \"" + displayName + "\" <" + from + ">\r\n"
                + "To: <" + to + ">\r\n"
                + (outbound == null ? "" : "Route: <sip:" + outbound + ";lr>\r\n")
                + "CSeq: " + (cseq++) + " " + (response ? "INVITE" : method) + "\r\n"
                + (instanceId == null ? "" : "Contact: <" + from + ">;+sip.instance=\"" + instanceId + "\"\r\n")
                + (body.isEmpty() ? "" : body + "\r\n");
        if (listener != null) {
            listener.onSignaling(text);
        }
        return text;
    }

    private static byte[] silentWav() {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    private static byte[] silentAvi() {
        // RIFF AVI with a main header, one audio stream header and an empty movie list.
        ByteBuffer b = ByteBuffer.allocate(224).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(216).put("AVI ".getBytes())
                .put("LIST".getBytes()).putInt(192).put("hdrl".getBytes())
                .put("avih".getBytes()).putInt(56).putInt(40000).putInt(0).putInt(0).putInt(0)
                .putInt(0).putInt(0).putInt(1).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0)
                .put("LIST".getBytes()).putInt(116).put("strl".getBytes())
                .put("strh".getBytes()).putInt(56).put("auds".getBytes()).putInt(1).putInt(0).putInt(0)
                .putInt(0).putInt(1).putInt(8000).putInt(0).putInt(0).putInt(0).putInt(0).putInt(2).putInt(0).putInt(0)
                .put("strf".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes()).putInt(4).put("movi".getBytes());
        return b.array();
    }
}
