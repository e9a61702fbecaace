/*
 * Static entry point for the SDK. activeFunnySdk records the current Activity, reads the app id
 * and builds the shared FunnyApiClient, which every network method here delegates to, so it must
 * run before any of them. Login results from Activity callbacks go to each FunnyCallbackManager in
 * callbackMap. authControllerMap holds the controller wrappers, and isInit keeps setup to a single
 * run until setInit(false).
 */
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

import java.util.HashMap;
import java.util.Map;

public final class FunnyApi {
    private static final String PARAM_KEY_CHANNEL_LOGIN_ERROR_MSG = "channel_login_error_msg";
    private static final String PARAM_KEY_CHANNEL_LOGIN_RESULT = "channel_login_result";
    public static final FunnyApi INSTANCE;
    public static final int RE_VERIFY_LIMITS = 34000;
    /**
     * Each login channel has its own request code, but onActivityResult does not branch on
     * requestCode.
     */
    public static final int REQUEST_CODE_FACEBOOK = 1003;
    public static final int REQUEST_CODE_FUNNY = 1001;
    public static final int REQUEST_CODE_GOOGLEPLAY = 1002;
    public static final int REQUEST_CODE_GUEST = 1005;
    public static final int REQUEST_CODE_QQ = 1007;
    public static final int REQUEST_CODE_TWITTER = 1004;
    public static final int REQUEST_CODE_WECHAT = 1006;
    public static final int TOKEN_IS_INVALID = 401;
    /**
     * Null until activeFunnySdk runs; every delegating method below dereferences it.
     */
    private static FunnyApiClient funnyApiClient;
    /**
     * Set once setup finishes; later activeFunnySdk calls only refresh the stored Activity.
     */
    private static boolean isInit;
    /**
     * Keyed by FunnyCallbackManager.loginKey; a HashMap, so a second manager with the same key
     * replaces the first.
     */
    public static Map<String, FunnyCallbackManager> callbackMap;
    public static Map<String, FunnyAuthControllerManager> authControllerMap;

    private FunnyApi() {
    }

    /**
     * The Activity is stored before the isInit check, so later calls still switch the current
     * Activity. A null Activity before init returns without setting isInit, so a later call with a
     * real Activity can still run the setup.
     */
    public static final void activeFunnySdk(Activity activity) {
        FunnyChannelManager.updateOutActivity(activity);
        if (isInit) {
            FunnyLogKt.logInfo("funnySDK is active, ignore");
            return;
        }
        if (activity == null) {
            return;
        }
        // The app id comes from the manifest meta-data entry named here, read through the
        // Activity's context.
        String metaData = ParcelUtils.getMetaData(activity, "com.zaldetra.funnysdk.FunnyAppId");
        FunnyLogKt.logInfo("funny app id: " + metaData);
        FunnyChannelManager.activeChannel(activity, metaData);
        // Built with the app id that FunnyChannelManager holds after activeChannel, so this step
        // must follow that call.
        FunnyApi.funnyApiClient = new FunnyApiClientBuilder(activity, FunnyChannelManager.getFunnyAppId()).build();
        TrackDataManager.INSTANCE.setSRealPackageName(activity.getPackageName());
        // Report the SDK init once the init info has been loaded successfully
        TrackDataManager.INSTANCE.initInfo(metaData, success -> {
            if (success) {
                TrackDataManager.INSTANCE.reportSDKInit(activity);
            }
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
        // Set synchronously, before initInfo's callback reports back, so a quick second call is
        // ignored even if init info is still loading.
        FunnyApi.isInit = true;
    }

    public static final void callFunnyLogin() {
        // Takes the Activity saved by activeFunnySdk or updateOutActivity and launches the login
        // dialog from it.
        Activity activity = FunnyChannelManager.getActivity();
        activity.startActivity(FunnyAuthenticationActivity.getLoginDialogIntent(activity));
    }

    public static final FunnyRequestResult getLoginResultFromIntent(Intent data) {
        FunnyRequestResult result;
        // A null intent becomes an internal-error result instead of throwing, so callers always
        // get a FunnyRequestResult.
        if (data == null) {
            result = FunnyRequestResult.internalError("Callback intent is null");
        } else {
            result = FunnyAuthenticationActivity.getResultFromIntent(data);
        }
        return result;
    }

    public static final FunnyApiResponse<?> logout() {
        // Timers and the bound timer service are stopped before the server logout call, whatever
        // that call returns.
        FunnyLoginManager.cancelAllCountTimers();
        FunnyLoginManager.cancelHeartbeatCountTimer();
        FunnyLoginManager.unbindTimerService(FunnyChannelManager.getActivity());
        return funnyApiClient.logout();
    }

    public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is dropped, and no listener hears about it.
        if (data == null) {
            return;
        }
        FunnyRequestResult result;
        String status = data.getStringExtra(PARAM_KEY_CHANNEL_LOGIN_RESULT);
        // A channel that reports "error" or "cancel" puts a ready FunnyRequestResult under the
        // error-message extra. Any other status, including a missing one, is parsed as a normal
        // login result.
        if ("error".equals(status) || "cancel".equals(status)) {
            result = data.getParcelableExtra(PARAM_KEY_CHANNEL_LOGIN_ERROR_MSG);
        } else {
            result = getLoginResultFromIntent(data);
        }
        // Every registered manager gets the same result; HashMap iteration gives no fixed order.
        for (FunnyCallbackManager manager : callbackMap.values()) {
            manager.onFunnyLoginListener.onFunnyLoginResult(result);
        }
    }

    public static final void registerAuthControllerManager(FunnyAuthControllerManager authControllerManager) {
        // Adds only when the map is empty, so a second manager is ignored until
        // unRegisterAuthControllerManager clears the map.
        if (FunnyApi.authControllerMap.values().isEmpty()) {
            FunnyApi.authControllerMap.put(authControllerManager.key, authControllerManager);
        }
    }

    public static final void registerFunnyCallbackManager(FunnyCallbackManager funnyCallbackManager) {
        FunnyApi.callbackMap.put(funnyCallbackManager.loginKey, funnyCallbackManager);
    }

    public static final void unRegisterFunnyCallbackManager(FunnyCallbackManager funnyCallbackManager) {
        CharSequence loginKey = funnyCallbackManager.loginKey;
        // An empty login key leaves the map untouched.
        if (loginKey.length() == 0) {
            return;
        }
        FunnyApi.callbackMap.remove(funnyCallbackManager.loginKey);
    }

    public static final FunnyApiResponse<IssueAccessTokenResult> code2NativeToken(String appId, String authCode, PKCECode pkceCode, String redirectUri) {
        return funnyApiClient.code2NativeToken(appId, authCode, pkceCode, redirectUri);
    }

    public static final void deleteLocalAccount(String account) {
        FunnyAccountManager.getInstance().deleteLocalAccount(account);
    }

    public static final Map<String, FunnyAuthControllerManager> getAuthControllerMap() {
        return FunnyApi.authControllerMap;
    }

    public static final FunnyApiResponse<FunnyAccessToken> getCurrentAccessToken() {
        return funnyApiClient.getCurrentAccessToken();
    }

    public static final FunnyApiResponse<InitializeInfoBean> getInitInfoInSync(String funnyAppId) {
        return funnyApiClient.getInitInfoInSync(funnyAppId);
    }

    public static final FunnyApiResponse<FunnyMinorBean> getMinorInfo() {
        return funnyApiClient.getMinorInfo();
    }

    public static final FunnyApiResponse<FunnyProfile> getProfile() {
        return funnyApiClient.getProfile();
    }

    public static final FunnyApiResponse<TrackEnableResult> getTrackEnableRequest(String funnyAppId) {
        return funnyApiClient.getTrackEnableRequest(funnyAppId);
    }

    public static final boolean isInit() {
        return FunnyApi.isInit;
    }

    public static final FunnyApiResponse<OpenIdDiscoveryDocument> openIdDiscoveryDocument() {
        return funnyApiClient.openIdDiscoveryDocument();
    }

    public static final FunnyApiResponse<?> recallDelete() {
        return funnyApiClient.recallDelete();
    }

    public static final FunnyApiResponse<FunnyAccessToken> refreshAccessToken() {
        return funnyApiClient.refreshAccessToken();
    }

    public static final FunnyApiResponse<?> revokeAccessToken(String appId) {
        return funnyApiClient.revokeAccessToken(appId);
    }

    /**
     * Replaces the whole map and bypasses the single-entry check in registerAuthControllerManager.
     */
    public static final void setAuthControllerMap(Map<String, FunnyAuthControllerManager> map) {
        FunnyApi.authControllerMap = map;
    }

    public static final void setInit(boolean init) {
        // Passing false lets the next activeFunnySdk call run the full setup again and rebuild the
        // client.
        FunnyApi.isInit = init;
    }

    public static final FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken(String appId, String webToken) {
        return funnyApiClient.sso2NativeToken(appId, webToken);
    }

    public static final FunnyApiResponse<String> token2Code() {
        return funnyApiClient.token2Code();
    }

    public static final void unRegisterAllFunnyCallbackManager() {
        // Removes every login listener, so onActivityResult then notifies no one.
        FunnyApi.callbackMap.clear();
    }

    public static final void unRegisterAuthControllerManager() {
        // Empties the map, which lets registerAuthControllerManager accept a new manager.
        FunnyApi.authControllerMap.clear();
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyActiveCode(String activeCode) {
        return funnyApiClient.verifyActiveCode(activeCode);
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyCard(String cardName, String cardId) {
        return funnyApiClient.verifyCard(cardName, cardId);
    }

    public static final FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits() {
        return funnyApiClient.verifyLimits();
    }

    public static final FunnyApiResponse<FunnyCredential> verifyToken() {
        return funnyApiClient.verifyToken();
    }

    static {
        // The maps exist from class load, so managers can register before activeFunnySdk runs.
        INSTANCE = new FunnyApi();
        FunnyApi.callbackMap = new HashMap<>();
        FunnyApi.authControllerMap = new HashMap<>();
    }
}
