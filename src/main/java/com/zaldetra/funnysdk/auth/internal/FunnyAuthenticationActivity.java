/*
 * Runs an SDK login activity that callers start through the static Intent builders, which pack a
 * config, params, channel, nickname, id token or login URL into extras. onCreate takes one of
 * three paths. A dialog flag hands control to a controller's callFunnyLogin. A funnyauth data URI
 * is passed to the controller class and the activity closes at once. Otherwise a controller is
 * built and driven from onResume according to the saved or fresh FunnyAuthenticationStatus.
 * Results arrive in onAuthenticationFinished, which sets the activity result and calls each login
 * listener in FunnyApi.callbackMap, while the static channel and dialog flag are shared by every
 * instance.
 */
package com.zaldetra.funnysdk.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zaldetra.funnysdk.FunnyApiError;
import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.FunnyChannel;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.FunnyAuthenticationConfig;
import com.zaldetra.funnysdk.auth.FunnyAuthenticationParams;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.listener.ILoginWebViewInterface;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.utils.UIUtilsKt;

public class FunnyAuthenticationActivity extends Activity {
    private static final String INSTANCE_STATE_KEY_AUTHENTICATION_STATUS = "authentication_status";
    private static final String PARAM_KEY_AUTHENTICATION_PLATFORM = "authentication_platform";
    private static final String PARAM_KEY_AUTHENTICATION_CONFIG = "authentication_config";
    private static final String PARAM_KEY_AUTHENTICATION_PARAMS = "authentication_params";
    private static final String PARAM_KEY_AUTHENTICATION_IDTOKEN = "authentication_idtoken";
    private static final String FUNNY_LOGIN_PARAM = "login_param";
    private static final String PARAM_KEY_AUTHENTICATION_NICKNAME = "authentication_nickname";
    private static final String RESPONSE_DATA_KEY_AUTHENTICATION_RESULT = "authentication_result";
    private static final String PARAM_KEY_DIALOG_PARAMS = "authentication_dialog";
    private static final String PARAM_KEY_IS_WEB_VIEW_SHOW = "is_web_view_show";
    /**
     * Static, so it holds the value from whichever instance ran onCreate last; onResume reads it
     * to skip all controller start and cancel logic in dialog mode.
     */
    private static boolean isOpenLoginDialog;
    /**
     * Shared across instances: the config/params getLoginIntent overload sets it to FUNNY,
     * onCreate overwrites it from the launch bundle, and getLoginDialogIntent packs whatever it
     * holds at that moment.
     */
    private static FunnyChannel funnyChannel;
    /**
     * Null until onCreate builds a controller and left null on the funnyauth-scheme path; saved in
     * onSaveInstanceState so a recreated activity continues from the same status.
     */
    private FunnyAuthenticationStatus authenticationStatus;
    private FunnyAuthenticationController authenticationController;
    private String nickName;
    private String idToken;
    private String loginParam;
    /**
     * Set in onStop and cleared in onResume; a STARTED result that arrives while the activity is
     * stopped is not delivered by onAuthenticationFinished.
     */
    private boolean isActivityStopped = false;
    private static final String SUPPORTED_SCHEME = "funnyauth";

    /**
     * Builds the default config from the channel manager's app id and the default environment's
     * web page and API server URLs; every Intent builder uses it except the overload that takes a
     * caller's config.
     */
    public static FunnyAuthenticationConfig createConfig() {
        return new FunnyAuthenticationConfig.Builder(FunnyChannelManager.getFunnyAppId(),
                FunnyDefaultEnvConfig.getWebPageUrl(), FunnyDefaultEnvConfig.getApiServerBaseUri()).build();
    }

    /**
     * Restores the status parcel written by onSaveInstanceState, and falls back to a fresh status
     * when there is no saved state or the key is absent.
     */
    private FunnyAuthenticationStatus getAuthenticationStatus(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return new FunnyAuthenticationStatus();
        }
        FunnyAuthenticationStatus status = savedInstanceState.getParcelable(INSTANCE_STATE_KEY_AUTHENTICATION_STATUS);
        return status == null ? new FunnyAuthenticationStatus() : status;
    }

    //Direct login dialog box;
    public static Intent getLoginDialogIntent(Context context) {
        FunnyAuthenticationConfig config = createConfig();
        FunnyAuthenticationParams params = FunnyLoginManager.createParams();
        Intent intent = new Intent(context, FunnyAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        // The channel comes from the static field rather than an argument, so it is whatever the
        // last launch left there, or null if nothing has set it yet.
        bundle.putSerializable(PARAM_KEY_AUTHENTICATION_PLATFORM, funnyChannel);
        intent.putExtras(bundle);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_CONFIG, config);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_PARAMS, params);
        // This flag alone sends onCreate to handleDialogEvent; no id token, nickname or login
        // param is added for the dialog.
        intent.putExtra(PARAM_KEY_DIALOG_PARAMS, true);
        return intent;
    }

    //funny sdk login normally
    public static Intent getLoginIntent(Context context, FunnyChannel channel, String loginParam, String nickName) {
        FunnyAuthenticationConfig config = createConfig();
        FunnyAuthenticationParams params = FunnyLoginManager.createParams();
        Intent intent = new Intent(context, FunnyAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        // The channel travels in a Bundle merged by putExtras, which onCreate reads back with
        // getSerializable on the same key.
        bundle.putSerializable(PARAM_KEY_AUTHENTICATION_PLATFORM, channel);
        intent.putExtras(bundle);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_CONFIG, config);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_PARAMS, params);
        // The id token slot carries the guest unique id here, which onResume later passes to
        // startFunnyAuthentication.
        intent.putExtra(PARAM_KEY_AUTHENTICATION_IDTOKEN, FunnyAccountManager.getUniqueId4GuestId(context));
        intent.putExtra(FUNNY_LOGIN_PARAM, loginParam);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_NICKNAME, nickName);
        return intent;
    }

    //Generate global Intent
    public static Intent getLoginIntent(Context context, FunnyAuthenticationConfig config, FunnyAuthenticationParams params) {
        // This overload writes no channel extra, so it sets the static channel directly for
        // onCreate and onResume to use.
        funnyChannel = FunnyChannel.FUNNY;
        Intent intent = new Intent(context, FunnyAuthenticationActivity.class);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_CONFIG, config);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_PARAMS, params);
        return intent;
    }

    //Including idtoken
    public static Intent getLoginIntent(Context context, String idToken, FunnyChannel channel, String nickName) {
        FunnyAuthenticationConfig config = createConfig();
        FunnyAuthenticationParams params = FunnyLoginManager.createParams();
        Intent intent = new Intent(context, FunnyAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_KEY_AUTHENTICATION_PLATFORM, channel);
        intent.putExtras(bundle);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_CONFIG, config);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_PARAMS, params);
        // Unlike the login-param overload, the caller's own id token is sent instead of the guest
        // id.
        intent.putExtra(PARAM_KEY_AUTHENTICATION_IDTOKEN, idToken);
        intent.putExtra(PARAM_KEY_AUTHENTICATION_NICKNAME, nickName);
        return intent;
    }

    //Start login web page.
    public static Intent getLoginIntent(Context context, String loginParam, String nickName, FunnyChannel channel, boolean isShowWebView) {
        // The login URL is sent twice, as intent data and as the login_param extra. onCreate
        // checks the data for the funnyauth scheme and the extra for the text intent. A URL
        // starting with intent, as the web view activity sends, fails the scheme check and takes
        // the handleIntentFromFunnyWeb branch.
        Uri data = Uri.parse(loginParam);
        Intent intent = getLoginIntent(context, channel, loginParam, nickName);
        // Lets onCreate hide the progress bar when a web page is already on screen.
        intent.putExtra(PARAM_KEY_IS_WEB_VIEW_SHOW, isShowWebView);
        intent.setData(data);
        return intent;
    }

    /**
     * Reads the result that handleResult attached; a missing extra becomes an internal-error
     * result rather than null.
     */
    public static FunnyRequestResult getResultFromIntent(Intent intent) {
        FunnyRequestResult result
                = intent.getParcelableExtra(RESPONSE_DATA_KEY_AUTHENTICATION_RESULT);
        return result == null ? FunnyRequestResult.internalError("Authentication result is not found.") : result;
    }

    /**
     * Starts the login dialog flow with the config and params passed in the intent.
     */
    private void handleDialogEvent(Bundle savedInstanceState, Intent intent) {
        FunnyAuthenticationConfig config = intent.getParcelableExtra(PARAM_KEY_AUTHENTICATION_CONFIG);
        FunnyAuthenticationParams params = intent.getParcelableExtra(PARAM_KEY_AUTHENTICATION_PARAMS);
        authenticationStatus = getAuthenticationStatus(savedInstanceState);

        // In dialog mode, cancel and init errors go straight to FunnyLoginManager instead of
        // through onAuthenticationFinished.
        authenticationController = new FunnyAuthenticationController(FunnyAuthenticationActivity.this, config, authenticationStatus, params, new ILoginWebViewInterface() {
            @Override
            public void onLoginCancel() {
                FunnyLoginManager.returnCancelLoginResult();
            }

            @Override
            public void getInitInfoError(FunnyApiError error) {
                FunnyLoginManager.returnErrorLoginResult(error);
            }
        });

        // Unregisters before registering a manager that wraps this controller, the same order
        // onCreate uses on the normal path.
        FunnyApi.unRegisterAuthControllerManager();
        FunnyApi.registerAuthControllerManager(new FunnyAuthControllerManager(authenticationController));
        // Dialog mode must start the login here, because onResume skips every controller call
        // while isOpenLoginDialog is set.
        authenticationController.callFunnyLogin();
    }

    /**
     * Attaches the result for getResultFromIntent and also pushes it to the registered listeners,
     * so callers waiting on the activity result and callback listeners both receive it.
     */
    private void handleResult(FunnyRequestResult result) {
        Intent intent = new Intent();
        intent.putExtra(RESPONSE_DATA_KEY_AUTHENTICATION_RESULT, result);
        setResult(RESULT_OK, intent);
        returnLoginResult(result);
    }

    private void returnLoginResult(FunnyRequestResult authenticationResult) {
        // Calls onFunnyLoginResult on every registered callback manager; with an empty map only
        // the activity result carries the outcome.
        for (FunnyCallbackManager callbackManager : FunnyApi.callbackMap.values()) {
            callbackManager.onFunnyLoginListener.onFunnyLoginResult(authenticationResult);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit transition, so closing shows no animation;
        // finishAuthActivity closes through this same path.
        overridePendingTransition(0, 0);
    }

    public void finishAuthActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from launched activities reach the controller only while authentication is
        // STARTED; in other states they are dropped.
        if (authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.STARTED) {
            authenticationController.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Also return the result here.
    void onAuthenticationFinished(FunnyRequestResult authenticationResult) {
        // A null status means onCreate built no controller, so there is nothing to deliver and the
        // activity just closes.
        if (authenticationStatus == null) {
            finish();
            return;
        }
        // Delivers and closes only for STARTED while not stopped, INTENT_HANDLED, or
        // PERSONAL_CENTER; in any other status, or STARTED after onStop, the call does nothing.
        if ((authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.STARTED && !isActivityStopped) ||
                authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.INTENT_HANDLED ||
                authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.PERSONAL_CENTER) {
            handleResult(authenticationResult);
            finish();
        }
    }

    /**
     * 1. Intent parameters of previous page
     * 2. Parameter when jumping from browser
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtilsKt.setGlobalDlgWindowFeature(getWindow());
        setContentView(R.layout.funnysdk_activity_funnyauthentication);
        //Intent received from the previous page.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        boolean isShowWebView = intent.getBooleanExtra(PARAM_KEY_IS_WEB_VIEW_SHOW, false);
        // The progress bar is hidden when the caller says a web page is already shown, and visible
        // otherwise.
        findViewById(R.id.pb_authentic_progress).setVisibility(isShowWebView ? View.INVISIBLE : View.VISIBLE);
        // Written to the static field, so this instance's onResume, and any later instance, read
        // the latest launch's value.
        isOpenLoginDialog = intent.getBooleanExtra(PARAM_KEY_DIALOG_PARAMS, false);
        if (isOpenLoginDialog) {
            handleDialogEvent(savedInstanceState, intent);
        } else {
            Uri intentData = intent.getData();
            // A funnyauth callback URI is handed to the controller class statically and the
            // activity closes at once, without building a status or controller.
            if (intentData != null && intentData.toString().contains(SUPPORTED_SCHEME) && intentData.getScheme().equals(SUPPORTED_SCHEME)) {
                FunnyAuthenticationController.setIntent(intent);
                finish();
                return;
            }
            // Overrides the static channel only when the launch carried one; the config/params
            // overload depends on the value it already set.
            if (bundle.containsKey(PARAM_KEY_AUTHENTICATION_PLATFORM)) {
                funnyChannel = (FunnyChannel) bundle.getSerializable(PARAM_KEY_AUTHENTICATION_PLATFORM);
            }
            nickName = intent.getStringExtra(PARAM_KEY_AUTHENTICATION_NICKNAME);
            idToken = intent.getStringExtra(PARAM_KEY_AUTHENTICATION_IDTOKEN);
            loginParam = intent.getStringExtra(FUNNY_LOGIN_PARAM);
            FunnyAuthenticationConfig config = intent.getParcelableExtra(PARAM_KEY_AUTHENTICATION_CONFIG);
            FunnyAuthenticationParams params = intent.getParcelableExtra(PARAM_KEY_AUTHENTICATION_PARAMS);

            authenticationStatus = getAuthenticationStatus(savedInstanceState);
            authenticationController = new FunnyAuthenticationController(FunnyAuthenticationActivity.this, config, authenticationStatus, params);
            FunnyApi.unRegisterAuthControllerManager();
            FunnyApi.registerAuthControllerManager(new FunnyAuthControllerManager(authenticationController));
            // A login param containing intent is the web view's hand-off. It is cleared, the
            // status is marked started, and the controller handles the intent now, before onResume
            // runs.
            if (loginParam != null && !loginParam.isEmpty() && loginParam.contains("intent")) {
                loginParam = "";
                authenticationStatus.authenticationStarted();
                authenticationController.handleIntentFromFunnyWeb(intent, funnyChannel, nickName);
            }

            // Missing config or params are reported as an internal-error result with the localized
            // message through onAuthenticationFinished.
            if (config == null || params == null) {
                String resultText = getString(R.string.funny_param_illegal);
                FunnyRequestResult error = FunnyRequestResult.internalError(resultText);
                onAuthenticationFinished(error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate took the funnyauth branch and returned before creating a controller.
        if (authenticationController != null) {
            authenticationController.freeAuthActivity();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Follow-up intents reach the controller only while authentication is STARTED.
        if (authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.STARTED) {
            authenticationController.handleIntentFromFunnyWeb(intent, funnyChannel, nickName);
        }
    }

    /**
     * Authentication starts in onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped in dialog mode and when onCreate built no status. INIT starts authentication
        // with the launch's channel, nickname and id token. Any status other than INIT and
        // INTENT_RECEIVED, such as STARTED on returning to the activity, calls handleCancel.
        if (!isOpenLoginDialog && authenticationStatus != null) {
            if (authenticationStatus.getStatus() == FunnyAuthenticationStatus.Status.INIT) {
                authenticationController.startFunnyAuthentication(funnyChannel, nickName, idToken);
            } else if (authenticationStatus.getStatus() != FunnyAuthenticationStatus.Status.INTENT_RECEIVED) {
                authenticationController.handleCancel();
            }
            // Clearing the flag here lets onAuthenticationFinished deliver STARTED results again.
            isActivityStopped = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with getAuthenticationStatus so the status survives activity recreation.
        outState.putParcelable(INSTANCE_STATE_KEY_AUTHENTICATION_STATUS, authenticationStatus);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStopped = true;
    }
}
