/*
 * Calls the SDK's OAuth, profile and account endpoints through one shared ChannelServiceHttpClient
 * and turns their JSON replies into typed FunnyApiResponse results. Each public method builds a
 * URI from a base plus a v1 path segment. The base is the constructor's apiBaseUrl, the discovery
 * URL, or a base read from FunnyDefaultEnvConfig. It then builds headers with the inherited
 * helpers, with or without a Bearer token, and hands a parser to the client directly or to a
 * RequestSyncTask. The token grant and refresh calls send their parameters as a JSON body, and the
 * other calls pass a separate parameter map, often empty. The nested parsers decide which response
 * keys are required and which fall back to defaults.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyIdToken;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.Scope;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.internal.AccessTokenVerificationResult;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.JWKSet;
import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument;
import com.zaldetra.funnysdk.internal.RefreshTokenResult;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;
import com.zaldetra.funnysdk.internal.requesttasks.RequestSyncTask;
import com.zaldetra.funnysdk.utils.FunnyLogKt;
import com.zaldetra.funnysdk.utils.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnyAuthenticationApiClient extends FunnyBaseApiClient {
    private static final String TAG = "FunnyAuthApiClient";
    /**
     * Base for code2NativeToken, sso2NativeToken, both refresh calls and getProfile; every other
     * call takes its base from FunnyDefaultEnvConfig or from the discovery URL.
     */
    private final Uri apiBaseUrl;
    /**
     * Full address of the OpenID discovery document, used as is by getOpenIdDiscoveryDocument and,
     * through it, by getJWKSet.
     */
    private final Uri openidDiscoveryDocumentUrl;
    /**
     * Shared by every request of this client, including the ones run through RequestSyncTask.
     */
    private final ChannelServiceHttpClient httpClient;

    private static final ResponseDataParser<AccessTokenVerificationResult> VERIFICATION_RESULT_PARSER =
            new VerificationResultParser();
    private static final ResponseDataParser<RefreshTokenResult> REFRESH_TOKEN_RESULT_PARSER =
            new RefreshTokenResultParser();
    private static final ResponseDataParser<Object> NO_RESULT_RESPONSE_PARSER =
            new NoResultResponseParser();
    private static final ResponseDataParser<FunnyVerifyLimitsBean> VERIFY_LIMITS_RESULT_RESPONSE_PARSER =
            new VerifyLimitsResultResponseParser();
    private static final ResponseDataParser<FunnyMinorBean> MINOR_RESULT_RESPONSE_PARSER =
            new MinorResultResponseParser();
    private static final ResponseDataParser<InitializeInfoBean> INIT_INFO_RESPONSE_PARSER =
            new InitializeInfoResultParser();
    private static final ResponseDataParser<OpenIdDiscoveryDocument> OPEN_ID_DISCOVERY_DOCUMENT_PARSER =
            new OpenIdDiscoveryDocumentParser();
    private static final ResponseDataParser<JWKSet> JWK_SET_PARSER = new JWKSetParser();
    private final ResponseDataParser<IssueAccessTokenResult> ISSUE_ACCESS_TOKEN_RESULT_PARSER =
            new IssueAccessTokenResultParser();
    /**
     * Profile decoding is borrowed from TalkApiClient, so both clients read profile responses the
     * same way.
     */
    private static final ResponseDataParser<FunnyProfile> PROFILE_PARSER = new TalkApiClient.ProfileParser();

    public FunnyAuthenticationApiClient(
            Context context, Uri openidDiscoveryDocumentUrl, Uri apiBaseUrl) {
        // Builds the HTTP client from the context and a fixed version string, then delegates to
        // the constructor that takes a ready client.
        this(openidDiscoveryDocumentUrl, apiBaseUrl, new ChannelServiceHttpClient(context, "0.2.0"));
    }

    /**
     * Accepts an already built ChannelServiceHttpClient; none of the three arguments is checked
     * for null here.
     */
    FunnyAuthenticationApiClient(Uri openidDiscoveryDocumentUrl, Uri apiBaseUrl,
            ChannelServiceHttpClient httpClient) {
        this.apiBaseUrl = apiBaseUrl;
        this.httpClient = httpClient;
        this.openidDiscoveryDocumentUrl = openidDiscoveryDocumentUrl;
    }

    /**
     * code2NativeToken
     *
     * @param clientId      Application ID
     * @param authCode      AuthCode obtained for authentication requests
     * @param pkceCode      PKCE code obtained in PKCE processing
     * @param redirectUri   Redirect Uniform Resource Locator
     * @return Issue Access Token obtained in API processing
     */
    public FunnyApiResponse<IssueAccessTokenResult> code2NativeToken(final String clientId,
                                                                     final String authCode,
                                                                     final PKCECode pkceCode,
                                                                     final String redirectUri) {
        Uri uri = UriUtils.buildUri(this.apiBaseUrl,
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getTokenPath());

        // Authorization-code exchange with PKCE. The verifier from pkceCode travels with the code,
        // so pkceCode must not be null.
        Map<String, String> params = UriUtils.buildParams(
                "grant_type", "authorization_code",
                "authorization_code", authCode,
                "redirect_uri", redirectUri,
                "client_id", clientId,
                "code_verifier", pkceCode.getVerifier()
        );
        // JSONObject(Map) turns the five pairs into one flat object, e.g.
        // {"grant_type":"authorization_code",...}, whose string form becomes the POST body.
        JSONObject jsonObject = new JSONObject(params);
        return this.httpClient.postWithJson(uri, buildRequestHeader(), jsonObject.toString(), ISSUE_ACCESS_TOKEN_RESULT_PARSER);
    }

    /**
     * getInitInfoInSync
     *
     * @param appId application id
     * @return app's info
     */
    public FunnyApiResponse<InitializeInfoBean> getInitInfoInSync(final String appId) {
        // Unlike the token calls, the base comes from FunnyDefaultEnvConfig and the path sits
        // under v1/app.
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_APP_API,
                FunnyDefaultEnvConfig.getInitInfoPath());

        Map<String, String> params = UriUtils.buildParams(
                "app_id", appId
        );
        // Goes through RequestSyncTask with the method name "get" instead of calling
        // httpClient.get directly; the task's execute result is returned unchanged.
        return (new RequestSyncTask<>(httpClient, uri, buildRequestHeader(), params,
                INIT_INFO_RESPONSE_PARSER, "get")).execute();
    }

    /**
     * get {@link JWKSet}
     *
     * @return {@link JWKSet}
     */
    public FunnyApiResponse<JWKSet> getJWKSet() {
        // The key set address is not fixed. It is read from the discovery document, so that fetch
        // must succeed first.
        FunnyApiResponse<OpenIdDiscoveryDocument> result = getOpenIdDiscoveryDocument();
        if (!result.isSuccess()) {
            // Rebuilds the failure as a JWKSet-typed error with the same response code and error
            // data, because the discovery response has a different type parameter.
            return FunnyApiResponse.createAsError(result.getResponseCode(), result.getErrorData());
        }

        // The document's jwks_uri is parsed verbatim into the request URI.
        Uri uri = Uri.parse(result.getResponseData().getJwksUri());
        // Sent with empty headers and parameters, unlike the discovery request, which carries the
        // language, mainland and Host headers.
        FunnyApiResponse<JWKSet> jwkSetFunnyApiResponse = this.httpClient.get(uri,
                Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap(),
                JWK_SET_PARSER
        );
        if (!jwkSetFunnyApiResponse.isSuccess()) {
            // A failure is only logged; the failed response is still returned to the caller.
            FunnyLogKt.logError("getJWKSet failed: " + jwkSetFunnyApiResponse);
        }
        return jwkSetFunnyApiResponse;
    }

    /**
     * get minor info synchronously.
     * @param internalAccessToken {@link InternalAccessToken}
     * @return {@link FunnyMinorBean}
     */
    public FunnyApiResponse<FunnyMinorBean> getMinorInfoInSync(InternalAccessToken internalAccessToken) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getMinorInfo());
        // Authenticated with the Bearer header built from the token object, and sent with no
        // parameters.
        return (new RequestSyncTask<>(httpClient, uri, buildRequestHeaders(internalAccessToken), Collections.<String, String>emptyMap(),
                MINOR_RESULT_RESPONSE_PARSER, "get")).execute();
    }

    /**
     * get {@link OpenIdDiscoveryDocument}
     *
     * @return {@link OpenIdDiscoveryDocument}
     */
    public FunnyApiResponse<OpenIdDiscoveryDocument> getOpenIdDiscoveryDocument() {
        // buildUri gets only the stored URL, with no path segments appended.
        Uri uri = UriUtils.buildUri(this.openidDiscoveryDocumentUrl);

        FunnyApiResponse<OpenIdDiscoveryDocument> response = this.httpClient.get(uri,
                buildRequestHeader(),
                Collections.<String, String>emptyMap(),
                OPEN_ID_DISCOVERY_DOCUMENT_PARSER
        );

        if (!response.isSuccess()) {
            FunnyLogKt.logError("getOpenIdDiscoveryDocument failed: " + response);
        }
        return response;
    }

    /**
     * getProfile
     *
     * @param accessToken Access Token required to get profile information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<FunnyProfile> getProfile(String accessToken) {
        // Uses the constructor's apiBaseUrl under v1 and native/profile; getProfileInSync requests
        // the same path under the configured app base URL instead.
        Uri uri = UriUtils.buildUri(this.apiBaseUrl,
                BASE_PATH_COMMON_API,
                "native/profile");

        // The raw string is wrapped as "Bearer <token>" in the Authorization header, next to the
        // language, mainland and Host headers.
        Map<String, String> headers = buildRequestHeaders(accessToken);
        return this.httpClient.get(uri,
                headers,
                Collections.<String, String>emptyMap(),
                PROFILE_PARSER
        );
    }

    /**
     * getProfileInSync
     *
     * @param accessToken Access Token required to get profile information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<FunnyProfile> getProfileInSync(String accessToken) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_COMMON_API,
                "native/profile");

        Map<String, String> headers = buildRequestHeaders(accessToken);
        // Same headers and parser as getProfile, but the request runs through RequestSyncTask.
        return (new RequestSyncTask<>(httpClient, uri, headers, Collections.<String, String>emptyMap(),
                PROFILE_PARSER, "get")).execute();
    }

    /**
     * recallDelete
     *
     * @param internalAccessToken {@link InternalAccessToken}
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<?> recallDelete(InternalAccessToken internalAccessToken) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getRecallDelete());
        // POST with the Bearer header and an empty parameter map. The reply goes to
        // NO_RESULT_RESPONSE_PARSER, so callers get an untyped FunnyApiResponse<?>.
        return this.httpClient.post(uri, buildRequestHeaders(internalAccessToken), Collections.<String, String>emptyMap(), NO_RESULT_RESPONSE_PARSER);
    }

    /**
     * refreshToken
     *
     * @param clientId AppId
     * @param internalAccessToken Access token information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<RefreshTokenResult> refreshToken(
            String clientId, InternalAccessToken internalAccessToken) {
        Uri uri = UriUtils.buildUri(this.apiBaseUrl,
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getTokenPath());
        // Refresh grant. The refresh token comes from the stored token object, so
        // internalAccessToken must not be null, and it goes into the JSON body with the client id.
        Map<String, String> params = UriUtils.buildParams(
                "grant_type", "refresh_token",
                "refresh_token", internalAccessToken.getRefreshToken(),
                "client_id", clientId
        );
        JSONObject jsonObject = new JSONObject(params);
        // Sent with the plain headers and no Authorization header; refreshTokenInSync differs here
        // by adding the Bearer header of the token being refreshed.
        return this.httpClient.postWithJson(uri, buildRequestHeader(), jsonObject.toString(), REFRESH_TOKEN_RESULT_PARSER);
    }

    /**
     * refreshToken in sync.
     *
     * @param clientId AppId
     * @param internalAccessToken Access token information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<RefreshTokenResult> refreshTokenInSync(
            String clientId, InternalAccessToken internalAccessToken) {
        Uri uri = UriUtils.buildUri(this.apiBaseUrl,
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getTokenPath());
        Map<String, String> params = UriUtils.buildParams(
                "grant_type", "refresh_token",
                "refresh_token", internalAccessToken.getRefreshToken(),
                "client_id", clientId
        );
        JSONObject jsonObject = new JSONObject(params);
        // Passes the JSON string as the body with the method name "postWithJson", and adds the
        // Bearer header built from the current access token.
        return (new RequestSyncTask<>(this.httpClient, uri, buildRequestHeaders(internalAccessToken), jsonObject.toString(),
                REFRESH_TOKEN_RESULT_PARSER, "postWithJson")).execute();
    }

    /**
     * revokeAccessToken
     *
     * @param clientId AppID
     * @param internalAccessToken Access token information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<?> revokeAccessToken(String clientId,
                                                 InternalAccessToken internalAccessToken) {
        // Revocation goes to the web validation base rather than to apiBaseUrl.
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getWebValidationTokenUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getRevokePath());
        Map<String, String> params = UriUtils.buildParams(
                "access_token", internalAccessToken.getAccessToken(),
                "client_id", clientId
        );
        // The access token is sent twice: in the Bearer header and as the access_token parameter,
        // next to client_id.
        return this.httpClient.get(uri,
                buildRequestHeaders(internalAccessToken),
                params,
                NO_RESULT_RESPONSE_PARSER
        );
    }

    /**
     * revokeAccessToken in sync.
     *
     * @param accessToken access_token
     * @param clientId AppID
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse revokeAccessToken(String accessToken, String clientId) {
        // Same endpoint and parameters as the other overload, but the token arrives as a plain
        // string and the call runs through RequestSyncTask.
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getWebValidationTokenUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getRevokePath());
        Map<String, String> params = UriUtils.buildParams(
                "access_token", accessToken,
                "client_id", clientId
        );
        return (new RequestSyncTask<>(httpClient, uri, buildRequestHeaders(accessToken), params,
                NO_RESULT_RESPONSE_PARSER, "get")).execute();
    }

    /**
     * sso2NativeToken
     *
     * @param clientId             client_id obtained at authentication request
     * @param authorizationToken authorizationToken obtained at authentication request
     * @return Issue Access Token json
     */
    public FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken(final String clientId, final String authorizationToken) {
        Uri uri = UriUtils.buildUri(this.apiBaseUrl,
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getTokenPath());

        // Exchanges an authorization_token, not a code, for native tokens. No PKCE verifier is
        // involved, and it shares the token path and parser with code2NativeToken.
        Map<String, String> params = UriUtils.buildParams(
                "grant_type", "authorization_token",
                "authorization_token", authorizationToken,
                "client_id", clientId
        );
        JSONObject jsonObject = new JSONObject(params);
        return this.httpClient.postWithJson(uri, buildRequestHeader(), jsonObject.toString(), ISSUE_ACCESS_TOKEN_RESULT_PARSER);
    }

    public FunnyApiResponse<AccessTokenVerificationResult> verifyAccessToken(
            InternalAccessToken internalAccessToken) {
        // Verification sits under v1/account on the web validation base.
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getWebValidationTokenUrl(),
                BASE_PATH_OAUTH_V1_ACCOUNT_API,
                FunnyDefaultEnvConfig.getVerifyPath());
        Map<String, String> params = UriUtils.buildParams(
                "access_token", internalAccessToken.getAccessToken()
        );

        // No Authorization header is sent; the token goes only as the access_token parameter.
        return this.httpClient.get(uri,
                buildRequestHeader(),
                params,
                VERIFICATION_RESULT_PARSER
        );
    }

    /**
     * verifyLimits
     *
     * @param accessToken Access token information
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits(InternalAccessToken accessToken) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getVerifyLimitsPath());


        // The header is built from the token object's raw access token string. The three overloads
        // share the URI and headers and differ only in parameters: none, activation_code, or
        // card_name plus card_id.
        Map<String, String> headers = buildRequestHeaders(accessToken.getAccessToken());
        return this.httpClient.get(uri,
                headers,
                Collections.<String, String>emptyMap(),
                VERIFY_LIMITS_RESULT_RESPONSE_PARSER
        );
    }

    /**
     * verifyLimits
     *
     * @param accessToken Access token information
     * @param activationCode Activation code
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits(InternalAccessToken accessToken, String activationCode) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getVerifyLimitsPath());

        // The activation code is the only parameter.
        Map<String, String> params = UriUtils.buildParams("activation_code", activationCode);
        Map<String, String> headers = buildRequestHeaders(accessToken.getAccessToken());
        return this.httpClient.get(uri,
                headers,
                params,
                VERIFY_LIMITS_RESULT_RESPONSE_PARSER
        );
    }

    /**
     * verifyLimits
     *
     * @param accessToken Access token information
     * @param cardName Card name
     * @param cardId Card id
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits(InternalAccessToken accessToken, String cardName, String cardId) {
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getAppBaseUrl(),
                BASE_PATH_OAUTH_V1_NATIVE_API,
                FunnyDefaultEnvConfig.getVerifyLimitsPath());

        // Both card fields are sent together as parameters.
        Map<String, String> params = UriUtils.buildParams(
                "card_name", cardName,
                "card_id", cardId
        );
        Map<String, String> headers = buildRequestHeaders(accessToken.getAccessToken());
        return this.httpClient.get(uri,
                headers,
                params,
                VERIFY_LIMITS_RESULT_RESPONSE_PARSER
        );
    }

    private static class IssueAccessTokenResultParser extends JsonToObjectBaseResponseParser<IssueAccessTokenResult> {

        /**
         * Returns null when the response has no id_token, so an IssueAccessTokenResult may carry a
         * null idToken; any failure inside IdTokenParser propagates.
         */
        private FunnyIdToken parseIdToken(final String idTokenJwt)
                throws Exception {

            if(TextUtils.isEmpty(idTokenJwt)) {
                return null;
            }

            return IdTokenParser.parse(idTokenJwt, null);
        }

        @Override
        protected IssueAccessTokenResult parseJsonToObject(JSONObject src) throws JSONException
        {

            String tokenType = src.getString("token_type");
            String tokenCode = "";
            boolean isRegister = false;
            InternalAccessToken.WeChatInfo wechatInfo = null;
            // token_code, isRegister and wechat_info are optional; a missing or JSON-null key
            // keeps the default set just above.
            if(!src.isNull("token_code")) {
                tokenCode = src.getString("token_code");
            }
            if(!src.isNull("isRegister")) {
                isRegister = src.getBoolean("isRegister");
            }
            // wechat_info arrives as a string holding JSON. Once present, its inner object must
            // have all six keys, or the whole parse fails with JSONException before the token type
            // is even checked.
            if(!src.isNull("wechat_info")) {
                String wechatInfoStr = src.getString("wechat_info");
                JSONObject jsonObject = new JSONObject(wechatInfoStr);
                wechatInfo = new InternalAccessToken.WeChatInfo(jsonObject.getString("access_token"),
                        jsonObject.getInt("expires_in"), jsonObject.getString("refresh_token"),
                        jsonObject.getString("openid"), jsonObject.getString("scope"),
                        jsonObject.getString("unionid"));
            }
            // Case-sensitive match against "bearer": a reply with "bearer" passes, and one with
            // "Bearer" throws.
            if (!AVAILABLE_TOKEN_TYPE.equals(tokenType)) {
                throw new JSONException("Illegal token type. token_type=" + tokenType);
            }

            // expires_in is multiplied by 1000, e.g. 3600 becomes 3600000, to share a unit with
            // the issue time taken from System.currentTimeMillis.
            InternalAccessToken internalAccessToken = new InternalAccessToken(
                    src.getString("access_token"),
                    src.getLong("expires_in") * 1000,
                    System.currentTimeMillis(),
                    src.getString("refresh_token")
            );

            List<Scope> scopes = Scope.parseToList(src.getString("scope"));

            FunnyIdToken idToken;

            try {
                // optString yields an empty string when id_token is missing, and parseIdToken maps
                // that to null.
                idToken = this.parseIdToken(src.optString("id_token"));

            } catch (Exception e){
                // Any id token failure is rethrown as the JSONException this method declares. Only
                // the message is kept; the original cause is dropped.
                throw new JSONException(e.getMessage());
            }

            return new IssueAccessTokenResult(internalAccessToken, scopes, idToken, isRegister);
        }
    }

    private static class RefreshTokenResultParser extends JsonToObjectBaseResponseParser<RefreshTokenResult> {
        @Override
        protected RefreshTokenResult parseJsonToObject(JSONObject src)
                throws JSONException {
            String tokenType = src.getString("token_type");
            String tokenCode = "";
            // Here the token type is checked before any other key is read.
            if (!AVAILABLE_TOKEN_TYPE.equals(tokenType)) {
                throw new JSONException("Illegal token type. token_type=" + tokenType);
            }
            // A missing or null token_code leaves it as an empty string.
            if (!src.isNull("token_code")) {
                tokenCode = src.getString("token_code");
            }
            // expires_in is scaled by 1000 as in the issue parser, e.g. 7200 becomes 7200000;
            // access_token, refresh_token and scope are required.
            return new RefreshTokenResult(
                    src.getString("access_token"),
                    src.getLong("expires_in") * 1000,
                    src.getString("refresh_token"),
                    tokenCode,
                    Scope.parseToList(src.getString("scope")));
        }
    }

    private static class VerificationResultParser extends JsonToObjectBaseResponseParser<AccessTokenVerificationResult> {
        @Override
        protected AccessTokenVerificationResult parseJsonToObject(JSONObject src)
                throws JSONException {
            // All three keys are required, and expires_in is again multiplied by 1000.
            return new AccessTokenVerificationResult(src.getString("client_id"),
                    src.getLong("expires_in") * 1000,
                    Scope.parseToList(src.getString("scope")));
        }
    }

    private static class InitializeInfoResultParser
            extends JsonToObjectBaseResponseParser<InitializeInfoBean> {
        @Override
        protected InitializeInfoBean parseJsonToObject(JSONObject src) throws JSONException {
            List<InitializeInfoBean.AppAuthItem> appAuthItems = new ArrayList<>();
            // A missing or null app_auth_item gives an empty list rather than a failure.
            if(!src.isNull("app_auth_item")) {
                JSONArray jsonArray = src.getJSONArray("app_auth_item");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSON object with an int category and a boolean
                    // enable, e.g. {"category":1,"enable":true} becomes AppAuthItem(1, true).
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    int category = jsonObject.getInt("category");
                    boolean enable = jsonObject.getBoolean("enable");
                    appAuthItems.add(new InitializeInfoBean.AppAuthItem(category, enable));
                }
            }
            return new InitializeInfoBean(appAuthItems);
        }
    }

    private static class MinorResultResponseParser extends JsonToObjectBaseResponseParser<FunnyMinorBean>{
        @Override
        protected FunnyMinorBean parseJsonToObject(JSONObject src) throws JSONException {
            boolean minor_flag = false;
            int remain_time = 0;
            // Both keys fall back to false and 0 when missing or null, so an empty object parses
            // as FunnyMinorBean(false, 0).
            if(!src.isNull("minor_flag")) {
                minor_flag = src.getBoolean("minor_flag");
            }
            if(!src.isNull("remain_time")) {
                remain_time = src.getInt("remain_time");
            }
            return new FunnyMinorBean(minor_flag, remain_time);
        }
    }

    private static class VerifyLimitsResultResponseParser extends JsonToObjectBaseResponseParser<FunnyVerifyLimitsBean>{
        @Override
        protected FunnyVerifyLimitsBean parseJsonToObject(JSONObject src) throws JSONException {
            String account = "";
            int deadline = 0;
            boolean minor = false;
            String passId = "";
            long unblockedTime = 0;

            // account, deadline, minor, pass_id and unblocked_at are optional, with defaults of
            // empty string, 0, false, empty string and 0.
            if(!src.isNull("account")) {
                account = src.getString("account");
            }
            if(!src.isNull("deadline")) {
                deadline = src.getInt("deadline");
            }
            if(!src.isNull("minor")) {
                minor = src.getBoolean("minor");
            }
            if(!src.isNull("pass_id")) {
                passId = src.getString("pass_id");
            }
            if(!src.isNull("unblocked_at")) {
                unblockedTime = src.getLong("unblocked_at");
            }

            // The other seven keys are required, token_code and ret_code among them. Unlike the
            // token parsers above, expires_in is passed through unscaled as an int.
            return new FunnyVerifyLimitsBean(
                    src.getString("access_token"),
                    account,
                    deadline,
                    src.getInt("expires_in"),
                    src.getString("refresh_token"),
                    src.getString("token_code"),
                    src.getString("scope"),
                    src.getString("token_type"),
                    src.getInt("ret_code"),
                    passId,
                    minor,
                    unblockedTime);
        }
    }
}
