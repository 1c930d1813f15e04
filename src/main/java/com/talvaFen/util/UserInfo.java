/*
 * Plain holder of SIP account settings with getters and setters. Every string starts empty rather
 * than null and the port starts at 5060, so a fresh instance has a value in every field but is not
 * available until a user name, password and server are set.
 */
package com.talvaFen.util;

/**
 * The SIP account that SipManager registers with, built from the saved settings.
 */
public class UserInfo {
    private String userName = "";
    private String userPassword = "";
    private String sipServer = "";
    /**
     * 5060 is the standard SIP port and stays in use until a saved port is set.
     */
    private int sipPort = 5060;
    private String userDomain = "";
    private String authName = "";
    private String userDisplayName = "";
    private int transType = 0;
    private int srtpType = 0;
    private String stunServer = "";
    private int stunPort = 0;

    /** The account can register once it has a user name, a password and a server. */
    public boolean isAvailable() {
        // A null or empty value in any of these three fields gives false; the domain, auth name,
        // display name and STUN settings are not checked.
        return userName != null && userName.length() > 0
                && userPassword != null && userPassword.length() > 0
                && sipServer != null && sipServer.length() > 0;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public int getTransType() {
        return transType;
    }

    public void setTranType(int transType) {
        this.transType = transType;
    }

    public int getSrtpType() {
        return srtpType;
    }

    public void setSrtpType(int srtpType) {
        this.srtpType = srtpType;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }
}
