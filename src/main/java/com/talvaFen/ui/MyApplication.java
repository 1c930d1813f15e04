/*
 * Serves as the single SIP event sink for the process: onCreate builds eight idle lines, creates
 * the SDK and registers itself as its listener, and each SDK callback then finds the matching line
 * by session id, updates it and passes the event to the UI listeners stored under the matching
 * interface class. Outgoing calls enter through makeCall and incoming ones through onIncomingCall;
 * both claim the first line whose session id is -1 and make it current. Answering on either side
 * passes through connected. Each ending path (reject, hangup, failure, remote hangup, completed
 * transfer) passes through endCall, which writes the call-log row and resets the line to idle.
 * Registration results and setLoginState together drive isOnline, and incoming messages are parsed
 * and stored before listeners are told.
 */
package com.talvaFen.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.portsip.PortSipSdk;
import com.talvaFen.database.CallData;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.BaseUIListener;
import com.talvaFen.listener.OnCallListener;
import com.talvaFen.listener.OnCallTransferListener;
import com.talvaFen.listener.OnNetworkStateListener;
import com.talvaFen.listener.OnNewMessageListener;
import com.talvaFen.listener.OnRegistrationListener;
import com.talvaFen.util.BatchScheduler;
import com.talvaFen.util.Connectivity;
import com.talvaFen.util.Line;
import com.talvaFen.util.Session;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.CallActivity;
import com.talvaFen.view.helper.DateTimeHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * The application: owns the SIP SDK and its event listener, the call lines, the UI-listener
 * registry and the Volley queue, and turns SDK events into listener calls and call-log rows.
 */
public class MyApplication extends Application implements PortSipSdk.SipEventListener {
    public static final String SESSION_CHANG = "com.talvaFen.SESSION_CHANG";
    /**
     * Fixed number of concurrent calls: when all eight lines hold a session, makeCall returns -1
     * and onIncomingCall refuses the new call with 486.
     */
    public static final int MAX_LINES = 8;

    /**
     * Set at the start of onCreate; getInstance returns null before the application has been
     * created.
     */
    private static MyApplication instance;

    private PortSipSdk mSipSdk;
    /**
     * Each slot is filled once in onCreate and then reused; a slot is free when its session id is
     * -1, which Line.reset restores.
     */
    private final Line[] lines = new Line[MAX_LINES];
    /**
     * Listeners keyed by the interface class they were added under; each list holds a given object
     * at most once, compared by equals.
     */
    private final Map<Class<?>, List<Object>> uiListeners = new HashMap<>();
    private Handler mainHandler;
    private RequestQueue requestQueue;
    /**
     * loginState is the user's choice to be logged in and registered is the SDK's last
     * registration result; isOnline needs both.
     */
    private boolean loginState = false;
    private boolean registered = false;
    /**
     * Session id of the call the screens act on, or -1 when there is none; it is set on placing,
     * receiving and connecting a call, and endCall clears it only when the ended line was the
     * current one.
     */
    private long currentSessionId = -1;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // The lines must exist before the SDK listener is set, because every SDK callback walks
        // this array and would fail on an empty slot.
        for (int i = 0; i < MAX_LINES; i++) {
            lines[i] = new Line();
        }
        mSipSdk = new PortSipSdk(this);
        mSipSdk.setSipEventListener(this);

        // Realm is initialised before RecentIMDBController, which the message and call-log writes
        // below depend on.
        Realm.init(this);
        RecentIMDBController.with(this);

        // Each connectivity broadcast becomes one onNetWorkChange call per network listener,
        // carrying whether the device is connected at that moment.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = Connectivity.isConnected(context);
                for (OnNetworkStateListener listener : getUIListeners(OnNetworkStateListener.class)) {
                    listener.onNetWorkChange(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Scheduled only when BatchScheduler reports that its job is not already on.
        if (!BatchScheduler.isJobServiceOn(this)) {
            BatchScheduler.scheduleJob(this);
        }
    }

    public PortSipSdk getPortSIPSDK() {
        return mSipSdk;
    }

    // ---- UI listeners

    public <T extends BaseUIListener> void addUIListener(Class<T> cls, T listener) {
        // The first listener for a class creates that class's list; adding the same listener twice
        // leaves one entry, so it is called once per event.
        List<Object> list = uiListeners.get(cls);
        if (list == null) {
            list = new ArrayList<>();
            uiListeners.put(cls, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public <T extends BaseUIListener> void removeUIListener(Class<T> cls, T listener) {
        // Removing a listener that was never added, or one under a class with no list, does
        // nothing.
        List<Object> list = uiListeners.get(cls);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** A copy, so a listener may remove itself while being called. */
    public <T extends BaseUIListener> List<T> getUIListeners(Class<T> cls) {
        // Each entry is cast back to cls, and the generic bound on addUIListener means only
        // instances of cls are stored under it. A class with no list yields an empty list, never
        // null.
        List<T> copy = new ArrayList<>();
        List<Object> list = uiListeners.get(cls);
        if (list != null) {
            for (Object listener : list) {
                copy.add(cls.cast(listener));
            }
        }
        return copy;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside this call; from any other thread it
        // is queued to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The Volley queue is created on first use with the application context, so it is not tied
        // to any activity; the tag lets requests be cancelled as a group.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }

    // ---- login state

    public void setLoginState(boolean state) {
        loginState = state;
        // Logging out also clears registered, so isOnline stays false until the next
        // onRegisterSuccess, even after logging in again.
        if (!state) {
            registered = false;
        }
    }

    /** Logged in and registered with the server. */
    public boolean isOnline() {
        return loginState && registered;
    }

    @Override
    public void onRegisterSuccess(String reason, int code, String sipMessage) {
        // The flag is updated before listeners run, so a listener that calls isOnline sees the new
        // value.
        registered = true;
        for (OnRegistrationListener listener : getUIListeners(OnRegistrationListener.class)) {
            listener.onRegisterSuccess(reason, code, sipMessage);
        }
    }

    @Override
    public void onRegisterFailure(String reason, int code, String sipMessage) {
        registered = false;
        for (OnRegistrationListener listener : getUIListeners(OnRegistrationListener.class)) {
            listener.onRegisterFailure(reason, code, sipMessage);
        }
    }

    @Override
    public void onSignaling(String message) {
        SharedData data = new SharedData(this);
        // With logging enabled, each signaling message is appended to the saved text with a
        // newline and written back at once; with logging off, nothing is kept.
        if (data.getEnableLogging()) {
            data.setSipmessage(data.getSipmessage() + message + "\n");
            data.save();
        }
    }

    // ---- lines

    public Line[] getLines() {
        return lines;
    }

    public Line findLineBySessionId(long sessionId) {
        // Linear scan over the eight slots that returns the first match. Passing -1 therefore
        // returns the first idle line, and null means no line holds the session.
        for (Line line : lines) {
            if (line.getSessionId() == sessionId) {
                return line;
            }
        }
        return null;
    }

    private Line findIdleLine() {
        return findLineBySessionId(-1);
    }

    public Session getCurrentSession() {
        // Null both when no call is current and when the current id no longer matches any line.
        return currentSessionId == -1 ? null : findLineBySessionId(currentSessionId);
    }

    public boolean isConference() {
        // A conference counts as on whenever the SDK reports at least one conference member.
        return !mSipSdk.getConferenceMembers().isEmpty();
    }

    // ---- calls

    private String calleeID;
    private boolean calleeVideo;

    public void setCalleeID(String number, boolean isVideo) {
        calleeID = number;
        calleeVideo = isVideo;
    }

    /** Returns the new session id, or a value of 0 or less when the call could not be placed. */
    public long makeCall(String number, Boolean isVideo) {
        // With all eight lines busy this returns -1 without calling the SDK; when the SDK returns
        // 0 or less, that value is passed back as it is and the line stays idle.
        Line line = findIdleLine();
        if (line == null) {
            return -1;
        }
        long sessionId = mSipSdk.call(number, isVideo);
        if (sessionId <= 0) {
            return sessionId;
        }
        // Only a positive id claims the line; startedAt holds the dial time until connected resets
        // it on answer.
        line.setSessionId(sessionId);
        line.setRemote(number);
        line.setVideoState(isVideo);
        line.setOutgoing(true);
        line.setStartedAt(SystemClock.elapsedRealtime());
        currentSessionId = sessionId;
        return sessionId;
    }

    public void answerSessionCall(Line line, boolean video) {
        // A nonzero SDK result leaves the line ringing and unchanged.
        if (mSipSdk.answerCall(line.getSessionId(), video) != 0) {
            return;
        }
        // Clearing the ringing flag makes a later hangup end the session with hangUp instead of a
        // 486 rejection.
        line.setRecvCallState(false);
        line.setVideoState(video);
        connected(line);
    }

    public void rejectSessionCall(Line line) {
        // 486 is the SIP Busy Here response. The line is then logged and freed as Missed, because
        // it was never connected and is not outgoing.
        mSipSdk.rejectCall(line.getSessionId(), 486);
        endCall(line);
    }

    public void onUserHangup(long sessionId) {
        Line line = findLineBySessionId(sessionId);
        if (line != null) {
            // This only marks the line; Line.reset clears the flag again when the call ends.
            line.setUserHangup(true);
        }
    }

    public void hangup(long sessionId) {
        Line line = findLineBySessionId(sessionId);
        if (line == null) {
            return;
        }
        // A call still ringing in, received but not answered, is refused with 486 and any other
        // call is hung up; either way it is logged and its line freed.
        if (line.getRecvCallState()) {
            mSipSdk.rejectCall(sessionId, 486);
        } else {
            mSipSdk.hangUp(sessionId);
        }
        endCall(line);
    }

    /** Remembered for the call log when the call ends; RecordManager names the file. */
    public void setRecordingData(String filePath) {
        // getCurrentSession returns null when no call is current, and instanceof is false for
        // null, so in that case the path is dropped.
        Session session = getCurrentSession();
        if (session instanceof Line) {
            ((Line) session).setRecordingPath(filePath);
        }
    }

    @Override
    public void onIncomingCall(long sessionId, String caller, boolean video) {
        Line line = findIdleLine();
        // With no free line, the new call is refused as busy and no line, log row or screen is
        // created for it.
        if (line == null) {
            mSipSdk.rejectCall(sessionId, 486);
            return;
        }
        line.setSessionId(sessionId);
        line.setRemote(caller);
        line.setVideoState(video);
        line.setRecvCallState(true);
        line.setStartedAt(SystemClock.elapsedRealtime());
        // The incoming call becomes current even while another call is active.
        currentSessionId = sessionId;
        startActivity(CallActivity.createIncomingCallIntent(this, sessionId, caller));
    }

    @Override
    public void onRemoteTrying(long sessionId) {
        // Listeners receive exactly the code and text written here for each remote stage.
        fireCallStatus(sessionId, 180, "Calling...");
    }

    @Override
    public void onRemoteRinging(long sessionId) {
        fireCallStatus(sessionId, 183, "Ringing...");
    }

    @Override
    public void onRemoteAnswered(long sessionId, boolean video) {
        Line line = findLineBySessionId(sessionId);
        if (line == null) {
            return;
        }
        // Video stays on only if this side asked for it and the answer offers it: asked true and
        // answer false gives false.
        mSipSdk.remoteAnswered(sessionId);
        line.setVideoState(line.getVideoState() && video);
        connected(line);
    }

    @Override
    public void onCallFailure(long sessionId, String reason, int code) {
        Line line = findLineBySessionId(sessionId);
        if (line == null) {
            return;
        }
        // endCall runs before listeners hear the status, so by then the line is idle and
        // findLineBySessionId for this id returns null. Listeners get 486 with the SDK's reason
        // text, whatever the failure code was.
        mSipSdk.remoteEnded(sessionId);
        endCall(line);
        fireCallStatus(sessionId, 486, reason);
    }

    @Override
    public void onRemoteHangUp(long sessionId) {
        Line line = findLineBySessionId(sessionId);
        if (line == null) {
            return;
        }
        mSipSdk.remoteEnded(sessionId);
        endCall(line);
        fireCallStatus(sessionId, 603, "Closed");
    }

    @Override
    public void onTransferProgress(long sessionId, int code, String reason) {
        // Each listener gets one callback per event: 100 means started, 180 or 183 ringing, any
        // 2xx success, and every other code, other 1xx included, failed with the reason and code.
        for (OnCallTransferListener listener : getUIListeners(OnCallTransferListener.class)) {
            if (code == 100) {
                listener.onCallTransferStarted(sessionId);
            } else if (code == 180 || code == 183) {
                listener.onCallTransferRinging(sessionId);
            } else if (code >= 200 && code < 300) {
                listener.onCallTransferSuccess(sessionId);
            } else {
                listener.onCallTransferFailed(sessionId, reason, code);
            }
        }
        // After a 2xx the transferred session is hung up here and logged, and its state flags
        // decide the log status as they do for any other end.
        if (code >= 200 && code < 300) {
            Line line = findLineBySessionId(sessionId);
            if (line != null) {
                mSipSdk.hangUp(sessionId);
                endCall(line);
            }
        }
    }

    /**
     * Bodies as the senders write them: "~~" alone is typing; "text~~~replyStamp" a reply; a
     * "####stamp" suffix the sender's own stamp. Others are stored as they are, file URLs too.
     */
    @Override
    public void onMessage(String from, String body) {
        // Only a body that is exactly the typing marker triggers onTyping, and nothing is stored
        // for it.
        if (body.equals("~~")) {
            for (OnNewMessageListener listener : getUIListeners(OnNewMessageListener.class)) {
                listener.onTyping(from);
            }
            return;
        }
        String text = body;
        String timeStamp = DateTimeHelper.getSystemDateTime("chat");
        // The sender's stamp is cut off first, so a reply stamp never carries it. For example,
        // 'hi~~~123####456' gives stamp '456', and the remaining 'hi~~~123' then splits into reply
        // stamp '123' and text 'hi'. Without '####' the local chat stamp is used.
        int mark = text.lastIndexOf("####");
        if (mark >= 0) {
            timeStamp = text.substring(mark + 4);
            text = text.substring(0, mark);
        }
        String replyTimeStamp = null;
        // indexOf takes the first '~~~', so everything after it becomes the reply stamp.
        mark = text.indexOf("~~~");
        if (mark >= 0) {
            replyTimeStamp = text.substring(mark + 3);
            text = text.substring(0, mark);
        }
        RecentIMDBController db = RecentIMDBController.getInstance();
        Recent found = db.findRecentDuplicate(from);
        // An existing conversation is copied out of Realm before it is changed and then written
        // back; otherwise a new one is made for this sender.
        Recent rec = found == null ? new Recent() : db.getRealm().copyFromRealm(found);
        SharedData sharedData = new SharedData(this);
        rec.setNote(text);
        rec.setFrom(from);
        rec.setSipURL(from);
        rec.setFromDisplayName(from);
        // The To field is this account's user@server:port, taken from the saved settings.
        rec.setTo(sharedData.getSipUser() + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port());
        rec.setDate(timeStamp);
        db.addOrUpdateRecent(rec);

        MessageData msg = new MessageData();
        msg.setRecentMessages(rec);
        msg.setOutgoing(false);
        msg.setNote(text);
        msg.setRead(false);
        msg.setDate(timeStamp);
        msg.setTimeStamp(timeStamp);
        msg.setReplyTimeStamp(replyTimeStamp);
        // The message is stored as incoming and unread, and listeners are told only after both
        // rows are written.
        db.addOrUpdateMessage(msg);
        for (OnNewMessageListener listener : getUIListeners(OnNewMessageListener.class)) {
            listener.onNewMessage();
        }
    }

    private void connected(Line line) {
        // startedAt is reset here, so an answered call's log start is the moment it connected, not
        // when it was dialed or started ringing.
        line.setSessionState(true);
        line.setStartedAt(SystemClock.elapsedRealtime());
        currentSessionId = line.getSessionId();
        fireCallStatus(line.getSessionId(), 200, "Connected");
    }

    private void fireCallStatus(long sessionId, int code, String text) {
        for (OnCallListener listener : getUIListeners(OnCallListener.class)) {
            listener.onCallStatus(sessionId, code, text);
        }
    }

    /** Writes the call log row and frees the line. */
    private void endCall(Line line) {
        long now = System.currentTimeMillis();
        CallData data = new CallData();
        data.setSessionId(line.getSessionId());
        data.setCalleeID(line.getRemote());
        // Connected calls are Answered; otherwise outgoing ones are Cancelled and incoming ones
        // Missed, including calls rejected here.
        data.setCallStatus(line.isConnected() ? "Answered" : (line.isOutgoing() ? "Cancelled" : "Missed"));
        // The start is wall-clock now minus the monotonic time elapsed since startedAt: startedAt
        // 10000 ms with elapsedRealtime 70000 ms gives a start 60 s before now.
        data.setStart(new Date(now - (SystemClock.elapsedRealtime() - line.getStartedAt())));
        data.setEnd(new Date(now));
        data.setUpdatedAt(new Date(now));
        data.setOutgoing(line.isOutgoing());
        data.setVideoCall(line.getVideoState());
        if (line.getRecordingPath() != null) {
            // A recording path ending in .avi is logged as video, and any other path as audio.
            boolean video = line.getRecordingPath().endsWith(".avi");
            data.setHasRecording(true);
            data.setRecordingFilePath(line.getRecordingPath());
            data.setVideoRecording(video);
            data.setRecordIsVideo(video);
        }
        // The current call is cleared only when it was this one, so ending a background line keeps
        // the foreground call current.
        if (line.getSessionId() == currentSessionId) {
            currentSessionId = -1;
        }
        // The row is built before reset, because reset clears every field it reads.
        line.reset();
        RecentIMDBController.getInstance().addOrUpdateCallLog(data);
    }

    // ---- call statistics

    /** The device's first non-loopback IPv4 address, or IPv6 when asked for. */
    public String getLocalIP(boolean ipv6) {
        // Walks interfaces and their addresses in the order the system lists them and returns the
        // first non-loopback match; with no match, or on an exception, the result is an empty
        // string.
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // With ipv6 false this needs an Inet4Address; with ipv6 true it takes any
                    // other address type.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) != ipv6) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCodecName(int payloadType) {
        // Maps the payload types in this table to a name; any other value comes back as its
        // decimal string, so 101 gives '101'.
        switch (payloadType) {
            case 0: return "PCMU";
            case 3: return "GSM";
            case 8: return "PCMA";
            case 9: return "G722";
            case 18: return "G729";
            case 97: return "iLBC";
            case 98: return "AMR";
            case 99: return "AMR-WB";
            case 103: return "iSAC-WB";
            case 104: return "iSAC-SWB";
            case 105: return "OPUS";
            case 100: return "Speex-NB";
            case 102: return "Speex-WB";
            case 120: return "VP8";
            case 122: return "VP9";
            case 125: return "H264";
            default: return "" + payloadType;
        }
    }
}
