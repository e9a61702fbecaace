/*
 * Holds one account record: identity strings, display data, an access and refresh token pair with
 * their long timing values, and several flags, all set once through the constructor and read back
 * through getters, since the class has no setters. Implementing Serializable lets instances go
 * through Java object serialization as a whole. toString renders JSON-shaped text of every field
 * except funnyProfile.
 */
package com.zaldetra.funnysdk.auth.entity;

import android.net.Uri;

import com.zaldetra.funnysdk.FunnyProfile;

import java.io.Serializable;

public class FunnyLocalAccountBean implements Serializable {
    private String uniqueId;
    private String userId;
    private String displayName;
    private Uri pictureUrl;
    private String statusMessage;
    private String amr;
    private String accessToken;
    private long expiresInMillis;
    private long issuedClientTimeMillis;
    private String refreshToken;
    private long timeMills;
    private boolean deleteFlag;
    private int deadLine;
    private String account;
    private String platform;
    private boolean mainland;
    private String identity;
    private String passId;
    private String nickName;

    private FunnyProfile funnyProfile;

    /**
     * Copies each argument into its field with no checks, so nulls pass straight through and come
     * back out of the getters. Argument order differs from field order: funnyProfile comes before
     * nickName. Many neighbouring parameters share a type (String, long, boolean), so two swapped
     * arguments still compile and go unnoticed.
     */
    public FunnyLocalAccountBean(String uniqueId, String userId, String displayName, Uri pictureUrl, String statusMessage, String amr, String accessToken, long expiresInMillis, long issuedClientTimeMillis, String refreshToken, long timeMills, boolean deleteFlag, int deadLine, String account, String platform, boolean mainland, String identity, String passId, FunnyProfile funnyProfile, String nickName) {
        this.uniqueId = uniqueId;
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
        this.amr = amr;
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
        this.refreshToken = refreshToken;
        this.timeMills = timeMills;
        this.deleteFlag = deleteFlag;
        this.deadLine = deadLine;
        this.account = account;
        this.platform = platform;
        this.mainland = mainland;
        this.identity = identity;
        this.passId = passId;
        this.funnyProfile = funnyProfile;
        this.nickName = nickName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        return pictureUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getAmr() {
        return amr;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return issuedClientTimeMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTimeMills() {
        return timeMills;
    }

    /**
     * getDeleteFlag and isDeleteFlag both read the same field, so callers may use either name.
     */
    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public String getAccount() {
        return account;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Like the deleteFlag pair, getMainland and isMainland return the same field.
     */
    public boolean getMainland() {
        return mainland;
    }

    public boolean isMainland() {
        return mainland;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPassId() {
        return passId;
    }

    /**
     * Returns the same FunnyProfile reference given to the constructor; it is not copied.
     */
    public FunnyProfile getFunnyProfile() {
        return funnyProfile;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String toString() {
        // The output is JSON-shaped but not uniform: keys are double-quoted, most values sit in
        // single quotes, pictureUrl sits in double quotes, and expiresInMillis and
        // issuedClientTimeMillis are bare numbers. timeMills, deadLine and the booleans are quoted
        // even though they are numeric or boolean. A null String prints as 'null' in quotes. Both
        // tokens appear in full.
        return "{" +
                "\"uniqueId\":'" + uniqueId + '\'' +
                ", \"userId\":'" + userId + '\'' +
                ", \"displayName\":'" + displayName + '\'' +
                ", \"pictureUrl\":\"" + pictureUrl + '\"' +
                ", \"statusMessage\":'" + statusMessage + '\'' +
                ", \"amr\":'" + amr + '\'' +
                ", \"accessToken\":'" + accessToken + '\'' +
                ", \"expiresInMillis\":" + expiresInMillis +
                ", \"issuedClientTimeMillis\":" + issuedClientTimeMillis +
                ", \"refreshToken\":'" + refreshToken + '\'' +
                ", \"timeMills\":'" + timeMills + '\'' +
                ", \"deleteFlag\":'" + deleteFlag + '\'' +
                ", \"deadLine\":'" + deadLine + '\'' +
                ", \"account\":'" + account + '\'' +
                ", \"platform\":'" + platform + '\'' +
                ", \"mainland\":'" + mainland + '\'' +
                ", \"identity\":'" + identity + '\'' +
                ", \"passId\":'" + passId + '\'' +
                ", \"nickName\":'" + nickName + '\'' +
                '}';
    }
}
