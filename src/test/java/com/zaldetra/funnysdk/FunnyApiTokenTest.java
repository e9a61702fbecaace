/*
 * Tests the access-token life cycle through FunnyApi against the local gateway server. The
 * CoreTestSupport login helper returns the token answer and caches the token that later calls
 * read. Tests cover the code and web-token exchanges, and reading the cached token. They also
 * cover refreshing an expired token and revoking a token, both from the client and on the server.
 * Other tests cover the page bridge in FunnyJavaScriptKit, one-time codes and ID-token checks.
 * Several tests count gateway requests made after a snapshot, so they can prove how many network
 * calls a FunnyApi call made.
 */
package com.zaldetra.funnysdk;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.CoreTestSupport.APP_ID;
import static com.zaldetra.funnysdk.CoreTestSupport.login;
import static com.zaldetra.funnysdk.CoreTestSupport.requestsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit;
import com.zaldetra.funnysdk.bootstrap.IWebDataCallback;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.JWKSet;
import com.zaldetra.funnysdk.internal.nwclient.FunnyAuthenticationApiClient;
import com.zaldetra.funnysdk.internal.nwclient.FunnyUserCenterApiClient;
import com.zaldetra.funnysdk.internal.nwclient.IdTokenParser;
import com.zaldetra.funnysdk.internal.nwclient.IdTokenValidator;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FunnyGatewayServer;

/** Token jobs through FunnyApi against the gateway stand-in: issue, current, refresh, revoke, check, codes, ID token. */
@RunWith(RobolectricTestRunner.class)
public class FunnyApiTokenTest {
    private FunnyGatewayServer gateway;
    private FunnyGatewayServer.Account account;

    @Before
    public void setUp() {
        gateway = CoreTestSupport.start();
        account = gateway.createAccount("gp", "gp");
    }

    @After
    public void tearDown() {
        // Logging out after each test revokes the token and empties the cache, so each test starts
        // with no token.
        FunnyApi.logout();
    }

    @Test
    public void code2NativeTokenExchangesTheCodeWithItsVerifierAndCachesTheToken() {
        FunnyApiResponse<IssueAccessTokenResult> response = login(gateway, account, "native", null);

        assertTrue(response.toString(), response.isSuccess());
        String issued = response.getResponseData().getAccessToken().getAccessToken();
        // The cached token is the one the exchange returned, so later calls use it without another
        // login.
        assertEquals(issued, FunnyApi.getCurrentAccessToken().getResponseData().getTokenString());
        assertEquals(Arrays.asList(Scope.NATIVE), response.getResponseData().getScopes());
        // 3,600,000 ms is the one-hour lifetime the gateway gives this token.
        assertEquals(3_600_000L, FunnyApi.getCurrentAccessToken().getResponseData().getExpiresInMillis());
    }

    @Test
    public void code2NativeTokenWithAnotherVerifierIsAServerError() {
        // The code is authorized with the challenge of one PKCE code. It is then exchanged with a
        // second, unrelated PKCE code, so the verifier does not match the challenge.
        String code = gateway.authorize(account, APP_ID, CoreTestSupport.REDIRECT_URI,
                PKCECode.newCode().getChallenge(), "native", null);

        FunnyApiResponse<IssueAccessTokenResult> response =
                FunnyApi.code2NativeToken(APP_ID, code, PKCECode.newCode(), CoreTestSupport.REDIRECT_URI);

        assertEquals(FunnyApiResponseCode.SERVER_ERROR, response.getResponseCode());
        // The gateway's 400 appears both as the HTTP status and as the status code, and the
        // message names the field that failed.
        assertEquals(400, response.getErrorData().getHttpResponseCode());
        assertEquals(400, response.getErrorData().getStatusCode());
        assertTrue(response.getErrorData().getMessage().contains("code_verifier"));
    }

    @Test
    public void sso2NativeTokenExchangesTheWebTokenAndCachesTheToken() {
        FunnyApiResponse<IssueAccessTokenResult> response =
                FunnyApi.sso2NativeToken(APP_ID, gateway.issueWebToken(account));

        assertTrue(response.toString(), response.isSuccess());
        assertEquals(response.getResponseData().getAccessToken().getAccessToken(),
                FunnyApi.getCurrentAccessToken().getResponseData().getTokenString());
        // A web token the gateway never issued also ends as SERVER_ERROR rather than as a cached
        // token.
        assertEquals(FunnyApiResponseCode.SERVER_ERROR, FunnyApi.sso2NativeToken(APP_ID, "unknown").getResponseCode());
    }

    @Test
    public void withoutATokenCallsAnswerInternalErrorWithoutARequest() {
        // No login has happened yet, so the request count should stay the same: both calls must
        // fail before sending anything.
        int before = gateway.requests().size();

        FunnyApiResponse<FunnyAccessToken> current = FunnyApi.getCurrentAccessToken();
        FunnyApiResponse<FunnyProfile> profile = FunnyApi.getProfile();

        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, current.getResponseCode());
        assertEquals("access token is null", current.getErrorData().getMessage());
        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, profile.getResponseCode());
        // An HTTP code of -1 marks a failure that happened on the client, with no HTTP answer.
        assertEquals(-1, profile.getErrorData().getHttpResponseCode());
        assertEquals(before, gateway.requests().size());
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheCallMadeAgain() {
        String first = login(gateway, account, "native", null).getResponseData().getAccessToken().getAccessToken();
        // The gateway now treats the cached token as expired while the client still holds it.
        gateway.expireAccessToken(first);
        int before = gateway.requests().size();

        FunnyApiResponse<?> minorInfo = FunnyApi.getMinorInfo();

        assertTrue(minorInfo.toString(), minorInfo.isSuccess());
        // Two minor_info requests (the refused one and the retry) and one token request show a
        // single refresh followed by a single repeat of the call.
        assertEquals(2, requestsSince(gateway, before, "v1/native/minor_info").size());
        assertEquals(1, requestsSince(gateway, before, "v1/native/token").size());
        // The refresh replaced the cached token with a new one.
        assertNotEquals(first, FunnyApi.getCurrentAccessToken().getResponseData().getTokenString());
    }

    @Test
    public void revokeEmptiesTheCacheAndATokenKilledOnTheServerFailsAfterOneRefreshAttempt() {
        String token = login(gateway, account, "native", null).getResponseData().getAccessToken().getAccessToken();
        int before = gateway.requests().size();

        assertTrue(FunnyApi.revokeAccessToken(APP_ID).isSuccess());

        // The revoke request carries the token and the client id as query parameters.
        FunnyGatewayServer.Request revoke = requestsSince(gateway, before, "v1/native/revoke").get(0);
        assertEquals(token, revoke.query.get("access_token"));
        assertEquals(APP_ID, revoke.query.get("client_id"));
        assertEquals("access token is null", FunnyApi.getCurrentAccessToken().getErrorData().getMessage());

        // A session ended elsewhere: the cache still holds the token the server refuses.
        gateway.revokeAccessToken(login(gateway, account, "native", null).getResponseData().getAccessToken().getAccessToken());
        before = gateway.requests().size();
        FunnyApiResponse<FunnyProfile> profile = FunnyApi.getProfile();
        assertEquals(FunnyApiResponseCode.SERVER_ERROR, profile.getResponseCode());
        assertEquals(401, profile.getErrorData().getHttpResponseCode());
        // One token request and one profile request: the refresh is tried once and fails, and the
        // profile call is not repeated, so the 401 reaches the caller.
        assertEquals(1, requestsSince(gateway, before, "v1/native/token").size());
        assertEquals(1, requestsSince(gateway, before, "v1/native/profile").size());
    }

    @Test
    public void logoutRevokesAndEmptiesTheCache() {
        login(gateway, account, "native", null);
        int before = gateway.requests().size();

        assertTrue(FunnyApi.logout().isSuccess());

        // Logout sends exactly one revoke request and leaves the cache empty, so reading the token
        // then fails on the client.
        assertEquals(1, requestsSince(gateway, before, "v1/native/revoke").size());
        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, FunnyApi.getCurrentAccessToken().getResponseCode());
    }

    @Test
    public void verifyTokenGivesTheCachedTokenWithItsScopes() {
        // Asking for "native openid" with a nonce gives a token with two scopes, which verifyToken
        // must report in this order.
        login(gateway, account, "native openid", "n-1");

        FunnyApiResponse<FunnyCredential> response = FunnyApi.verifyToken();

        assertTrue(response.toString(), response.isSuccess());
        assertEquals(FunnyApi.getCurrentAccessToken().getResponseData(), response.getResponseData().getAccessToken());
        assertEquals(Arrays.asList(Scope.NATIVE, Scope.OPENID_CONNECT), response.getResponseData().getScopes());
    }

    @Test
    public void thePagesGetTokenCodeGetsTheCurrentToken() throws Exception {
        String token = login(gateway, account, "native", null).getResponseData().getAccessToken().getAccessToken();
        // The answer can arrive on another thread after getTokenCode returns, so it goes into a
        // thread-safe queue and the test waits up to 10 seconds for it.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        FunnyJavaScriptKit kit = new FunnyJavaScriptKit(new IWebDataCallback() {
            @Override public void complete() { }
            @Override public void getWebTrackData(String data) { }
            @Override public void getConfig(JSONObject config, String methodName) { }
            @Override public void getTokenCode(JSONObject result, String methodName) {
                // The method name is the callback name taken from the page's JSON, so the test can
                // check both the callback name and the token.
                answers.add(methodName + ":" + result.optString("token"));
            }
        });

        // The page names its callback "onToken", and the bridge must pass that name back with the
        // current token.
        kit.getTokenCode("{\"callback\":\"onToken\"}");

        assertEquals("onToken:" + token, answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void thePagesGetConfigListsTheStoredAccountsAndLoginMethodsAndCompleteRunsOnMain() throws Exception {
        InternalAccessToken token = login(gateway, account, "native", null).getResponseData().getAccessToken();
        // Recording the login in the history gives getConfig one stored account to list.
        FunnyAccountManager.getInstance().updateList(FunnyApi.getProfile().getResponseData(), token, "Ann");
        // The web login-method text is passed through unchanged under "loginMethod".
        TrackDataManager.INSTANCE.setWebLoginMethodsString("1,5");
        // One-element arrays let the anonymous callback store results, because captured locals
        // cannot be reassigned.
        JSONObject[] config = new JSONObject[1];
        boolean[] completed = new boolean[1];
        FunnyJavaScriptKit kit = new FunnyJavaScriptKit(new IWebDataCallback() {
            @Override public void complete() { completed[0] = true; }
            @Override public void getWebTrackData(String data) { }
            @Override public void getTokenCode(JSONObject result, String methodName) { }
            @Override public void getConfig(JSONObject result, String methodName) { config[0] = result; }
        });

        kit.getConfig("{\"callback\":\"onConfig\"}");
        kit.complete("{}");

        assertEquals("1,5", config[0].getString("loginMethod"));
        JSONObject stored = config[0].getJSONArray("accounts").getJSONObject(0);
        assertEquals(account.passId, stored.getString("id"));
        assertTrue(stored.getBoolean("current"));
        // complete is posted to the main looper, so nothing runs until the paused Robolectric
        // looper is idled.
        assertFalse(completed[0]);
        shadowOf(getMainLooper()).idle();
        assertTrue(completed[0]);
    }

    @Test
    public void token2CodeSendsTheTokenTextAndTheCodeGivesTheTokenBack() throws Exception {
        login(gateway, account, "native", null);
        String token = FunnyApi.getCurrentAccessToken().getResponseData().getTokenString();
        int before = gateway.requests().size();

        FunnyApiResponse<String> code = FunnyApi.token2Code();

        assertTrue(code.toString(), code.isSuccess());
        // The token goes in the JSON body of the token2code request, not in the query.
        String body = requestsSince(gateway, before, "v1/native/token2code").get(0).body;
        assertEquals(token, new JSONObject(body).getString("access_token"));
        FunnyUserCenterApiClient userCenter = new FunnyUserCenterApiClient(RuntimeEnvironment.getApplication());
        // The user-center client swaps the code back for the same token text.
        assertEquals(token, userCenter.code2Token(code.getResponseData()).getResponseData());
        // Using the same code a second time fails, so each code works only once.
        assertFalse(userCenter.code2Token(code.getResponseData()).isSuccess());
    }

    @Test
    public void theIdTokenMatchesTheDiscoveryDocumentAndIsSignedByTheJwks() throws Exception {
        // The openid scope with nonce "nonce-7" makes the login return an ID token; the issuer to
        // expect comes from the discovery document.
        FunnyIdToken idToken = login(gateway, account, "native openid", "nonce-7").getResponseData().getIdToken();
        String issuer = FunnyApi.openIdDiscoveryDocument().getResponseData().getIssuer();

        new IdTokenValidator.Builder().idToken(idToken).expectedIssuer(issuer).expectedUserId(account.openid)
                .expectedChannelId(APP_ID).expectedNonce("nonce-7").build().validate();
        try {
            // Everything matches except the nonce, so validate must throw, and its message must
            // name the nonce.
            new IdTokenValidator.Builder().idToken(idToken).expectedIssuer(issuer).expectedUserId(account.openid)
                    .expectedChannelId(APP_ID).expectedNonce("another").build().validate();
            fail("a different nonce passed");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("nonce"));
        }

        // The key set is fetched from the configured discovery and API addresses, the same way the
        // SDK fetches it.
        JWKSet keys = new FunnyAuthenticationApiClient(RuntimeEnvironment.getApplication(),
                Uri.parse(FunnyDefaultEnvConfig.getOpenIdDiscoveryDocumentUrl()),
                Uri.parse(FunnyDefaultEnvConfig.getApiServerBaseUri())).getJWKSet().getResponseData();
        // Parsing the raw text with these keys must give an ID token equal to the one from the
        // login.
        assertEquals(idToken, IdTokenParser.parse(idToken.getRawString(), keys));
        String[] parts = idToken.getRawString().split("\\.");
        try {
            // The signature part loses its first four characters and gets "AAAA" at the end,
            // keeping its length but changing its text, so the check must reject it.
            IdTokenParser.parse(parts[0] + "." + parts[1] + "." + parts[2].substring(4) + "AAAA", keys);
            fail("a wrong signature passed");
        } catch (Exception expected) {
            // the signature check refuses it
        }
    }
}
