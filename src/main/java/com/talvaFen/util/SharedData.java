/*
 * Stores the app's SIP account, media, call-forwarding, recording and feature settings in a
 * private SharedPreferences file named PREFS_PRIVATE, with one key per setting. Each getter reads
 * its key fresh and returns it, and most of them also copy the value into a matching field. Each
 * setter only stages its value on one shared editor. Staged values reach storage when save()
 * commits them, when a codec-list setter commits partway through, or when setLastDialedNumber
 * applies the editor, so callers set a batch of values and then call save(). delete() wipes the
 * whole file.
 */
package com.talvaFen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * One instance wraps one preferences handle and one editor. Every call to edit() yields its own
 * editor, so values staged through one SharedData instance are not written by save() on another
 * instance, even though both use the same file.
 */
public class SharedData {
    /**
     * Backs every getter and is never reassigned after the constructor; the null checks below
     * return the type's empty value without touching any cache.
     */
    private SharedPreferences _prefs;
    /**
     * Created once and reused by all setters, so their puts pile up here until a commit or apply;
     * no setter writes to storage by itself.
     */
    private SharedPreferences.Editor _editor;

    /**
     * Cached copies of the last values read by their getters. Setters do not update them, so a
     * field matches storage only after its getter has run.
     */
    private int _sip_transport;
    private int _sip_port;
    private int stunport;
    private int rtpport;
    /**
     * String caches also act as the fallback default in their getters, so an absent key returns
     * whatever the field last held, and that is "" until a value has been read.
     */
    private String _server_name;
    private String _displayName;
    private String _domainName;
    private String _authName;
    private String _outBoundProxy;
    private String _transport;
    private String _SipUser;
    private String _SipPass;
    private String _sip_ip;
    private String stunserver;


    /**
     * Set caches work the same way: an absent key returns the field's set object, which starts as
     * the empty HashSet made in the constructor.
     */
    private Set<String> audiocodecList;
    private Set<String> videocodecList;
    private String videoResolution;
    private String videoBitRate;
    private String videoFrame;
    private String srtp;
    private String dtmf;
    private String callForwardMode;
    private String callForwardDestination;
    private String callForwardTime;
    private String audio_delete_after;
    private String video_delete_after;
    private String sipmessage;

    /**
     * The one primitive flag; its getter's result is boxed to Boolean on return.
     */
    private boolean remember;

    /**
     * Boolean caches whose getters pass a literal false as the default, so for these a field's
     * earlier value never acts as the fallback.
     */
    private Boolean allowVoipCalls;
    private Boolean forceBackground;
    private Boolean pushNotification;
    private Boolean voiceActivityDetection;
    private Boolean comfortNoiseGenerator;
    private Boolean verifyTLS;
    private Boolean enablestun;
    private Boolean enableLogging;
    private Boolean videoNack;
    private Boolean playDtmfTone;
    private Boolean keyboardLayoutAdvance;
    private Boolean disturbed;
    private Boolean prack;
    private Boolean ims;
    private Boolean recordVideoAutomatically;
    private Boolean recordAudioAutomatically;
    private Boolean sessiontimer;
    private Boolean loggedin;

    /**
     * Gives every cache its empty value, then opens the file. The context is used only here and is
     * not kept.
     */
    public SharedData(Context application) {
        this._sip_transport = 0;
        this._sip_port = 0;
        this.stunport = 0;
        this.rtpport = 0;
        this._server_name = "";
        this._displayName = "";
        this._domainName = "";
        this._authName = "";
        this._outBoundProxy = "";
        this._transport = "";
        this._SipUser = "";
        this._SipPass = "";
        this._sip_ip = "";
        this.stunserver = "";
        this.audiocodecList = new HashSet<String>();
        this.videocodecList = new HashSet<String>();
        this.videoResolution = "";
        this.videoBitRate = "";
        this.videoFrame = "";
        this.srtp = "";
        this.dtmf = "";
        this.callForwardMode = "";
        this.callForwardDestination = "";
        this.callForwardTime = "";
        this.audio_delete_after = "";
        this.video_delete_after = "";
        this.sipmessage = "";
        this.remember = false;
        this.allowVoipCalls = false;
        this.forceBackground = false;
        this.pushNotification = false;
        this.voiceActivityDetection = false;
        this.comfortNoiseGenerator = false;
        this.verifyTLS = false;
        this.enablestun = false;
        this.enableLogging = false;
        this.videoNack = false;
        this.playDtmfTone = false;
        this.keyboardLayoutAdvance = false;
        this.disturbed = false;
        this.prack = false;
        this.ims = false;
        this.recordVideoAutomatically = false;
        this.recordAudioAutomatically = false;
        this.sessiontimer = false;
        this.loggedin = false;
        // Every instance built from a context of this app opens the same named file, so they all
        // read the same keys.
        _prefs = application.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        _editor = _prefs.edit();
    }

    public String getSipmessage() {
        if (_prefs == null) return "";
        // Passing the field as the default means an absent key returns the last value read, for
        // example a value read before delete() cleared the file.
        sipmessage = _prefs.getString("sipmessage", sipmessage);
        return sipmessage;
    }

    public void setSipmessage(String sipmessage) {
        if (_editor == null) return;
        // Only staged; it stays unwritten until save() or another commit or apply on the shared
        // editor.
        _editor.putString("sipmessage", sipmessage);
    }

    public String getVideo_delete_after() {
        if (_prefs == null) return "";
        video_delete_after = _prefs.getString("video_delete_after", video_delete_after);
        return video_delete_after;
    }

    public void setVideo_delete_after(String video_delete_after) {
        if (_editor == null) return;
        _editor.putString("video_delete_after", video_delete_after);
    }

    public String getAudio_delete_after() {
        if (_prefs == null) return "";
        audio_delete_after = _prefs.getString("audio_delete_after", audio_delete_after);
        return audio_delete_after;
    }

    public void setAudio_delete_after(String audio_delete_after) {
        if (_editor == null) return;
        _editor.putString("audio_delete_after", audio_delete_after);
    }

    public Boolean isRemember() {
        if (_prefs == null) return false;
        // The literal false default means that after delete() this returns false, even if true had
        // been read and cached earlier.
        remember = _prefs.getBoolean("remember", false);
        return remember;
    }

    public void setRemember(Boolean remember) {
        if (_editor == null) return;
        _editor.putBoolean("remember", remember);
    }

    public Boolean isRecordVideoAutomatically() {
        if (_prefs == null) return false;
        recordVideoAutomatically = _prefs.getBoolean("recordVideoAutomatically", false);
        return recordVideoAutomatically;
    }

    public void setRecordVideoAutomatically(Boolean recordVideoAutomatically) {
        if (_editor == null) return;
        _editor.putBoolean("recordVideoAutomatically", recordVideoAutomatically);
    }

    public Boolean isRecordAudioAutomatically() {
        if (_prefs == null) return false;
        recordAudioAutomatically = _prefs.getBoolean("recordAudioAutomatically", false);
        return recordAudioAutomatically;
    }

    public void setRecordAudioAutomatically(Boolean recordAudioAutomatically) {
        if (_editor == null) return;
        _editor.putBoolean("recordAudioAutomatically", recordAudioAutomatically);
    }

    public Boolean getKeyboardLayoutAdvance() {
        if (_prefs == null) return false;
        keyboardLayoutAdvance = _prefs.getBoolean("keyboardLayoutAdvance", false);
        return keyboardLayoutAdvance;
    }

    public void setKeyboardLayoutAdvance(Boolean keyboardLayoutAdvance) {
        if (_editor == null) return;
        _editor.putBoolean("keyboardLayoutAdvance", keyboardLayoutAdvance);
    }

    /**
     * The flag persists across app restarts only once a save() or another commit follows
     * setLoggedin.
     */
    public Boolean getLoggedin() {
        if (_prefs == null) return false;
        loggedin = _prefs.getBoolean("loggedin", false);
        return loggedin;
    }

    public void setLoggedin(Boolean loggedin) {
        if (_editor == null) return;
        _editor.putBoolean("loggedin", loggedin);
    }

    public Boolean getSessiontimer() {
        if (_prefs == null) return false;
        sessiontimer = _prefs.getBoolean("sessiontimer", false);
        return sessiontimer;
    }

    public void setSessiontimer(Boolean sessiontimer) {
        if (_editor == null) return;
        _editor.putBoolean("sessiontimer", sessiontimer);
    }

    public Boolean getIms() {
        if (_prefs == null) return false;
        ims = _prefs.getBoolean("ims", false);
        return ims;
    }

    public void setIms(Boolean ims) {
        if (_editor == null) return;
        _editor.putBoolean("ims", ims);
    }

    public Boolean getPrack() {
        if (_prefs == null) return false;
        prack = _prefs.getBoolean("prack", false);
        return prack;
    }

    public void setPrack(Boolean prack) {
        if (_editor == null) return;
        _editor.putBoolean("prack", prack);
    }

    public Boolean getDisturbed() {
        if (_prefs == null) return false;
        disturbed = _prefs.getBoolean("disturbed", false);
        return disturbed;
    }

    public void setDisturbed(Boolean disturbed) {
        if (_editor == null) return;
        _editor.putBoolean("disturbed", disturbed);
    }

    public String getCallForwardTime() {
        if (_prefs == null) return "";
        callForwardTime = _prefs.getString("callForwardTime", callForwardTime);
        return callForwardTime;
    }

    public void setCallForwardTime(String callForwardTime) {
        if (_editor == null) return;
        _editor.putString("callForwardTime", callForwardTime);
    }

    public String getCallForwardDestination() {
        if (_prefs == null) return "";
        callForwardDestination = _prefs.getString("callForwardDestination", callForwardDestination);
        return callForwardDestination;
    }

    public void setCallForwardDestination(String callForwardDestination) {
        if (_editor == null) return;
        _editor.putString("callForwardDestination", callForwardDestination);
    }

    public String getCallForwardMode() {
        if (_prefs == null) return "";
        callForwardMode = _prefs.getString("callForwardMode", callForwardMode);
        return callForwardMode;
    }

    public void setCallForwardMode(String callForwardMode) {
        if (_editor == null) return;
        _editor.putString("callForwardMode", callForwardMode);
    }

    public Boolean getPlayDtmfTone() {
        if (_prefs == null) return false;
        // The key is spelled playDtmfTome here and in the setter. Both sides must keep the same
        // string, or stored values stop being found.
        playDtmfTone = _prefs.getBoolean("playDtmfTome", false);
        return playDtmfTone;
    }

    public void setPlayDtmfTone(Boolean playDtmfTone) {
        if (_editor == null) return;
        _editor.putBoolean("playDtmfTome", playDtmfTone);
    }

    public String getDtmf() {
        if (_prefs == null) return "";
        dtmf = _prefs.getString("dtmf", dtmf);
        return dtmf;
    }

    public void setDtmf(String dtmf) {
        if (_editor == null) return;
        _editor.putString("dtmf", dtmf);
    }

    public String getSrtp() {
        if (_prefs == null) return "";
        srtp = _prefs.getString("srtp", srtp);
        return srtp;
    }

    public void setSrtp(String srtp) {
        if (_editor == null) return;
        _editor.putString("srtp", srtp);
    }

    public int getRtpport() {
        if (_prefs == null) return 0;
        // Int getters default to 0 when the key is absent, so a stored 0 and a missing key look
        // the same here.
        rtpport = _prefs.getInt("rtpport", 0);
        return rtpport;
    }

    public void setRtpport(int rtpport) {
        if (_editor == null) return;
        _editor.putInt("rtpport", rtpport);
    }

    public Boolean getComfortNoiseGenerator() {
        if (_prefs == null) return false;
        comfortNoiseGenerator = _prefs.getBoolean("comfortNoiseGenerator", false);
        return comfortNoiseGenerator;
    }

    public void setComfortNoiseGenerator(Boolean comfortNoiseGenerator) {
        if (_editor == null) return;
        _editor.putBoolean("comfortNoiseGenerator", comfortNoiseGenerator);
    }

    public Boolean getVoiceActivityDetection() {
        if (_prefs == null) return false;
        voiceActivityDetection = _prefs.getBoolean("voiceActivityDetection", false);
        return voiceActivityDetection;
    }

    public void setVoiceActivityDetection(Boolean voiceActivityDetection) {
        if (_editor == null) return;
        _editor.putBoolean("voiceActivityDetection", voiceActivityDetection);
    }

    public Boolean getPushNotification() {
        if (_prefs == null) return false;
        pushNotification = _prefs.getBoolean("pushNotification", false);
        return pushNotification;
    }

    public void setPushNotification(Boolean pushNotification) {
        if (_editor == null) return;
        _editor.putBoolean("pushNotification", pushNotification);
    }

    public Boolean getForceBackground() {
        if (_prefs == null) return false;
        forceBackground = _prefs.getBoolean("forceBackground", false);
        return forceBackground;
    }

    public void setForceBackground(Boolean forceBackground) {
        if (_editor == null) return;
        _editor.putBoolean("forceBackground", forceBackground);
    }

    public Boolean getAllowVoipCalls() {
        if (_prefs == null) return false;
        allowVoipCalls = _prefs.getBoolean("allowVoipCalls", false);
        return allowVoipCalls;
    }

    public void setAllowVoipCalls(Boolean allowVoipCalls) {
        if (_editor == null) return;
        _editor.putBoolean("allowVoipCalls", allowVoipCalls);
    }

    public Boolean getVideoNack() {
        if (_prefs == null) return false;
        videoNack = _prefs.getBoolean("videoNack", false);
        return videoNack;
    }

    public void setVideoNack(Boolean videoNack) {
        if (_editor == null) return;
        _editor.putBoolean("videoNack", videoNack);
    }

    public String getVideoFrame() {
        if (_prefs == null) return "";
        videoFrame = _prefs.getString("videoFrame", videoFrame);
        return videoFrame;
    }

    public void setVideoFrame(String videoFrame) {
        if (_editor == null) return;
        _editor.putString("videoFrame", videoFrame);
    }

    public String getVideoBitRate() {
        if (_prefs == null) return "";
        videoBitRate = _prefs.getString("videoBitRate", videoBitRate);
        return videoBitRate;
    }

    public void setVideoBitRate(String videoBitRate) {
        if (_editor == null) return;
        _editor.putString("videoBitRate", videoBitRate);
    }

    public String getVideoResolution() {
        if (_prefs == null) return "";
        videoResolution = _prefs.getString("videoResolution", videoResolution);
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        if (_editor == null) return;
        _editor.putString("videoResolution", videoResolution);
    }

    public Set<String> getVideocodecList() {
        if (_prefs == null) return new HashSet<String>();
        // When the key is absent, the field's own set object is returned, so repeated calls hand
        // out the same instance.
        videocodecList = _prefs.getStringSet("videocodecList", videocodecList);
        return videocodecList;
    }

    public void setVideocodecList(Set<String> videocodecList) {
        if (_editor == null) return;
        // Removing and committing before the put writes every change staged so far on the shared
        // editor, not only this removal. For example, setSipUser("a") then setVideocodecList(s)
        // puts "a" on disk at once, while s stays staged until save().
        _editor.remove("videocodecList");
        _editor.commit();
        _editor.putStringSet("videocodecList", videocodecList);
    }

    public Set<String> getAudiocodecList() {
        if (_prefs == null) return new HashSet<String>();
        audiocodecList = _prefs.getStringSet("audiocodecList", audiocodecList);
        return audiocodecList;
    }

    public void setAudiocodecList(Set<String> audiocodecList) {
        if (_editor == null) return;
        // Same order as the video list: the commit flushes earlier staged setters, and the new set
        // still needs save().
        _editor.remove("audiocodecList");
        _editor.commit();
        _editor.putStringSet("audiocodecList", audiocodecList);
    }

    public Boolean getEnableLogging() {
        if (_prefs == null) return false;
        enableLogging = _prefs.getBoolean("enableLogging", false);
        return enableLogging;
    }

    public void setEnableLogging(Boolean enableLogging) {
        if (_editor == null) return;
        _editor.putBoolean("enableLogging", enableLogging);
    }

    public Boolean getEnablestun() {
        if (_prefs == null) return false;
        enablestun = _prefs.getBoolean("enablestun", false);
        return enablestun;
    }

    public void setEnablestun(Boolean enablestun) {
        if (_editor == null) return;
        _editor.putBoolean("enablestun", enablestun);
    }

    public int getStunport() {
        if (_prefs == null) return 0;
        stunport = _prefs.getInt("stunport", 0);
        return stunport;
    }

    public void setStunport(int stunport) {
        if (_editor == null) return;
        _editor.putInt("stunport", stunport);
    }

    public String getStunserver() {
        if (_prefs == null) return "";
        stunserver = _prefs.getString("stunserver", stunserver);
        return stunserver;
    }

    public void setStunserver(String stunserver) {
        if (_editor == null) return;
        _editor.putString("stunserver", stunserver);
    }

    public Boolean getVerifyTLS() {
        if (_prefs == null) return false;
        verifyTLS = _prefs.getBoolean("verifyTLS", false);
        return verifyTLS;
    }

    public void setVerifyTLS(Boolean verifyTLS) {
        if (_editor == null) return;
        _editor.putBoolean("verifyTLS", verifyTLS);
    }

    /**
     * The "_transport" string and the "_sip_transport" int are separate keys; setting one never
     * changes the other.
     */
    public String get_transport() {
        if (_prefs == null) return "";
        _transport = _prefs.getString("_transport", _transport);
        return _transport;
    }

    public void set_transport(String _transport) {
        if (_editor == null) return;
        _editor.putString("_transport", _transport);
    }

    public String get_outBoundProxy() {
        if (_prefs == null) return "";
        _outBoundProxy = _prefs.getString("_outBoundProxy", _outBoundProxy);
        return _outBoundProxy;
    }

    public void set_outBoundProxy(String _outBoundProxy) {
        if (_editor == null) return;
        this._editor.putString("_outBoundProxy", _outBoundProxy);
    }

    public String get_authName() {
        if (_prefs == null) return "";
        _authName = _prefs.getString("_authName", _authName);
        return _authName;
    }

    public void set_authName(String _authName) {
        if (_editor == null) return;
        _editor.putString("_authName", _authName);
    }

    public String get_domainName() {
        if (_prefs == null) return "";
        _domainName = _prefs.getString("_domainName", _domainName);
        return _domainName;
    }

    public void set_domainName(String _domainName) {
        if (_editor == null) return;
        _editor.putString("_domainName", _domainName);
    }

    public String get_displayName() {
        if (_prefs == null) return "";
        _displayName = _prefs.getString("_displayName", _displayName);
        return _displayName;
    }

    public void set_displayName(String _displayName) {
        if (_editor == null) return;
        _editor.putString("_displayName", _displayName);
    }

    public String getSipUser() {
        if (_prefs == null) return "";
        _SipUser = _prefs.getString("_SipUser", _SipUser);
        return _SipUser;
    }

    public void setSipUser(String _SipUser) {
        if (_editor == null) return;
        _editor.putString("_SipUser", _SipUser);
    }

    public String getSipPass() {
        if (_prefs == null) return "";
        _SipPass = _prefs.getString("_SipPass", _SipPass);
        return _SipPass;
    }

    public void setSipPass(String _SipPass) {
        if (_editor == null) return;
        _editor.putString("_SipPass", _SipPass);
    }

    public String get_SipIp() {
        if (_prefs == null) return "";
        // Stored under the key "_SipIp", not under the field's name; the setter writes the same
        // key string.
        _sip_ip = _prefs.getString("_SipIp", _sip_ip);
        return _sip_ip;
    }

    public void set_SipIp(String _sip_ip) {
        if (_editor == null) return;
        _editor.putString("_SipIp", _sip_ip);
    }

    public int get_sip_transport() {
        if (_prefs == null) return 0;
        // An absent key yields -1, which tells "never set" apart from a stored 0. With a null
        // _prefs the method returns 0 instead.
        _sip_transport = _prefs.getInt("_sip_transport", -1);
        return _sip_transport;
    }

    public void set_sip_transport(int _sip_transport) {
        if (_editor == null) return;
        _editor.putInt("_sip_transport", _sip_transport);
    }

    public int get_sip_port() {
        if (_prefs == null) return 0;
        // An absent port reads as 0.
        _sip_port = _prefs.getInt("_sip_port", 0);
        return _sip_port;
    }

    public void set_sip_port(int _sip_port) {
        if (_editor == null) return;
        _editor.putInt("_sip_port", _sip_port);
    }

    public String get_server_name() {
        if (_prefs == null) return "";
        _server_name = _prefs.getString("_server_name", _server_name);
        return _server_name;
    }

    public void set_server_name(String _server_name) {
        if (_editor == null) return;
        _editor.putString("_server_name", _server_name);
    }

    /**
     * commit() writes on the calling thread before returning, and its success result is ignored.
     * Call it after a batch of setters.
     */
    public void save() {
        if (_editor == null) return;
        _editor.commit();
    }

    public void delete() {
        if (_editor == null) return;
        // On commit the clear is applied before any puts staged on the same editor, so values set
        // but not yet saved survive, while all other keys are removed. The cached fields keep
        // their old values, which String getters then return as defaults.
        _editor.clear();
        _editor.commit();
    }

    public String getLastDialedNumber() {
        if (_prefs == null) return "";
        // No field caches this value, and the default is a literal empty string rather than a
        // cached value.
        return _prefs.getString("lastDialedNumber", "");
    }

    public void setLastDialedNumber(String number) {
        if (_editor == null) return;
        _editor.putString("lastDialedNumber", number);
        // apply() writes asynchronously and flushes everything staged on the shared editor, so any
        // pending setter values are saved along with the number.
        _editor.apply();
    }
}
