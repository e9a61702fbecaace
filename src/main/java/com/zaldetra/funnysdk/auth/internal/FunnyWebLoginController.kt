/*
 * Runs the web-page side of login, where a page asks for a channel login or a verification step
 * and the controller answers either with JavaScript strings passed to onEvalJs or with a login
 * result sent through FunnyLoginManager. verifyLimits makes the server check, getProfile fetches
 * the profile, and validateProfile picks the delete-tips page, a direct result, or a minor-time
 * check for mainland accounts. The scopes list and funnyChannel are instance state: verifyLimits
 * may add NATIVE to scopes, and loginAuthentic sets the channel that startLogin later puts into
 * the login intent. Calls into FunnyLoginManager are switched to Dispatchers.Main.
 */
package com.zaldetra.funnysdk.auth.internal

import android.app.Activity
import android.app.Application

import com.zaldetra.funnysdk.FunnyChannel
import com.zaldetra.funnysdk.FunnyProfile
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.Scope
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.AccessTokenCache
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.manager.FunnyAccountManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class FunnyWebLoginController(val context: Application) {
    /**
     * Shared by verifyLimits, which may append Scope.NATIVE, and by revokeDeleteAccount, which
     * builds its login result from this list.
     */
    private val scopes = mutableListOf<Scope>()
    /**
     * Stays FUNNY until loginAuthentic maps a third-party type; startLogin reads whatever value is
     * current.
     */
    private var funnyChannel: FunnyChannel = FunnyChannel.FUNNY
    /**
     * Bound to the app id read at construction; validateProfile and revokeDeleteAccount read the
     * token from it.
     */
    private var accessTokenCache: AccessTokenCache =
        AccessTokenCache(
            context,
            FunnyChannelManager.getFunnyAppId()
        )

    /**
     * Saves through a new AccessTokenCache built for the current app id, not through the field; a
     * null token is skipped.
     */
    private fun saveLocalAccessToken(
        accessToken: InternalAccessToken?,
    ) {
        if (accessToken != null) {
            AccessTokenCache(
                context,
                FunnyChannelManager.getFunnyAppId()
            ).saveAccessToken(accessToken)
        }
    }

    /**
     * Backslashes are doubled first so the ones added for quotes and line breaks are not doubled
     * again; for example a'b becomes a\'b, which fits in a single- or double-quoted JS literal.
     */
    private fun escapeJsString(value: String): String =
        value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * The scopes parameter shadows the field. reVerified is true only when this call comes from a
     * reVerify pass, so the retry branch below runs at most once per chain.
     */
    private suspend fun getProfile(
        verifyLimits: FunnyVerifyLimitsBean,
        scopes: List<Scope>,
        onEvalJs: suspend (js: String) -> Unit,
        verifyType:String,
        reVerified: Boolean = false,
    ) {
        val funnyProfileResp = FunnyApi.getProfile()
        if (funnyProfileResp.isSuccess()) {
            val funnyProfile = funnyProfileResp.getResponseData()
            validateProfile(verifyLimits, funnyProfile, scopes, onEvalJs,verifyType)
        } else {
            // 34000: the account is verified again once, and that attempt gives the result;
            // otherwise, or when it fails the same way, the error is returned
            if (funnyProfileResp.getErrorData().statusCode == FunnyApi.RE_VERIFY_LIMITS && !reVerified) {
                // verifyLimits with "reVerify" calls back into getProfile with reVerified = true,
                // which ends the recursion.
                verifyLimits(
                    "reVerify",
                    verifyLimits.accessToken,
                    onEvalJs = onEvalJs,
                    verifyMethod = verifyType
                )
            } else {
                withContext(Dispatchers.Main) {
                    FunnyLoginManager.returnErrorLoginResult(funnyProfileResp.getErrorData())
                }
            }
        }
    }

    private suspend fun validateProfile(
        verifyLimits: FunnyVerifyLimitsBean,
        funnyProfile: FunnyProfile,
        scopes: List<Scope>,
        onEvalJs: suspend (js: String) -> Unit,
        verifyType:String,
    ) {
        val passId = verifyLimits.passId

        // A deleted account gets the tips page URL through onEvalJs instead of a login result.
        if (funnyProfile.isDeleteFlag) {
            // The account, deadline, pass id and token from the verify response are sent as query
            // parameters; the account list is left untouched on this path.
            val url =
                FunnyDefaultEnvConfig.getWebPageUrl() + FunnyDefaultEnvConfig.getTipsAfterLoginPath() + "?account=" + verifyLimits.account + "&deadline=" + verifyLimits.deadline + "&pass_id=" + passId + "&token_code=" + verifyLimits.accessToken
            onEvalJs(url)
            return
        }

        // The token comes from the local cache, not from verifyLimits.accessToken.
        val accessToken = accessTokenCache.getAccessToken()

        // The account list is updated before any minor check, so a mainland minor who is later
        // blocked is still recorded.
        FunnyAccountManager.getInstance().updateList(
            funnyProfile,
            accessToken,
            verifyType,
        )

        val result = FunnyWebLoginDialog.buildLoginResult(
            funnyProfile,
            accessToken,
            scopes
        )

        // Accounts outside the mainland get their result at once, with no minor check and no
        // heartbeat.
        if (!funnyProfile.mainland) {
            withContext(Dispatchers.Main) {
                FunnyLoginManager.returnLoginResult(result)
            }
        } else {
            val minorInfoResp = FunnyApi.getMinorInfo()
            // When getMinorInfo returns null, neither a result nor an error is sent.
            minorInfoResp?.let {
                withContext(Dispatchers.Main) {
                    if (it.isSuccess()) {
                        val minorBean = it.getResponseData()
                        val remainTime = minorBean.remainTime
                        // For example, minorFlag true with remainTime 0 opens the minorLimit page,
                        // while remainTime 120 lets the login go through.
                        if (minorBean.minorFlag && remainTime <= 0) {
                            FunnyWebLoginDialog.overloadUrl(
                                "minorLimit",
                                funnyProfile.passId,
                                0, true
                            )
                        } else {
                            FunnyLoginManager.returnLoginResult(result)
                            // The heartbeat starts only for mainland accounts that pass the minor
                            // check, and it uses the passId from the verify response.
                            FunnyLoginManager.createHeartbeatTimerService(passId)
                            FunnyWebLoginDialog.dismissLoginWebViewDialog()
                        }
                    } else {
                        FunnyLoginManager.returnErrorLoginResult(it.getErrorData())
                    }
                }
            }
        }
    }

    /**
     * Maps the page's channel name to a FunnyChannel and starts that channel's authorization.
     * Guest login answers at once through function, and any unknown type returns with funnyChannel
     * unchanged. methodName is stored on FunnyWebLoginDialog before anything else.
     */
    fun loginAuthentic(
        type: String,
        methodName: String,
        function: (result: JSONObject) -> Unit,
    ) {
        val activity = FunnyChannelManager.getActivity()
        FunnyWebLoginDialog.webJsMethodName = methodName

        funnyChannel = when (type) {
            "wechat" -> FunnyChannel.WECHAT
            "qq" -> FunnyChannel.QQ
            "facebook" -> FunnyChannel.FACEBOOK
            "twitter" -> FunnyChannel.TWITTER
            "google" -> FunnyChannel.GOOGLEPLAY
            "guest" -> {
                // This branch returns, so the when expression's assignment is never reached;
                // setting the field directly is what records GUEST.
                funnyChannel = FunnyChannel.GUEST
                val uniqueId = FunnyAccountManager.getUniqueId4GuestId(activity)
                val result = FunnyChannelManager.getInstance().joinChannelLoginSuccessJson(
                    "guest",
                    "success",
                    uniqueId,
                    "",
                    ""
                )
                function(result)
                return
            }

            else -> return
        }
        // Only authorization is started here; the channel's result arrives outside this method.
        FunnyChannelManager.authorize(funnyChannel, activity, null)

    }

    /**
     * A failed recall reaches the listeners as a token-expired error; this callback then returns.
     * On success, the current account's profile and the cached token are returned as a fresh login.
     */
    fun revokeDeleteAccount() {
        // If there is no auth controller, nothing happens and no callback runs.
        FunnyLoginManager.getAuthController()?.recallDelete {
            if (!it.isSuccess()) {
                return@recallDelete
            }
            val accessToken = accessTokenCache.getAccessToken()
            val profile = FunnyAccountManager.getInstance().currentAccount?.funnyProfile
            // A null verify type is passed because no verification method applies to a recall.
            FunnyAccountManager.getInstance().updateList(profile, accessToken, null)
            // The token is saved back to storage so it persists after the recall.
            saveLocalAccessToken(accessToken)
            withContext(Dispatchers.Main) {
                FunnyLoginManager.returnLoginResult(
                    FunnyWebLoginDialog.buildLoginResult(profile, accessToken, scopes)
                )
            }
        }
    }


    /**
     * verifyType picks the server call, and verifyMethod is passed on to getProfile, where it is
     * recorded with the account. Every failure is reported to the page through onEvalJs rather
     * than thrown.
     */
    internal suspend fun verifyLimits(
        verifyType: String,
        token: String = "",
        cardId: String? = null,
        realName: String? = null,
        verifyMethod: String,
        onEvalJs: suspend (js: String) -> Unit,
    ) {

        val funnyApiResponse = when (verifyType) {
            "reVerify" -> FunnyApi.verifyLimits()
            "realName" -> FunnyApi.verifyCard(realName, cardId)
            "activeCode" -> {
                if (token == "" || token.isEmpty()) {
                    // An empty activation code shows a localized message without calling the
                    // server.
                    onEvalJs("javascript:showMessage('${context.getString(R.string.funny_active_code_is_empty)}')")
                    return
                } else {
                    FunnyApi.verifyActiveCode(token)
                }
            }

            else -> {
                // An unknown type is echoed back escaped; for example x'y gives showMessage('x\'y
                // not found!').
                onEvalJs("javascript:showMessage('${escapeJsString(verifyType)} not found!')")
                return
            }
        }

        // Failed real-name and activation-code attempts are tracked with result 0; a failed
        // reVerify only shows the message.
        if (!funnyApiResponse.isSuccess()) {
            when (verifyType) {
                "realName" -> TrackDataManager.reportVerifyResult(
                    funnyApiResponse,
                    "sdk_certification",
                    0,
                    0
                )

                "activeCode" -> TrackDataManager.reportVerifyResult(
                    funnyApiResponse,
                    "sdk_verify_code",
                    402,
                    0
                )
            }
            // the message is placed inside a single-quoted JS string literal
            val message = funnyApiResponse.getErrorData().message
                ?.replace("\\", "\\\\")
                ?.replace("'", "\\'")
            onEvalJs("javascript:showMessage('$message')")
            return
        }

        // This is the verification data from the server, which getProfile receives as its
        // verifyLimits argument.
        val verifyLimits = funnyApiResponse.getResponseData()
        when (verifyType) {
            "realName" -> {
                TrackDataManager.reportVerifyResult(null, "sdk_certification", 0, 1)
                // The page shows success before the profile fetch, so a later profile error
                // follows a success message.
                onEvalJs("javascript:showMessage('\"success\"')")
            }

            "activeCode" -> {
                TrackDataManager.reportVerifyResult(null, "sdk_verify_code", 402, 1)
                onEvalJs("javascript:showMessage('\"success\"')")
            }

            "reVerify" -> {
                // reVerify goes straight to the profile and skips the scope check below.
                getProfile(verifyLimits, scopes, onEvalJs, verifyMethod, true)
                return
            }
            else -> {
                onEvalJs("javascript:showMessage('\"${escapeJsString(verifyType)} ${context.getString(R.string.funny_verify_method_not_found)}\"')")
                return
            }
        }

        // Only a scope of "native" changes the list; any other value, or null, leaves it as it is.
        verifyLimits.scope?.let {
            if (it == "native") {
                scopes.add(Scope.NATIVE)
            }
        }
        getProfile(verifyLimits, scopes, onEvalJs, verifyMethod)
    }

    /**
     * Launches FunnyAuthenticationActivity with the dialog's nickname and the channel chosen by
     * loginAuthentic; the outcome returns to the activity's onActivityResult under
     * REQUEST_CODE_FUNNY.
     */
    fun startLogin(url: String, activity: Activity) {
        activity.startActivityForResult(
            FunnyAuthenticationActivity.getLoginIntent(
                this.context,
                url,
                FunnyWebLoginDialog.nickName,
                funnyChannel,
                true
            ), FunnyApi.REQUEST_CODE_FUNNY
        )
    }
}
