package com.zaldetra.funnysdk.auth.internal;

import android.app.Activity;
import android.content.Intent;

import com.zaldetra.funnysdk.FunnyAccessToken;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.FunnyCredential;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.api.FunnyApiClient;
import com.zaldetra.funnysdk.api.FunnyApiClientBuilder;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument;
import com.zaldetra.funnysdk.internal.TrackEnableResult;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.utils.FunnyLogKt;
import com.zaldetra.funnysdk.utils.ParcelUtils;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide entry point for the SDK. It holds one API client, the init flag, and the registered
 * login callbacks and auth controllers as static state shared by every caller.
 */
public final class FunnyApi {
    private static final String PARAM_KEY_CHANNEL_LOGIN_ERROR_MSG = "channel_login_error_msg";
    private static final String PARAM_KEY_CHANNEL_LOGIN_RESULT = "channel_login_result";
    /**
     * Request codes are distinct per login channel so onActivityResult callers can tell the
     * channels apart.
     */
    public static final FunnyApi INSTANCE;
    public static final int RE_VERIFY_LIMITS = 34000;
    public static final int REQUEST_CODE_FACEBOOK = 1003;
    public static final int REQUEST_CODE_FUNNY = 1001;
    public static final int REQUEST_CODE_GOOGLEPLAY = 1002;
    public static final int REQUEST_CODE_GUEST = 1005;
    public static final int REQUEST_CODE_QQ = 1007;
    public static final int REQUEST_CODE_TWITTER = 1004;
    public static final int REQUEST_CODE_WECHAT = 1006;
    /**
     * Matches the HTTP 401 Unauthorized status.
     */
    public static final int TOKEN_IS_INVALID = 401;
    private static FunnyApiClient funnyApiClient;
    private static boolean isInit;
    /**
     * Keyed by each manager's loginKey. Registering another manager with the same key replaces the
     * earlier one.
     */
    public static Map<String, FunnyCallbackManager> callbackMap;
    public static Map<String, FunnyAuthControllerManager> authControllerMap;

    private FunnyApi() {
    }

    /**
     * Initializes the SDK once per process; later calls only refresh the channel activity.
     */
    public static final void activeFunnySdk(Activity activity) {
        // Runs before the isInit check, so every call, including repeated ones, updates the
        // activity used by the channels and by callFunnyLogin.
        FunnyChannelManager.updateOutActivity(activity);
        if (isInit) {
            FunnyLogKt.logInfo("funnySDK is active, ignore");
            return;
        }
        // A null activity returns without setting isInit, so a later call with a real activity can
        // still initialize.
        if (activity == null) {
            return;
        }
        String metaData = ParcelUtils.getMetaData(activity, "com.zaldetra.funnysdk.FunnyAppId");
        FunnyLogKt.logInfo("funny app id: " + metaData);
        // The channel is activated with the manifest app id before the client is built, because
        // the client takes its app id from FunnyChannelManager rather than from metaData directly.
        FunnyChannelManager.activeChannel(activity, metaData);
        FunnyApi.funnyApiClient = new FunnyApiClientBuilder(activity, FunnyChannelManager.getFunnyAppId()).build();
        TrackDataManager manager = TrackDataManager.INSTANCE;
        String packageName = activity.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "activity.packageName");
        manager.setSRealPackageName(packageName);
        TrackDataManager manager2 = TrackDataManager.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(metaData, "funnyAppId");
        // Report the SDK init once the init info has been loaded successfully
        manager2.initInfo(metaData, success -> {
            if ((Boolean) success) {
                TrackDataManager.INSTANCE.reportSDKInit(activity);
            }
            return Unit.INSTANCE;
        });
        // Set as soon as initInfo has been started, without waiting for its callback, so a second
        // call while the load is pending is ignored.
        FunnyApi.isInit = true;
    }

    /**
     * Uses the activity last passed to activeFunnySdk.
     */
    public static final void callFunnyLogin() {
        Activity activity = FunnyChannelManager.getActivity();
        Intent i = FunnyAuthenticationActivity.getLoginDialogIntent(activity);
        Intrinsics.checkNotNullExpressionValue(i, "FunnyAuthenticationActiv\u2026ginDialogIntent(activity)");
        activity.startActivity(i);
    }

    public static final FunnyRequestResult getLoginResultFromIntent(Intent data) {
        FunnyRequestResult result;
        // A null intent yields an internal-error result instead of null, so callers always get a
        // result object.
        if (data == null) {
            result = FunnyRequestResult.internalError("Callback intent is null");
            Intrinsics.checkNotNullExpressionValue(result, "FunnyRequestResult.inter\u2026Callback intent is null\")");
        } else {
            result = FunnyAuthenticationActivity.getResultFromIntent(data);
            Intrinsics.checkNotNullExpressionValue(result, "FunnyAuthenticationActiv\u2026tResultFromIntent(intent)");
        }
        return result;
    }

    public static final FunnyApiResponse<?> logout() {
        // Pending count timers are cancelled before the server logout request is sent.
        FunnyLoginManager.cancelAllCountTimers();
        FunnyLoginManager.cancelHeartbeatCountTimer();
        FunnyLoginManager.unbindTimerService(FunnyChannelManager.getActivity());
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<?> response = funnyApiClient2.logout();
        Intrinsics.checkNotNullExpressionValue(response, "funnyApiClient!!.logout()");
        return response;
    }

    public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is dropped silently and no listener is notified.
        if (data == null) {
            return;
        }
        FunnyRequestResult result;
        String status = data.getStringExtra(PARAM_KEY_CHANNEL_LOGIN_RESULT);
        // For "error" or "cancel", the channel itself put a ready-made result in the error extra.
        // Any other status, including a missing one, is parsed as a normal login result.
        if (status != null && Intrinsics.areEqual(status, "error") || status != null && Intrinsics.areEqual(status, "cancel")) {
            result = (FunnyRequestResult) data.getParcelableExtra(PARAM_KEY_CHANNEL_LOGIN_ERROR_MSG);
        } else {
            result = getLoginResultFromIntent(data);
        }
        // The same result is delivered to every registered callback manager, not just the one that
        // started the login.
        for (FunnyCallbackManager manager : callbackMap.values()) {
            manager.onFunnyLoginListener.onFunnyLoginResult(result);
        }
    }

    public static final void registerAuthControllerManager(FunnyAuthControllerManager authControllerManager) {
        Intrinsics.checkNotNullParameter(authControllerManager, "authControllerManager");
        // Only the first controller is kept. Later registrations are ignored until
        // unRegisterAuthControllerManager clears the map.
        if (FunnyApi.authControllerMap.values().isEmpty()) {
            Map<String, FunnyAuthControllerManager> map = FunnyApi.authControllerMap;
            String str = authControllerManager.key;
            Intrinsics.checkNotNullExpressionValue(str, "authControllerManager.key");
            map.put(str, authControllerManager);
        }
    }

    public static final void registerFunnyCallbackManager(FunnyCallbackManager funnyCallbackManager) {
        Intrinsics.checkNotNullParameter(funnyCallbackManager, "funnyCallbackManager");
        Map<String, FunnyCallbackManager> map = FunnyApi.callbackMap;
        String str = funnyCallbackManager.loginKey;
        Intrinsics.checkNotNullExpressionValue(str, "funnyCallbackManager.loginKey");
        map.put(str, funnyCallbackManager);
    }

    public static final void unRegisterFunnyCallbackManager(FunnyCallbackManager funnyCallbackManager) {
        Intrinsics.checkNotNullParameter(funnyCallbackManager, "funnyCallbackManager");
        CharSequence loginKey = funnyCallbackManager.loginKey;
        Intrinsics.checkNotNullExpressionValue(loginKey, "funnyCallbackManager.loginKey");
        // An empty loginKey returns without removing anything, so an entry stored under an empty
        // key stays until unRegisterAllFunnyCallbackManager.
        if (loginKey.length() == 0) {
            return;
        }
        FunnyApi.callbackMap.remove(funnyCallbackManager.loginKey);
    }

    /**
     * This method and the client wrappers below all expect funnyApiClient to have been built by
     * activeFunnySdk first.
     */
    public static final FunnyApiResponse<IssueAccessTokenResult> code2NativeToken(String appCode, String appSecret, PKCECode pkceCode, String redirectUri) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<IssueAccessTokenResult> code2NativeToken = funnyApiClient2.code2NativeToken(appCode, appSecret, pkceCode, redirectUri);
        Intrinsics.checkNotNullExpressionValue(code2NativeToken, "funnyApiClient!!.code2Na\u2026kceCode, sentRedirectUri)");
        return code2NativeToken;
    }

    public static final void deleteLocalAccount(String account) {
        FunnyAccountManager.getInstance().deleteLocalAccount(account);
    }

    public static final Map<String, FunnyAuthControllerManager> getAuthControllerMap() {
        return FunnyApi.authControllerMap;
    }

    public static final FunnyApiResponse<FunnyAccessToken> getCurrentAccessToken() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyAccessToken> currentAccessToken = funnyApiClient2.getCurrentAccessToken();
        Intrinsics.checkNotNullExpressionValue(currentAccessToken, "funnyApiClient!!.currentAccessToken");
        return currentAccessToken;
    }

    public static final FunnyApiResponse<InitializeInfoBean> getInitInfoInSync(String funnyAppId) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<InitializeInfoBean> initInfoInSync = funnyApiClient2.getInitInfoInSync(funnyAppId);
        Intrinsics.checkNotNullExpressionValue(initInfoInSync, "funnyApiClient!!.getInitInfoInSync(funnyAppId)");
        return initInfoInSync;
    }

    public static final FunnyApiResponse<FunnyMinorBean> getMinorInfo() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyMinorBean> minorInfo = funnyApiClient2.getMinorInfo();
        Intrinsics.checkNotNullExpressionValue(minorInfo, "funnyApiClient!!.minorInfo");
        return minorInfo;
    }

    public static final FunnyApiResponse<FunnyProfile> getProfile() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyProfile> profile = funnyApiClient2.getProfile();
        Intrinsics.checkNotNullExpressionValue(profile, "funnyApiClient!!.profile");
        return profile;
    }

    public static final FunnyApiResponse<TrackEnableResult> getTrackEnableRequest(String funnyAppId) {
        Intrinsics.checkNotNullParameter(funnyAppId, "funnyAppId");
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<TrackEnableResult> trackEnableRequest = funnyApiClient2.getTrackEnableRequest(funnyAppId);
        Intrinsics.checkNotNullExpressionValue(trackEnableRequest, "funnyApiClient!!.getTrackEnableRequest(funnyAppId)");
        return trackEnableRequest;
    }

    public static final boolean isInit() {
        return FunnyApi.isInit;
    }

    public static final FunnyApiResponse<OpenIdDiscoveryDocument> openIdDiscoveryDocument() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<OpenIdDiscoveryDocument> openIdDiscoveryDocument = funnyApiClient2.openIdDiscoveryDocument();
        Intrinsics.checkNotNullExpressionValue(openIdDiscoveryDocument, "funnyApiClient!!.openIdDiscoveryDocument()");
        return openIdDiscoveryDocument;
    }

    public static final FunnyApiResponse<?> recallDelete() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<?> recallDelete = funnyApiClient2.recallDelete();
        Intrinsics.checkNotNullExpressionValue(recallDelete, "funnyApiClient!!.recallDelete()");
        return recallDelete;
    }

    public static final FunnyApiResponse<FunnyAccessToken> refreshAccessToken() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyAccessToken> refreshAccessToken = funnyApiClient2.refreshAccessToken();
        Intrinsics.checkNotNullExpressionValue(refreshAccessToken, "funnyApiClient!!.refreshAccessToken()");
        return refreshAccessToken;
    }

    public static final FunnyApiResponse<?> revokeAccessToken(String type) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<?> revokeAccessToken = funnyApiClient2.revokeAccessToken(type);
        Intrinsics.checkNotNullExpressionValue(revokeAccessToken, "funnyApiClient!!.revokeAccessToken(funnyAppId)");
        return revokeAccessToken;
    }

    public static final void setAuthControllerMap(Map<String, FunnyAuthControllerManager> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        FunnyApi.authControllerMap = map;
    }

    /**
     * Setting this to false lets activeFunnySdk run its full initialization again, including
     * rebuilding the client.
     */
    public static final void setInit(boolean z) {
        FunnyApi.isInit = z;
    }

    public static final FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken(String appId, String appAuthResult) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken = funnyApiClient2.sso2NativeToken(appId, appAuthResult);
        Intrinsics.checkNotNullExpressionValue(sso2NativeToken, "funnyApiClient!!.sso2Nat\u2026oken(appId, requestToken)");
        return sso2NativeToken;
    }

    public static final FunnyApiResponse<String> token2Code() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<String> token2Code = funnyApiClient2.token2Code();
        Intrinsics.checkNotNullExpressionValue(token2Code, "funnyApiClient!!.token2Code()");
        return token2Code;
    }

    public static final void unRegisterAllFunnyCallbackManager() {
        FunnyApi.callbackMap.clear();
    }

    public static final void unRegisterAuthControllerManager() {
        FunnyApi.authControllerMap.clear();
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyActiveCode(String activeCode) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyVerifyLimitsBean> verifyActiveCode = funnyApiClient2.verifyActiveCode(activeCode);
        Intrinsics.checkNotNullExpressionValue(verifyActiveCode, "funnyApiClient!!.verifyActiveCode(activeCode)");
        return verifyActiveCode;
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyCard(String cardName, String cardID) {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyVerifyLimitsBean> verifyCard = funnyApiClient2.verifyCard(cardName, cardID);
        Intrinsics.checkNotNullExpressionValue(verifyCard, "funnyApiClient!!.verifyCard(cardName, cardId)");
        return verifyCard;
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits = funnyApiClient2.verifyLimits();
        Intrinsics.checkNotNullExpressionValue(verifyLimits, "funnyApiClient!!.verifyLimits()");
        return verifyLimits;
    }

    public static final FunnyApiResponse<FunnyCredential> verifyToken() {
        FunnyApiClient funnyApiClient2 = FunnyApi.funnyApiClient;
        Intrinsics.checkNotNull(funnyApiClient2);
        FunnyApiResponse<FunnyCredential> verifyToken = funnyApiClient2.verifyToken();
        Intrinsics.checkNotNullExpressionValue(verifyToken, "funnyApiClient!!.verifyToken()");
        return verifyToken;
    }

    static {
        // The instance and both maps exist from class load, so callbacks can be registered before
        // activeFunnySdk runs.
        FunnyApi funnyApi = new FunnyApi();
        INSTANCE = funnyApi;
        FunnyApi.callbackMap = new HashMap<>();
        FunnyApi.authControllerMap = new HashMap<>();
    }
}
