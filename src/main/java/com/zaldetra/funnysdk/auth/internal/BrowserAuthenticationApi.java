/*
 * Builds an OAuth authorization-code request with PKCE for the login page and decodes the redirect
 * that ends it. getRequest draws a random state and, for OPENID_CONNECT, a nonce, and stores both
 * in the shared FunnyAuthenticationStatus. It then builds the URL through createLoginUrl and wraps
 * it in a VIEW intent, pinned to a non-browser handler when findNonBrowserPackage finds one.
 * getAuthenticationResultFrom later turns the returned intent into a Result that holds either the
 * code or an error.
 */
package com.zaldetra.funnysdk.auth.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldetra.funnysdk.FunnyApiError;
import com.zaldetra.funnysdk.Scope;
import com.zaldetra.funnysdk.auth.FunnyAuthenticationConfig;
import com.zaldetra.funnysdk.auth.FunnyAuthenticationParams;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;
import com.zaldetra.funnysdk.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the login request for the Funny app or a browser, and reads the code that comes back on
 * the redirect. The state and nonce of each request are kept in the authentication status.
 */
public class BrowserAuthenticationApi {
    /**
     * Length in characters of the random alphanumeric state and nonce.
     */
    private static final int LENGTH_OAUTH_STATE = 16;
    private static final int LENGTH_OPENID_NONCE = 16;
    /**
     * Any app that answers this URL is taken for a browser.
     */
    private static final Uri BROWSER_PROBE_URI = Uri.parse("https://example.com/");

    private final FunnyAuthenticationStatus authenticationStatus;

    public BrowserAuthenticationApi(FunnyAuthenticationStatus authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    /**
     * The page URL keeps its own query; the parameters follow in a fixed order, nonce and
     * ui_locales only when set.
     */
    public static Uri createLoginUrl(FunnyAuthenticationConfig config, PKCECode pkceCode, FunnyAuthenticationParams params,
                                     String oAuthState, String openIdNonce, String redirectUri) {
        Uri.Builder builder = Uri.parse(config.getWebLoginPageUrl()).buildUpon()
                .appendQueryParameter("client_id", config.getAppId())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("state", oAuthState)
                .appendQueryParameter("scope", Scope.join(params.getScopes()))
                .appendQueryParameter("code_challenge", pkceCode.getChallenge())
                .appendQueryParameter("code_challenge_method", pkceCode.getChallengeMethod())
                .appendQueryParameter("redirect_uri", redirectUri);
        // An empty nonce counts as missing. getRequest passes null when OPENID_CONNECT is not
        // requested, so those URLs carry no nonce.
        if (!TextUtils.isEmpty(openIdNonce)) {
            builder.appendQueryParameter("nonce", openIdNonce);
        }
        if (params.getUiLocale() != null) {
            // toLanguageTag gives the BCP 47 form, for example ja-JP for Locale.JAPAN.
            builder.appendQueryParameter("ui_locales", params.getUiLocale().toLanguageTag());
        }
        return builder.build();
    }

    /**
     * A fresh state, and a nonce when OPENID_CONNECT is asked for (the caller's nonce wins over a
     * random one), are stored in the status before the URL is built. The intent is pinned to an
     * app that handles the URL and is not a browser; without one any browser may take it.
     */
    public Request getRequest(Context context, FunnyAuthenticationConfig config, PKCECode pkceCode, FunnyAuthenticationParams params) {
        String oAuthState = StringUtils.createRandomAlphaNumeric(LENGTH_OAUTH_STATE);
        String openIdNonce = null;
        // Example: with OPENID_CONNECT and the nonce abc, abc is sent. The same scopes with an
        // empty nonce send 16 random characters. Without OPENID_CONNECT no nonce is sent, even if
        // params holds one.
        if (params.getScopes().contains(Scope.OPENID_CONNECT)) {
            openIdNonce = !TextUtils.isEmpty(params.getNonce())
                    ? params.getNonce() : StringUtils.createRandomAlphaNumeric(LENGTH_OPENID_NONCE);
        }
        // Both values are written before the URL is built and overwrite those of any earlier
        // request. openIdNonce may be null here, which clears a previous nonce.
        authenticationStatus.setOAuthState(oAuthState);
        authenticationStatus.setOpenIdNonce(openIdNonce);

        String redirectUri = FunnyLoginManager.createRedirectUri(context);
        Uri loginUri = createLoginUrl(config, pkceCode, params, oAuthState, openIdNonce, redirectUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, loginUri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        String funnyAppPackage = findNonBrowserPackage(context, intent);
        if (funnyAppPackage != null) {
            intent.setPackage(funnyAppPackage);
        }
        // Activity options are always null from this method; the flag records whether the intent
        // was pinned to a package.
        return new Request(intent, null, redirectUri, funnyAppPackage != null);
    }

    /**
     * A package counts as a browser when it answers a plain https URL. The first handler of the
     * login intent outside that set wins, in the order queryIntentActivities returns them.
     * Example: if browser B and app X both handle the login URL and only B handles the probe, X is
     * returned; if only browsers handle it, the result is null.
     */
    private static String findNonBrowserPackage(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        Intent browserProbe = new Intent(Intent.ACTION_VIEW, BROWSER_PROBE_URI);
        browserProbe.addCategory(Intent.CATEGORY_BROWSABLE);
        Set<String> browsers = new HashSet<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(browserProbe, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : handlers) {
            if (!browsers.contains(info.activityInfo.packageName)) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    /**
     * A non-empty code is a success; an error parameter is the agent's refusal; anything else is
     * an internal error.
     */
    public Result getAuthenticationResultFrom(Intent intent) {
        Uri data = intent.getData();
        // Android's Uri throws UnsupportedOperationException from getQueryParameter on an opaque
        // URI such as mailto:x, so such URIs become an internal error before any parameter is
        // read.
        if (data == null || data.isOpaque()) {
            return Result.internalError("Illegal redirect data: " + data);
        }
        String code = data.getQueryParameter("code");
        // A code wins when the redirect carries both a code and an error.
        if (!TextUtils.isEmpty(code)) {
            return Result.success(code);
        }
        String error = data.getQueryParameter("error");
        if (!TextUtils.isEmpty(error)) {
            String description = data.getQueryParameter("error_description");
            // Example: error=access_denied with error_description=denied gives the message
            // access_denied: denied; without a description the message is just access_denied.
            String message = TextUtils.isEmpty(description) ? error : error + ": " + description;
            return Result.authenticationAgentError(new FunnyApiError(message));
        }
        return Result.internalError("The redirect carries neither code nor error: " + data);
    }

    public static class Request {
        private final Intent intent;
        private final Bundle startActivityOptions;
        private final String redirectUri;
        private final boolean isFunnyAppAuthentication;

        Request(Intent intent, Bundle startActivityOptions, String redirectUri, boolean isFunnyAppAuthentication) {
            this.intent = intent;
            this.startActivityOptions = startActivityOptions;
            this.redirectUri = redirectUri;
            this.isFunnyAppAuthentication = isFunnyAppAuthentication;
        }

        public Intent getIntent() {
            return intent;
        }

        public Bundle getStartActivityOptions() {
            return startActivityOptions;
        }

        public String getRedirectUri() {
            return redirectUri;
        }

        public boolean isFunnyAppAuthentication() {
            return isFunnyAppAuthentication;
        }
    }

    public static class Result {
        private enum Type {
            SUCCESS, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
        }

        private final Type type;
        /**
         * The authorization code from the redirect; null for both error types.
         */
        private final String requestToken;
        private final FunnyApiError funnyApiError;

        private Result(Type type, String requestToken, FunnyApiError funnyApiError) {
            this.type = type;
            this.requestToken = requestToken;
            this.funnyApiError = funnyApiError;
        }

        public static Result success(String requestToken) {
            return new Result(Type.SUCCESS, requestToken, null);
        }

        static Result authenticationAgentError(FunnyApiError error) {
            return new Result(Type.AUTHENTICATION_AGENT_ERROR, null, error);
        }

        static Result internalError(String message) {
            return new Result(Type.INTERNAL_ERROR, null, new FunnyApiError(message));
        }

        public boolean isSuccess() {
            return type == Type.SUCCESS;
        }

        public boolean isAuthenticationAgentError() {
            return type == Type.AUTHENTICATION_AGENT_ERROR;
        }

        public FunnyApiError getFunnyApiError() {
            return funnyApiError;
        }

        public String getRequestToken() {
            return requestToken;
        }
    }
}
