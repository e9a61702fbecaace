/*
 * Implements FunnyApiClient by reading the current token from AccessTokenCache and delegating to
 * one of four network clients: authentication, talk, init and user center. Token calls read the
 * cache afresh on every call instead of holding a token, so a token saved by a refresh or by
 * code2NativeToken or sso2NativeToken is picked up by the next call, which is what lets
 * AutoRefreshFunnyApiClientProxy retry after refreshing. The cache is written only by the two
 * refresh methods and the two token exchanges, and cleared by logout and a successful
 * revokeAccessToken.
 */
package com.zaldetra.funnysdk.api.internal;

import android.text.TextUtils;

import com.zaldetra.funnysdk.FunnyAccessToken;
import com.zaldetra.funnysdk.FunnyApiError;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyApiResponseCode;
import com.zaldetra.funnysdk.FunnyCredential;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.api.FunnyApiClient;
import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.AccessTokenVerificationResult;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument;
import com.zaldetra.funnysdk.internal.RefreshTokenResult;
import com.zaldetra.funnysdk.internal.TrackEnableResult;
import com.zaldetra.funnysdk.internal.nwclient.FunnyAuthenticationApiClient;
import com.zaldetra.funnysdk.internal.nwclient.FunnyInitApiClient;
import com.zaldetra.funnysdk.internal.nwclient.FunnyUserCenterApiClient;
import com.zaldetra.funnysdk.internal.nwclient.TalkApiClient;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;

/**
 * The API client: reads the cached token on every call and passes each call to its nwclient.
 * A call that needs a token and finds none answers INTERNAL_ERROR "access token is null" without
 * a request. Parameters mean what the callers pass (app ids where the interface names differ).
 */
public class FunnyApiClientImpl implements FunnyApiClient {
    private static final String NO_TOKEN_MESSAGE = "access token is null";

    /**
     * Used by the refresh and logout calls; methods that take their own appId argument pass the
     * caller's value instead.
     */
    private final String appId;
    private final FunnyAuthenticationApiClient authApiClient;
    private final TalkApiClient talkApiClient;
    private final FunnyInitApiClient initApiClient;
    private final AccessTokenCache accessTokenCache;
    private final FunnyUserCenterApiClient userCenterApiClient;

    public FunnyApiClientImpl(String appId,
                              FunnyAuthenticationApiClient authApiClient,
                              TalkApiClient talkApiClient,
                              FunnyInitApiClient initApiClient,
                              AccessTokenCache accessTokenCache,
                              FunnyUserCenterApiClient userCenterApiClient) {
        this.appId = appId;
        this.authApiClient = authApiClient;
        this.talkApiClient = talkApiClient;
        this.initApiClient = initApiClient;
        this.accessTokenCache = accessTokenCache;
        this.userCenterApiClient = userCenterApiClient;
    }

    @Override
    public FunnyApiResponse<FunnyProfile> getProfile() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        return talkApiClient.getProfile(token);
    }

    @Override
    public FunnyApiResponse<FunnyAccessToken> getCurrentAccessToken() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        // Answers from the cache alone, with no request and no expiry check.
        return FunnyApiResponse.createAsSuccess(toFunnyAccessToken(token));
    }

    @Override
    public FunnyApiResponse<FunnyAccessToken> refreshAccessToken() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        FunnyApiResponse<RefreshTokenResult> response = authApiClient.refreshToken(appId, token);
        if (!response.isSuccess()) {
            // The error is copied into a response of the FunnyAccessToken type, whose data is
            // null.
            return FunnyApiResponse.createAsError(response.getResponseCode(), response.getErrorData());
        }
        // The cached refresh token is the fallback when the answer carries no new one.
        InternalAccessToken refreshed = storeRefreshed(response.getResponseData(), token.getRefreshToken());
        return FunnyApiResponse.createAsSuccess(toFunnyAccessToken(refreshed));
    }

    @Override
    public FunnyApiResponse<RefreshTokenResult> refreshTokenInSync(String refreshToken) {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        // A null or empty argument falls back to the cached refresh token, e.g.
        // refreshTokenInSync("") refreshes with the stored one.
        String usedRefreshToken = TextUtils.isEmpty(refreshToken) ? token.getRefreshToken() : refreshToken;
        // The request copies the cached access token, expiry and issue time and swaps in only the
        // chosen refresh token; the cache itself is untouched until an answer succeeds.
        InternalAccessToken request = new InternalAccessToken(token.getAccessToken(), token.getExpiresInMillis(),
                token.getIssuedClientTimeMillis(), usedRefreshToken);
        FunnyApiResponse<RefreshTokenResult> response = authApiClient.refreshTokenInSync(appId, request);
        if (response.isSuccess()) {
            storeRefreshed(response.getResponseData(), usedRefreshToken);
        }
        // Unlike refreshAccessToken, the raw RefreshTokenResult is returned, and on failure the
        // cached token is kept.
        return response;
    }

    @Override
    public FunnyApiResponse<OpenIdDiscoveryDocument> openIdDiscoveryDocument() {
        // No token is read and nothing is cached here; each call goes to the authentication
        // client.
        return authApiClient.getOpenIdDiscoveryDocument();
    }

    /**
     * Revokes the cached token, then empties the cache whatever the answer.
     */
    @Override
    public FunnyApiResponse<?> logout() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            // Nothing to revoke counts as a successful logout with null data, and no request is
            // made.
            return FunnyApiResponse.createAsSuccess(null);
        }
        try {
            // Because clear runs in finally, an exception from the revoke still empties the cache
            // before it propagates; the revoke answer is returned unchanged.
            return authApiClient.revokeAccessToken(appId, token);
        } finally {
            accessTokenCache.clear();
        }
    }

    @Override
    public FunnyApiResponse<?> recallDelete() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        return authApiClient.recallDelete(token);
    }

    @Override
    public FunnyApiResponse<FunnyMinorBean> getMinorInfo() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        return authApiClient.getMinorInfoInSync(token);
    }

    /**
     * Exchanges the user-center page's web token; the issued token is stored.
     */
    @Override
    public FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken(String appId, String webToken) {
        FunnyApiResponse<IssueAccessTokenResult> response = authApiClient.sso2NativeToken(appId, webToken);
        if (response.isSuccess()) {
            // Only a successful exchange replaces the cached token; a failed one leaves the
            // previous token in place.
            accessTokenCache.saveAccessToken(response.getResponseData().getAccessToken());
        }
        return response;
    }

    /**
     * Exchanges the login's authorization code with its PKCE verifier; the issued token is stored.
     */
    @Override
    public FunnyApiResponse<IssueAccessTokenResult> code2NativeToken(String appId, String authCode, PKCECode pkceCode,
                                                                    String redirectUri) {
        FunnyApiResponse<IssueAccessTokenResult> response =
                authApiClient.code2NativeToken(appId, authCode, pkceCode, redirectUri);
        if (response.isSuccess()) {
            accessTokenCache.saveAccessToken(response.getResponseData().getAccessToken());
        }
        return response;
    }

    @Override
    public FunnyApiResponse<TrackEnableResult> getTrackEnableRequest(String appId) {
        return initApiClient.getTrackEnableRequest(appId);
    }

    @Override
    public FunnyApiResponse<?> revokeAccessToken(String appId) {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        FunnyApiResponse<?> response = authApiClient.revokeAccessToken(appId, token);
        // Unlike logout, the cache is cleared only when the revoke succeeds, and a missing token
        // is an error rather than a success.
        if (response.isSuccess()) {
            accessTokenCache.clear();
        }
        return response;
    }

    @Override
    public FunnyApiResponse<FunnyCredential> verifyToken() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        FunnyApiResponse<AccessTokenVerificationResult> response = authApiClient.verifyAccessToken(token);
        if (!response.isSuccess()) {
            return FunnyApiResponse.createAsError(response.getResponseCode(), response.getErrorData());
        }
        // Pairs the cached token with the scopes the verification returned; FunnyCredential turns
        // a null scope list into an empty one.
        return FunnyApiResponse.createAsSuccess(
                new FunnyCredential(toFunnyAccessToken(token), response.getResponseData().getScopes()));
    }

    @Override
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        return authApiClient.verifyLimits(token);
    }

    @Override
    public FunnyApiResponse<String> token2Code() {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        return userCenterApiClient.token2Code(token);
    }

    @Override
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyActiveCode(String activeCode) {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        // Same client method as verifyLimits, through the overload that adds the activation code.
        return authApiClient.verifyLimits(token, activeCode);
    }

    /**
     * card_name is the real name, card_id the ID number.
     */
    @Override
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyCard(String cardName, String cardId) {
        InternalAccessToken token = accessTokenCache.getAccessToken();
        if (token == null) {
            return noToken();
        }
        // The third verifyLimits overload, carrying the name and the ID number.
        return authApiClient.verifyLimits(token, cardName, cardId);
    }

    @Override
    public FunnyApiResponse<InitializeInfoBean> getInitInfoInSync(String appId) {
        return authApiClient.getInitInfoInSync(appId);
    }

    /**
     * Stores the refreshed token, keeping the old refresh token when the answer has none.
     */
    private InternalAccessToken storeRefreshed(RefreshTokenResult result, String previousRefreshToken) {
        // Example: an answer with refresh token "" keeps previousRefreshToken, while a non-empty
        // one replaces it.
        String refreshToken = TextUtils.isEmpty(result.getRefreshToken()) ? previousRefreshToken : result.getRefreshToken();
        // The issue time is this device's clock at the moment of storing, and the expiry comes
        // from the answer.
        InternalAccessToken refreshed = new InternalAccessToken(result.getAccessToken(), result.getExpiresInMillis(),
                System.currentTimeMillis(), refreshToken);
        accessTokenCache.saveAccessToken(refreshed);
        return refreshed;
    }

    private static FunnyAccessToken toFunnyAccessToken(InternalAccessToken token) {
        // Copies only the access token, expiry and issue time; the refresh token stays in the
        // cache.
        return new FunnyAccessToken(token.getAccessToken(), token.getExpiresInMillis(), token.getIssuedClientTimeMillis());
    }

    private static <T> FunnyApiResponse<T> noToken() {
        // Generic so every method that needs a token can return it whatever its response type; the
        // data is null and both codes are -1.
        return FunnyApiResponse.createAsError(FunnyApiResponseCode.INTERNAL_ERROR, new FunnyApiError(NO_TOKEN_MESSAGE));
    }
}
