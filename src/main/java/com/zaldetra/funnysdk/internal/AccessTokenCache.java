/*
 * Saves, reads and clears one app's token in a private preference file named from a fixed prefix
 * plus the appId, so each appId gets its own file. For example, appId 123 uses
 * com.zaldetra.funnysdk.accesstokencache.123. Each of the four fields is encrypted on its own,
 * with the two times stored as decimal strings. getLoginStatus is a shortcut that builds a cache
 * and reads it once.
 */
package com.zaldetra.funnysdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored access token of one app, each value encrypted through EncryptorHolder. It keeps no
 * token in memory: every read goes to the preferences, so all instances see one token.
 */
public class AccessTokenCache {
    private static final String PREFERENCE_NAME_PREFIX = "com.zaldetra.funnysdk.accesstokencache.";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_EXPIRES_IN_MILLIS = "expiresInMillis";
    private static final String KEY_ISSUED_CLIENT_TIME_MILLIS = "issuedClientTimeMillis";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";

    private final Context context;
    private final String sharedPreferenceKey;

    public AccessTokenCache(Context context, String appId) {
        // The application context is kept when one is available, so a cache created from an
        // Activity does not hold on to that Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sharedPreferenceKey = PREFERENCE_NAME_PREFIX + appId;
    }

    /**
     * The stored token of appId, or null when nobody is logged in.
     */
    public static InternalAccessToken getLoginStatus(Context context, String appId) {
        return new AccessTokenCache(context, appId).getAccessToken();
    }

    /**
     * The stored token, or null when none is stored or a value cannot be decrypted.
     */
    public InternalAccessToken getAccessToken() {
        SharedPreferences preferences = getPreferences();
        String accessToken = decrypt(preferences.getString(KEY_ACCESS_TOKEN, null));
        String expiresIn = decrypt(preferences.getString(KEY_EXPIRES_IN_MILLIS, null));
        String issuedTime = decrypt(preferences.getString(KEY_ISSUED_CLIENT_TIME_MILLIS, null));
        String refreshToken = decrypt(preferences.getString(KEY_REFRESH_TOKEN, null));
        // A value that decrypt cannot read comes back null. One missing or unreadable field
        // therefore yields no token at all rather than a partial one.
        if (accessToken == null || expiresIn == null || issuedTime == null || refreshToken == null) {
            return null;
        }
        try {
            return new InternalAccessToken(accessToken, Long.parseLong(expiresIn), Long.parseLong(issuedTime), refreshToken);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void saveAccessToken(InternalAccessToken accessToken) {
        // commit writes the file before returning. A null token string is stored as an encrypted
        // empty string and reads back as empty, not null.
        getPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, encrypt(accessToken.getAccessToken()))
                .putString(KEY_EXPIRES_IN_MILLIS, encrypt(String.valueOf(accessToken.getExpiresInMillis())))
                .putString(KEY_ISSUED_CLIENT_TIME_MILLIS, encrypt(String.valueOf(accessToken.getIssuedClientTimeMillis())))
                .putString(KEY_REFRESH_TOKEN, encrypt(accessToken.getRefreshToken()))
                .commit();
    }

    public void clear() {
        // Removes only this appId's file; the encryption key lives in a separate preference file
        // and stays.
        getPreferences().edit().clear().commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
    }

    private String encrypt(String value) {
        return EncryptorHolder.encrypt(context, value == null ? "" : value);
    }

    private String decrypt(String value) {
        return value == null ? null : EncryptorHolder.decrypt(context, value);
    }
}
