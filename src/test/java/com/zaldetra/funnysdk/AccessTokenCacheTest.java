/*
 * Checks three things about AccessTokenCache. A saved token is read back the same by any new cache
 * for the same app id and by the API client. No stored preference value shows the token strings in
 * plain text. A stored value the cache cannot decrypt reads as no token.
 */
package com.zaldetra.funnysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import com.zaldetra.funnysdk.api.FunnyApiClient;
import com.zaldetra.funnysdk.api.FunnyApiClientBuilder;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.InternalAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored token: encrypted, one state for every cache instance and the API client. */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenCacheTest {
    private static final String APP_ID = "cache-app";

    @Test
    public void aSavedTokenIsEncryptedAndSeenByNewInstancesAndTheClient() {
        Application app = RuntimeEnvironment.getApplication();
        FunnyApiClient client = new FunnyApiClientBuilder(app, APP_ID).build();
        InternalAccessToken token = new InternalAccessToken("at-secret", 3_600_000L, 1_700_000_000_000L, "rt-secret");

        new AccessTokenCache(app, APP_ID).saveAccessToken(token);

        assertEquals(token, new AccessTokenCache(app, APP_ID).getAccessToken());
        assertEquals("at-secret", client.getCurrentAccessToken().getResponseData().getTokenString());
        SharedPreferences stored = app.getSharedPreferences("com.zaldetra.funnysdk.accesstokencache." + APP_ID, 0);
        for (Object value : stored.getAll().values()) {
            // Both token strings contain "secret", so this catches either one stored in the clear.
            assertFalse(String.valueOf(value).contains("secret"));
        }

        new AccessTokenCache(app, APP_ID).clear();

        // A clear on a new instance also empties the state seen by the client built before the
        // save.
        assertNull(AccessTokenCache.getLoginStatus(app, APP_ID));
        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, client.getCurrentAccessToken().getResponseCode());
    }

    @Test
    public void aValueThatCannotBeDecryptedReadsAsNoToken() {
        Application app = RuntimeEnvironment.getApplication();
        AccessTokenCache cache = new AccessTokenCache(app, APP_ID);
        cache.saveAccessToken(new InternalAccessToken("at", 1000L, 1L, "rt"));

        app.getSharedPreferences("com.zaldetra.funnysdk.accesstokencache." + APP_ID, 0).edit()
                .putString("accessToken", "bm55WUThB4C1mDMcDP==").commit();

        // The failed decryption yields null rather than an exception.
        assertNull(cache.getAccessToken());
    }
}
