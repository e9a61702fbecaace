/*
 * Runs one login attempt from start to result. It opens either a web login page built from the
 * login methods the server enables, or a channel's authorization screen. The returned code is then
 * exchanged for an access token, account limits are checked, the profile is fetched, and the
 * outcome goes to the authentication activity. Network calls run in Dispatchers.IO coroutines and
 * UI steps switch to Dispatchers.Main. The PKCE code, redirect URI, state and nonce travel through
 * authenticationStatus, with the companion's webLoginRequest filling them when the status has no
 * PKCE code. quickLoginWay, set in callFunnyLogin, decides whether limit pages open in this
 * controller's own dialog or reload the already open web dialog.
 */
package com.zaldetra.funnysdk.auth.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.zaldetra.funnysdk.FunnyAccessToken
import com.zaldetra.funnysdk.FunnyApiError
import com.zaldetra.funnysdk.FunnyChannel
import com.zaldetra.funnysdk.FunnyCredential
import com.zaldetra.funnysdk.FunnyIdToken
import com.zaldetra.funnysdk.FunnyProfile
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.Scope
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.FunnyAuthenticationConfig
import com.zaldetra.funnysdk.auth.FunnyAuthenticationParams
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean
import com.zaldetra.funnysdk.auth.listener.ILoginWebViewInterface
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.AccessTokenCache
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult
import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument
import com.zaldetra.funnysdk.internal.nwclient.IdTokenValidator
import com.zaldetra.funnysdk.internal.pkce.PKCECode
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.ui.FunnyTipsAlertView
import com.zaldetra.funnysdk.utils.ParcelUtils
import com.zaldetra.funnysdk.utils.StringUtils
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyLogKt.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Values of quickLoginWay. The chosen value also goes to every reportLoginResult call as the login
 * way.
 */
private const val LOGIN_WAY_NORMAL = 0
private const val LOGIN_WAY_QUICK = 1

/**
 * authenticationActivity may be null, and every use of it goes through a safe call. Activity
 * callbacks therefore do nothing once it is null.
 */
internal class FunnyAuthenticationController(authenticationActivity: FunnyAuthenticationActivity?, private val config: FunnyAuthenticationConfig, private val browserAuthenticationApi: BrowserAuthenticationApi, private val accessTokenCache: AccessTokenCache, private val authenticationStatus: FunnyAuthenticationStatus, private val params: FunnyAuthenticationParams) {
    /**
     * Starts at 0 and is set only by verifyNativeCode. verifyLimit, getProfile and login tracking
     * reuse the last value.
     */
    internal var funnyChannelNum = 0
    /**
     * A fresh random alphanumeric string of LENGTH_OAUTH_STATE characters is written here by each
     * getWebLoginUrl call, which copies it into webLoginRequest.
     */
    private var oAuthState: String? = null
    private var quickLoginWay = LOGIN_WAY_NORMAL

    /**
     * A var, so that freeAuthActivity can clear it while coroutines started by this controller may
     * still be running.
     */
    internal var authenticationActivity: FunnyAuthenticationActivity? = null
    internal var webLoginUrl = ""
    /**
     * Used only for quick-login limit pages in callWebDialog and getMinorInfo. startFunnyWebLogin
     * shows a separate, newly created dialog.
     */
    private var funnyWebLoginDialog: FunnyWebLoginDialog = FunnyWebLoginDialog()

    init {
        this.authenticationActivity = authenticationActivity
    }

    /**
     * Builds the BrowserAuthenticationApi from the given status and the token cache from
     * FunnyChannelManager's activity and config.appId.
     */
    internal constructor(activity: FunnyAuthenticationActivity?, config: FunnyAuthenticationConfig, authenticationStatus: FunnyAuthenticationStatus, params: FunnyAuthenticationParams) : this(activity, config, BrowserAuthenticationApi(authenticationStatus), AccessTokenCache(FunnyChannelManager.getActivity(), config.appId), authenticationStatus, params)

    /**
     * Same wiring, and also keeps the web view interface that every dialog shown by this
     * controller receives.
     */
    internal constructor(activity: FunnyAuthenticationActivity?, config: FunnyAuthenticationConfig, authenticationStatus: FunnyAuthenticationStatus, params: FunnyAuthenticationParams, iLoginWebViewInterface: ILoginWebViewInterface) : this(activity, config, BrowserAuthenticationApi(authenticationStatus), AccessTokenCache(FunnyChannelManager.getActivity(), config.appId), authenticationStatus, params) {
        this.iLoginWebViewInterface = iLoginWebViewInterface
    }

    /**
     * Taken from FunnyChannelManager when the controller is built, not from
     * authenticationActivity. It serves for starting intents, toasts, strings and meta-data even
     * after freeAuthActivity.
     */
    internal val outActivity: Activity

    init {
        outActivity = FunnyChannelManager.getActivity()
    }

    private var mainScope : CoroutineScope = MainScope()

    /**
     * The nonce comes from the given status. A credential is added only when the token cache
     * currently holds an access token: its token string, expiry and client issue time are copied
     * into a FunnyAccessToken and paired with the requested scopes.
     */
    private fun buildFunnyLoginResult(profile: FunnyProfile, status: FunnyAuthenticationStatus, token: FunnyIdToken?, requestedScopes: List<Scope>?): FunnyRequestResult {
        val resultBuilder = FunnyRequestResult.Builder()
                .nonce(status.openIdNonce)
                .funnyProfile(profile)
                .funnyIdToken(token)
        val accessToken = accessTokenCache.accessToken
        if (null != accessToken) {
            val unityAccessToken: FunnyAccessToken = FunnyAccessToken(
                accessToken.accessToken, accessToken.expiresInMillis, accessToken.issuedClientTimeMillis
            )
            val credential: FunnyCredential = FunnyCredential(unityAccessToken, requestedScopes)
            resultBuilder.funnyCredential(credential)
        }
        return resultBuilder.build()
    }

    private fun isQuickLogin(): Boolean {
        return quickLoginWay == LOGIN_WAY_QUICK
    }

    /**
     * Does nothing once a redirect intent was received or the activity is finishing. An intent
     * stored through setIntent takes priority: it is handled as a redirect with no channel or
     * nickname, then cleared so it is used once. Without one, the login ends as canceled.
     */
    private fun cancelAuthentication() {
        if (authenticationStatus.status != FunnyAuthenticationStatus.Status.INTENT_RECEIVED) {
            if (authenticationActivity?.isFinishing == true) return
            if (null != intentResultFromFunnyAPP) {
                handleIntentFromFunnyWeb(intentResultFromFunnyAPP!!, null, null)
                intentResultFromFunnyAPP = null
            } else {
                authenticationActivity?.onAuthenticationFinished(FunnyRequestResult.canceledError())
            }
        }
    }

    /**
     * Joins the enabled items in list order, each as its underscore-prefixed name. Disabled items
     * and unknown categories are skipped. Example: [guest enabled, facebook enabled, twitter
     * disabled] builds "_guest_facebook", which returns as "guest_facebook". Categories 6 and 9
     * both add "_email". An empty list gives an empty string. The result is also stored for
     * tracking.
     */
    private fun categoryToString(authItems: List<InitializeInfoBean.AppAuthItem>): String {
        var categoryStr = ""
        for (i in authItems.indices){
            val category = authItems[i].category
            if (authItems[i].enable){
                when (category) {
                    LOGIN_METHOD_CATEGORY_GUEST -> categoryStr += LOGIN_METHOD_CATEGORY_GUEST_STR
                    LOGIN_METHOD_CATEGORY_FACEBOOK -> categoryStr += LOGIN_METHOD_CATEGORY_FACEBOOK_STR
                    LOGIN_METHOD_CATEGORY_TWITTER -> categoryStr += LOGIN_METHOD_CATEGORY_TWITTER_STR
                    LOGIN_METHOD_CATEGORY_WECHAT -> categoryStr += LOGIN_METHOD_CATEGORY_WECHAT_STR
                    LOGIN_METHOD_CATEGORY_GOOGLEPLAY -> categoryStr += LOGIN_METHOD_CATEGORY_GOOGLEPLAY_STR
                    LOGIN_METHOD_CATEGORY_QQ -> categoryStr += LOGIN_METHOD_CATEGORY_QQ_STR
                    LOGIN_METHOD_CATEGORY_EMAIL_6 -> categoryStr += LOGIN_METHOD_CATEGORY_EMAIL_STR
                    LOGIN_METHOD_CATEGORY_EMAIL_9 -> categoryStr += LOGIN_METHOD_CATEGORY_EMAIL_STR
                }
            }
        }
        // Only the first separator is removed; the ones between names stay.
        if (categoryStr.startsWith("_")) {
            categoryStr = categoryStr.substring(1)
        }
        TrackDataManager.webLoginMethodsString = categoryStr
        return categoryStr
    }

    private fun createPKCECode(): PKCECode {
        return PKCECode.newCode()
    }

    /**
     * The local config and params shadow the constructor's properties, so the URL is built from
     * FunnyLoginManager's config carrying methodsStr. A nonce is created only when OPENID_CONNECT
     * is among the scopes: params.nonce if it is not empty, otherwise a random string of
     * LENGTH_OPENID_NONCE characters. The PKCE code, redirect URI, state and nonce are kept in
     * webLoginRequest so the redirect can later be matched.
     */
    private fun getWebLoginUrl(methodsStr: String): String {
        val activity = FunnyChannelManager.getActivity()
        val config = FunnyLoginManager.createConfig(activity, methodsStr)
        val params = FunnyLoginManager.createParams()
        oAuthState = StringUtils.createRandomAlphaNumeric(LENGTH_OAUTH_STATE)
        val pkceCode = createPKCECode()
        val redirectUri = FunnyLoginManager.createRedirectUri(activity)
        val openIdNonce: String? = if (params.scopes.contains(Scope.OPENID_CONNECT)) {
            if (!TextUtils.isEmpty(params.nonce)) params.nonce else StringUtils.createRandomAlphaNumeric(LENGTH_OPENID_NONCE)
        } else {
            null
        }
        val uri = BrowserAuthenticationApi.createLoginUrl(config, pkceCode, params, oAuthState!!, openIdNonce, redirectUri)
        webLoginRequest = FunnyAuthenticationStatus().also { it.pkceCode = pkceCode; it.sentRedirectUri = redirectUri; it.oAuthState = oAuthState; it.openIdNonce = openIdNonce }
        return uri.toString()
    }

    // 异常提示UI
    internal fun showErrorMessage(msg: String?) {
        // The alert is titled with the login page title string, and CloseErrorDialogListener runs
        // when it closes.
        FunnyTipsAlertView.callAlertView(outActivity, outActivity.getString(R.string.funny_login_page_title), msg, CloseErrorDialogListener)
    }

    //渠道授权
    private fun startFunnyAuthentication() {
        // The PKCE code is stored on the status before the request is built, so the redirect
        // handler can use it for the code exchange.
        authenticationStatus.authenticationStarted()
        val pkceCode = createPKCECode()
        authenticationStatus.pkceCode = pkceCode
        try {
            val startAuthResult = browserAuthenticationApi.getRequest(outActivity, config, pkceCode, params)
            // A channel app is started with startActivity, and its answer comes back as an intent.
            // Any other target uses startActivityForResult with REQUEST_CODE, so onActivityResult
            // can cancel when the user returns without a redirect.
            if (startAuthResult.isFunnyAppAuthentication) {
                outActivity.startActivity(startAuthResult.intent, startAuthResult.startActivityOptions)
            } else {
                outActivity.startActivityForResult(startAuthResult.intent, REQUEST_CODE, startAuthResult.startActivityOptions)
            }
            // Set only after a successful launch. When the launch throws, the status is marked
            // handled and the login ends with LOGIN_ACTIVITY_NOT_FOUND.
            authenticationStatus.sentRedirectUri = startAuthResult.redirectUri
        } catch (activityNotFound: ActivityNotFoundException) {
            authenticationStatus.authenticationIntentHandled()
            authenticationActivity?.onAuthenticationFinished(
                    FunnyRequestResult.internalError(
                        FunnyApiError(
                            activityNotFound,
                            FunnyApiError.ErrorCode.LOGIN_ACTIVITY_NOT_FOUND
                        )
                    )
                )
        }
    }

    //跳转Funny WebView授权
    private fun startFunnyWebLogin(loginUrl: String?) {
        // The web login URL already carries the login methods as its login_methods parameter, so
        // it opens as given.
        val funnyWebLoginUrl = loginUrl.orEmpty()
        // The dialog's close callback finishes the authentication activity.
        FunnyWebLoginDialog().show("",funnyWebLoginUrl, iLoginWebViewInterface){
            authenticationActivity?.finishAuthActivity()
        }
    }

    /**
     * Fetches the discovery document on every call. A failed fetch throws a RuntimeException with
     * the response code and error data, which validateProfile catches. The token is checked
     * against the document's issuer, the given user id, config.appId and the nonce on
     * authenticationStatus.
     */
    private fun validateIdToken(idToken: FunnyIdToken, expectedUserId: String?) {
        val response = FunnyApi.openIdDiscoveryDocument()
        if (!response.isSuccess) {
            throw RuntimeException(
                    "Failed to get OpenId Discovery Document.  Response Code: "
                            + response.responseCode + " Error Data: " + response.errorData
            )
        }

        val discoveryDocument = response.responseData as OpenIdDiscoveryDocument

        IdTokenValidator.Builder()
                .idToken(idToken)
                .expectedIssuer(discoveryDocument.issuer)
                .expectedUserId(expectedUserId)
                .expectedChannelId(config.appId)
                .expectedNonce(authenticationStatus.openIdNonce)
                .build()
                .validate()
    }

    internal var iLoginWebViewInterface: ILoginWebViewInterface? = null

    /**
     * Each attempt gets a new tracking id. Without a stored login status, the login methods are
     * fetched and the web login opens (action -1). Otherwise this is a quick login:
     * callFunnyLoginFlow fetches the login methods and keeps the login URL, then runs verifyLimit
     * with no token result or nickname and the channel number last set by verifyNativeCode on this
     * controller (0 if none).
     */
    fun callFunnyLogin() {
        logInfo("start callFunnyLogin: ${System.currentTimeMillis()}")
        val sdkLoginId = UUID.randomUUID().toString()
        TrackDataManager.sdkLoginIdValue = sdkLoginId
        // A missing stored login status for this app id selects the normal path, which is tracked
        // as page 101. Any stored status selects quick login.
        if (null == AccessTokenCache.getLoginStatus(outActivity, FunnyChannelManager.getFunnyAppId())) {
            quickLoginWay = LOGIN_WAY_NORMAL
            mainScope.launch(Dispatchers.IO) {
                TrackDataManager.reportPageOpen(101)
                getLoginMethods(-1, null, null)
            }
        } else {
            quickLoginWay = LOGIN_WAY_QUICK
            mainScope.launch(Dispatchers.IO) { callFunnyLoginFlow(this@FunnyAuthenticationController) }
        }
    }

    /**
     * A null bean leaves passId empty and unBlockedAt at 0. Example: code 2004 under quick login
     * with passId "abc" and unBlockedAt 60 opens webPageUrl + blockLimitPath +
     * "?pass_id=abc&unblock_time=60".
     */
    internal suspend fun callWebDialog(code: Int, bean: FunnyVerifyLimitsBean?, loginUrl: String){
        var passId = ""
        var unBlockedAt: Long = 0
        if (bean != null) {
            passId = bean.passId
            unBlockedAt = bean.unBlockedAt
        }

        TrackDataManager.retCode = code
        // Under quick login, the page is shown in this controller's dialog. On the web-login path,
        // the activity is finished and the already open web dialog is reloaded by page name. Code
        // -1 comes only from the first-login path of callFunnyLogin and opens the plain web login.
        // Code 2002 shows the tips page on both paths.
        when (code) {
            WHITE_LIST_LIMIT -> {
                if (!isQuickLogin()) {
                    authenticationActivity?.finishAuthActivity()
                    FunnyWebLoginDialog.overloadUrl("white", passId, 0, false)
                } else {
                    funnyWebLoginDialog.show(FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.whiteListLimitPath + "?" + "pass_id=" + passId,loginUrl, iLoginWebViewInterface){
                        authenticationActivity?.finishAuthActivity()
                    }
                }
                TrackDataManager.reportPageOpen(401)
            }

            ACTIVE_CODE_LIMIT -> {
                if (isQuickLogin()) {
                    funnyWebLoginDialog.show(FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.activeCodePagePath + "?" + "pass_id=" + passId,loginUrl, iLoginWebViewInterface){
                        authenticationActivity?.finishAuthActivity()
                    }
                } else {
                    authenticationActivity?.finishAuthActivity()
                    FunnyWebLoginDialog.overloadUrl("activeCode", passId, 0, false)
                }
                TrackDataManager.reportPageOpen(402)
            }

            // Code 2002 gives neither a page report nor a login-way check here;
            // deleteFlagSendBroadcast handles it.
            ACCOUNT_DELETE_FLAG_LIMIT -> deleteFlagSendBroadcast(this, bean)
            REAL_NAME_AUTH_LIMIT -> {
                if (isQuickLogin()) {
                    authenticationActivity?.finishAuthActivity()
                    funnyWebLoginDialog.show(FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.realNameAuthenticationPagePath + "?" + "pass_id=" + passId,loginUrl, iLoginWebViewInterface){
                        authenticationActivity?.finishAuthActivity()
                    }
                } else {
                    authenticationActivity?.finishAuthActivity()
                    FunnyWebLoginDialog.overloadUrl("realName", passId, 0, false)
                }
                TrackDataManager.reportPageOpen(403)
            }

            ACCOUNT_BLOCK_LIMIT -> {
                if (isQuickLogin()) {
                    authenticationActivity?.finishAuthActivity()
                    funnyWebLoginDialog.show(FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.blockLimitPath + "?" + "pass_id=" + passId + "&unblock_time=" + unBlockedAt,loginUrl, iLoginWebViewInterface){
                        authenticationActivity?.finishAuthActivity()
                    }
                } else {
                    authenticationActivity?.finishAuthActivity()
                    FunnyWebLoginDialog.overloadUrl("accountBlock", passId, unBlockedAt, false)
                }
                TrackDataManager.reportPageOpen(405)
            }

            -1 -> startFunnyWebLogin(loginUrl)
            else -> {
                // Any other code reaches this branch, since verifyLimit passes every retCode other
                // than 1. It opens the white-list page on both paths and is reported as page 401.
                authenticationActivity?.finishAuthActivity()
                val path = FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.whiteListLimitPath + "?" + "pass_id=" + passId
                funnyWebLoginDialog.show(path,loginUrl, iLoginWebViewInterface){
                    authenticationActivity?.finishAuthActivity()
                }
                TrackDataManager.reportPageOpen(401)
            }
        }
    }

    //回收资源
    fun freeAuthActivity() {
        // After this, only activity callbacks stop; requests already launched in mainScope keep
        // running.
        authenticationActivity = null
    }

    // 调用web端接口 传渠道
    private suspend fun getLoginMethods(action: Int, bean: FunnyVerifyLimitsBean?, uiCallBack: (suspend (FunnyRequestResult) -> Unit)?) {
        // The built login URL is handed, with action and bean, to handleWebLoginUrl.
        getLoginMethods({ url -> handleWebLoginUrl(this, action, bean, url) }, uiCallBack)
    }

    // 调用web端接口
    internal suspend fun getLoginMethods(success: suspend (url: String) -> Unit, uiCallBack: (suspend (FunnyRequestResult) -> Unit)?) {
        logInfo("TimeAnalise - start initInfo request：${System.currentTimeMillis()}")
        // A blocking request; the callers shown run it from Dispatchers.IO coroutines.
        val response = FunnyApi.getInitInfoInSync(FunnyChannelManager.getFunnyAppId())
        // On failure the success callback never runs. The error is answered on the main thread, then
        // uiCallBack receives the error on the caller's context.
        if (!response.isSuccess) {
            withContext(Dispatchers.Main) {
                handleInitInfoError(this@FunnyAuthenticationController, response)
            }

            uiCallBack?.let {
                uiCallBack(FunnyRequestResult.error(response))
            }
            return
        }
        // Each success builds a new login URL, which also replaces webLoginRequest. The success
        // callback runs before uiCallBack gets a result carrying only the response code.
        val initializeInfoBean = response.responseData as InitializeInfoBean
        val appAuthItem = initializeInfoBean.getAppAuthItem()
        val methodsStr = categoryToString(appAuthItem)
        val url = getWebLoginUrl(methodsStr)
        success(url)
        uiCallBack?.let {
            uiCallBack(FunnyRequestResult.Builder().responseCode(response.responseCode).build())
        }

    }

    /**
     * Posted with CANCEL_DELAY_MILLIS of 0, so the check runs on a later main-thread turn, after
     * work already queued there, such as a redirect marking the status received.
     */
    fun handleCancel() {
        Handler(Looper.getMainLooper()).postDelayed(
                { cancelAuthentication() },
                CANCEL_DELAY_MILLIS
        )
    }

    /**
     * bean must be non-null when the request succeeds. A minor with remainTime above 0 and a
     * non-minor both dismiss the web dialog, start the heartbeat for passId and end with the given
     * result. A minor with no time left gets the limit page: example, minorFlag true and
     * remainTime 0 under quick login opens realNameLimitPagePath with pass_id.
     */
    internal suspend fun getMinorInfo(bean: FunnyVerifyLimitsBean?, result: FunnyRequestResult) {
        val response = FunnyApi.getMinorInfo()
        withContext(Dispatchers.Main) {
            if (!response.isSuccess) {
                FunnyLoginManager.returnErrorLoginResult(response.errorData)
                finishAuthActivityIfPresent(this@FunnyAuthenticationController)
                return@withContext
            }
            val minorBean = response.responseData as FunnyMinorBean
            val passId = bean!!.passId
            val remainTime = minorBean.remainTime
            if (minorBean.minorFlag) {
                if (remainTime > 0) {
                    FunnyWebLoginDialog.dismissLoginWebViewDialog()
                    FunnyLoginManager.createHeartbeatTimerService(passId)
                    authenticationStatus.authenticationIntentHandled()
                    authenticationActivity?.onAuthenticationFinished(result)
                } else if (isQuickLogin()) {
                    funnyWebLoginDialog.show(FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.realNameLimitPagePath + "?pass_id=" + passId, webLoginUrl, iLoginWebViewInterface, true) { authenticationActivity?.finishAuthActivity() }
                } else {
                    FunnyWebLoginDialog.overloadUrl("minorLimit", passId, 0, true)
                    authenticationActivity?.finishAuthActivity()
                }
            } else {
                FunnyWebLoginDialog.dismissLoginWebViewDialog()
                FunnyLoginManager.createHeartbeatTimerService(passId)
                authenticationStatus.authenticationIntentHandled()
                authenticationActivity?.onAuthenticationFinished(result)
            }
        }
    }

    /**
     * On failure the error is shown, returned and tracked with status 0. A deleted account gets the
     * tips page and nothing else. Otherwise validateProfile runs, uiCallBack (when given) gets a
     * success result, and the login is tracked with status 1 and the passId.
     */
    internal suspend fun getProfile(requestedScopes: List<Scope>?, issueTokenResult: IssueAccessTokenResult?, bean: FunnyVerifyLimitsBean?, uiCallBack: (suspend (FunnyRequestResult) -> Unit)?, funnyChannel: Int, loginId: String?) {
        val response = FunnyApi.getProfile()
        if (!response.isSuccess) {
            val errorBack = response.errorData
            withContext(Dispatchers.Main) {
                // Shown on the main thread with the server's error message, before the error
                // result is returned.
                Toast.makeText(outActivity, errorBack.message, Toast.LENGTH_SHORT).show()
                FunnyLoginManager.returnErrorLoginResult(errorBack)
                finishAuthActivityIfPresent(this@FunnyAuthenticationController)
                uiCallBack?.let {
                    uiCallBack(FunnyRequestResult.error(response))
                }
            }
            TrackDataManager.reportLoginResult(response, 0, "", funnyChannel, quickLoginWay)
            return
        }
        val profile = response.responseData as FunnyProfile
        // A deleted account follows the same path as retCode 2002, and no login result is tracked.
        if (profile.isDeleteFlag) {
            withContext(Dispatchers.Main) { deleteFlagSendBroadcast(this@FunnyAuthenticationController, bean) }
            return
        }
        validateProfile(profile, requestedScopes, issueTokenResult, bean, loginId)
        // Runs once validateProfile returns, on the caller's context.
        uiCallBack?.invoke(FunnyRequestResult.Builder().responseCode(response.responseCode).build())
        TrackDataManager.reportLoginResult(response, 1, profile.passId, funnyChannel, quickLoginWay)
    }

    /**
     * The account list is updated first, with the cached access token and loginId. The id token is
     * checked only when the issue result carries one, and that token is then placed in the result.
     * Profiles marked mainland go through the minor check; the others finish at once.
     */
    internal suspend fun validateProfile(profile: FunnyProfile , requestedScopes: List<Scope>?, issueTokenResult: IssueAccessTokenResult?, bean: FunnyVerifyLimitsBean?, loginId: String?) {
        FunnyAccountManager.getInstance().updateList(profile,accessTokenCache.accessToken, loginId)
        val userId = profile.openId
        var idToken: FunnyIdToken? = null
        if (null != issueTokenResult && null != issueTokenResult.idToken) {
            idToken = issueTokenResult.idToken

            // Verify the id token
            try {
                // The profile's openId is the expected user id.
                validateIdToken(idToken!!, userId)
            } catch (exception: Exception) {
                // A failed check stops the flow here and ends the login with an internal error.
                withContext(Dispatchers.Main) {
                    logDebug(exception.toString())
                    authenticationStatus.authenticationIntentHandled()
                    authenticationActivity?.onAuthenticationFinished(ValidateProfileError(exception).run())
                }
                return
            }
        }

        val result = buildFunnyLoginResult(profile, authenticationStatus, idToken, requestedScopes)

        if(!profile.mainland){
            withContext(Dispatchers.Main) {
                authenticationStatus.authenticationIntentHandled()
                authenticationActivity?.onAuthenticationFinished(result)
            }
        } else {
            getMinorInfo(bean, result)
        }
    }

    /**
     * Channels other than FUNNY arrive with a request token already in hand. getRequest is called
     * only to obtain the redirect URI that the code exchange needs. A null token becomes an empty
     * string, which verifyNativeCode rejects as missing data. nickName is passed on as loginId.
     */
    fun startFunnyAuthentication(funnyChannel: FunnyChannel?, nickName: String?, requestToken: String?) {
        if (funnyChannel == FunnyChannel.FUNNY) {
            startFunnyAuthentication()
        } else {
            authenticationStatus.authenticationStarted()
            val pkceCode = createPKCECode()
            authenticationStatus.pkceCode = pkceCode
            val startAuthResult = browserAuthenticationApi.getRequest(outActivity, config, pkceCode, params)
            authenticationStatus.sentRedirectUri = startAuthResult.redirectUri
            mainScope.launch(Dispatchers.IO) {
                verifyNativeCode(nickName, funnyChannel, BrowserAuthenticationApi.Result.success(requestToken ?: ""))
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requests started with REQUEST_CODE, and only before a redirect was received;
        // resultCode and data are not read.
        if (requestCode == REQUEST_CODE && authenticationStatus.status != FunnyAuthenticationStatus.Status.INTENT_RECEIVED) {
            Handler(Looper.getMainLooper()).postDelayed(
                    { cancelAuthentication() },
                    CANCEL_DELAY_MILLIS
            )
        }
    }

    /**
     * The recall request goes first; the limit check then uses this controller's last channel number.
     */
    fun recallDelete(uiCallBack: suspend (FunnyRequestResult) -> Unit) {
        mainScope.launch(Dispatchers.IO) { RecallDeleteTask(this@FunnyAuthenticationController, uiCallBack).run() }
    }

    //调用渠道授权之后，验证Code接口
    fun handleIntentFromFunnyWeb(intent: Intent, channel: FunnyChannel?, nickName: String?) {
        // Marked first, so that a cancel still queued on the main looper sees INTENT_RECEIVED and
        // does nothing.
        authenticationStatus.authenticationIntentReceived()
        // The stored web login request is copied only when the status has no PKCE code yet. A
        // status that already holds its own code from a channel flow keeps its values.
        webLoginRequest?.takeIf { authenticationStatus.pkceCode == null }?.let {
            authenticationStatus.pkceCode = it.pkceCode; authenticationStatus.sentRedirectUri = it.sentRedirectUri
            authenticationStatus.oAuthState = it.oAuthState; authenticationStatus.openIdNonce = it.openIdNonce
        }
        val result = browserAuthenticationApi.getAuthenticationResultFrom(intent)
        if (!result.isSuccess) {
            authenticationStatus.authenticationIntentHandled()
            // A failed result ends the login at once, as an agent error or an internal error
            // depending on the result.
            val errorResult = if (result.isAuthenticationAgentError) {
                FunnyRequestResult.authenticationAgentError(result.funnyApiError)
            } else {
                FunnyRequestResult.internalError(result.funnyApiError)
            }
            authenticationActivity?.onAuthenticationFinished(errorResult)
            return
        }
        mainScope.launch(Dispatchers.IO) {
            verifyNativeCode(nickName, channel, result)
        }
    }

    internal suspend fun verifyNativeCode(loginId: String?, channel: FunnyChannel?, result: BrowserAuthenticationApi.Result?) {
        // These channel numbers go to reportLoginResult and verifyLimit. FUNNY is 103 when the
        // meta-data value com.zaldetra.funnysdk.Mainland equals "true", and 101 otherwise. Channels
        // not listed keep the previous value.
        when (channel) {
            FunnyChannel.QQ -> funnyChannelNum = 203
            FunnyChannel.TWITTER -> funnyChannelNum = 206
            FunnyChannel.GUEST -> funnyChannelNum = 102
            FunnyChannel.WECHAT -> funnyChannelNum = 202
            FunnyChannel.FACEBOOK -> funnyChannelNum = 205
            FunnyChannel.GOOGLEPLAY -> funnyChannelNum = 204
            FunnyChannel.FUNNY -> funnyChannelNum = if (ParcelUtils.getMetaData(outActivity, "com.zaldetra.funnysdk.Mainland") == "true") {
                103
            } else {
                101
            }
            else -> {}
        }

        // result must be non-null. An empty code, a missing PKCE code or an empty redirect URI
        // ends the login with an internal error, without tracking.
        val code: String = result!!.requestToken
        val pkceCode: PKCECode? = authenticationStatus.pkceCode
        val redirectUri: String? = authenticationStatus.sentRedirectUri
        if (TextUtils.isEmpty(code) || pkceCode == null || TextUtils.isEmpty(redirectUri)) {
            withContext(Dispatchers.Main) {
                logDebug("verifyNativeCode failed param is empty")
                authenticationActivity?.finishAuthActivity()
                FunnyLoginManager.returnLoginResult(FunnyRequestResult.internalError("Requested data is missing."))
            }
        } else {
            // The code is exchanged with config.appId, the PKCE code and the same redirect URI
            // that was sent.
            val response = FunnyApi.code2NativeToken(config.appId, code, pkceCode, redirectUri!!)
            if (!response.isSuccess) {
                withContext(Dispatchers.Main) {
                    FunnyLoginManager.returnLoginResult(FunnyRequestResult.error(response))
                    logDebug("code2NativeToken failed")
                    authenticationActivity?.finishAuthActivity()
                }
                TrackDataManager.reportLoginResult(response, 0, "", funnyChannelNum, quickLoginWay)
                return
            }
            val issueAccessResult = response.responseData as IssueAccessTokenResult
            // Kept in the companion object, beside the last login URL's request.
            issueAccessTokenResult = issueAccessResult
            val accessToken = issueAccessResult.accessToken
            // Saved before verifyLimit, because buildFunnyLoginResult and the account list update
            // read the token from the cache.
            accessTokenCache.saveAccessToken(accessToken!!)
            // No uiCallBack on this path; the nickname or login id given to the channel flow goes
            // on as loginId.
            verifyLimit(issueAccessTokenResult, null, funnyChannelNum, loginId)
        }
    }

    /**
     * retCode 1 means no limit applies and the profile is fetched with the NATIVE scope. Any other
     * value opens the matching page through callWebDialog with webLoginUrl. A failed request is
     * tracked with status 0, finishes the activity, asks for a new login and reports the error, to
     * uiCallBack as well when one is given.
     */
    internal suspend fun verifyLimit(iatr: IssueAccessTokenResult?, uiCallBack: (suspend (FunnyRequestResult) -> Unit)?, funnyChannel: Int, loginId: String?) {
        val verifyLimitsResp = FunnyApi.verifyLimits()
        if (verifyLimitsResp.isSuccess) {
            val verifyLimitsBean = verifyLimitsResp.responseData as FunnyVerifyLimitsBean
            val code = verifyLimitsBean.retCode
            if (code == null || code != 1) {
                withContext(Dispatchers.Main) {
                    callWebDialog(code!!,verifyLimitsBean,webLoginUrl)
                }
            } else {
                getProfile(listOf(Scope.NATIVE), iatr, verifyLimitsBean, uiCallBack, funnyChannel, loginId)
            }
        } else {
            TrackDataManager.reportLoginResult(verifyLimitsResp, 0, "", funnyChannel, quickLoginWay)
            withContext(Dispatchers.Main) {
                authenticationActivity?.finishAuthActivity()
                FunnyLoginManager.againLogin(outActivity)
                FunnyLoginManager.returnErrorLoginResult(verifyLimitsResp)
                uiCallBack?.let {
                    uiCallBack(FunnyRequestResult.error(verifyLimitsResp))
                }
            }
        }
    }

    companion object {
        /**
         * Shared by startActivityForResult and onActivityResult to recognise the authorization
         * screen's return.
         */
        private const val REQUEST_CODE = 3
        private const val CANCEL_DELAY_MILLIS: Long = 0

        private const val LENGTH_OAUTH_STATE = 16
        private const val LENGTH_OPENID_NONCE = 16

        /**
         * retCode values from the limit check; callWebDialog maps each to a page.
         */
        private const val WHITE_LIST_LIMIT = 1000
        private const val ACTIVE_CODE_LIMIT = 2001
        // 确认注销
        private const val ACCOUNT_DELETE_FLAG_LIMIT = 2002
        // 实名认证
        private const val REAL_NAME_AUTH_LIMIT = 2003
        // 账号封禁
        private const val ACCOUNT_BLOCK_LIMIT = 2004
        /**
         * Held at companion level, so it outlives a single controller. Set through setIntent, and
         * consumed once by cancelAuthentication.
         */
        private var intentResultFromFunnyAPP:Intent? = null
        @JvmStatic
        fun setIntent(data: Intent?) {
            intentResultFromFunnyAPP = data
        }

        /**
         * The last token issue result, shared by all instances and passed on to the limit check.
         */
        private var issueAccessTokenResult: IssueAccessTokenResult? = null
        /** The PKCE code, redirect URI, state and nonce of the last login URL, for the activity that gets its redirect. */
        private var webLoginRequest: FunnyAuthenticationStatus? = null

        /**
         * Category ids from the init info response. 6 and 9 both stand for email login.
         */
        const val LOGIN_METHOD_CATEGORY_FACEBOOK = 1 // facebook
        const val LOGIN_METHOD_CATEGORY_TWITTER = 2 // twitter
        const val LOGIN_METHOD_CATEGORY_GOOGLEPLAY = 3 // googleplay
        const val LOGIN_METHOD_CATEGORY_GUEST = 5 // guest 游客登录
        const val LOGIN_METHOD_CATEGORY_EMAIL_6 = 6 // 邮箱登录
        const val LOGIN_METHOD_CATEGORY_EMAIL_9 = 9 // 邮箱登录
        const val LOGIN_METHOD_CATEGORY_WECHAT = 7 // we chat
        const val LOGIN_METHOD_CATEGORY_QQ = 8 // qq

        /**
         * The leading underscore separates names when they are joined; categoryToString drops the
         * first one.
         */
        const val LOGIN_METHOD_CATEGORY_FACEBOOK_STR = "_facebook"
        const val LOGIN_METHOD_CATEGORY_TWITTER_STR = "_twitter"
        const val LOGIN_METHOD_CATEGORY_GOOGLEPLAY_STR = "_googleplay"
        const val LOGIN_METHOD_CATEGORY_GUEST_STR = "_guest"
        const val LOGIN_METHOD_CATEGORY_EMAIL_STR = "_email"
        const val LOGIN_METHOD_CATEGORY_WECHAT_STR = "_wechat"
        const val LOGIN_METHOD_CATEGORY_QQ_STR = "_qq"
    }

}
