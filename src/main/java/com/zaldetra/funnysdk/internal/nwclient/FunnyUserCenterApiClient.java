/*
 * Calls the account, app and native endpoints through one ChannelServiceHttpClient. Each public
 * method builds a Uri from a configured base URL, a version segment and a path. It then sends the
 * request with headers from the base class and hands the response stream to a static parser that
 * yields the result type. code2Token and token2Code POST a JSON body, while getInitInfo passes the
 * app id to a GET call as a parameter map. The parsers hold no state and are shared by all
 * instances.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.content.Context;
import android.net.Uri;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;
import com.zaldetra.funnysdk.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnyUserCenterApiClient extends FunnyBaseApiClient {
    public FunnyUserCenterApiClient(Context context) {
        this(new ChannelServiceHttpClient(context, "0.2.0"));
    }

    /**
     * Package-private constructor that takes the HTTP client directly, so a caller can supply its
     * own instead of the one the public constructor builds from the Context.
     */
    FunnyUserCenterApiClient(ChannelServiceHttpClient httpClient) {
        this.httpClient = httpClient;
    }
    // code 换取 accessToken
    public FunnyApiResponse<String> code2Token(String code) {
        // The URL is the web validation token base, then v1/account, then the path from
        // FunnyDefaultEnvConfig.
        Uri apiUrl = UriUtils.buildUri(
                FunnyDefaultEnvConfig.getWebValidationTokenUrl(), "v1/account",
                FunnyDefaultEnvConfig.getCode2TokenPath());
        // The code is sent as a single-field JSON object, so the body is {"token_code": code}.
        Map<String, Object> params = UriUtils.buildParamsForObj("token_code", code);
        JSONObject body = new JSONObject(params);
        return httpClient.postWithJson(
                apiUrl, buildRequestHeader(), body.toString(), CODE2TOKEN_RESULT_RESPONSE_PARSER);
    }
    // 获取初始化信息
    public FunnyApiResponse<InitializeInfoBean> getInitInfo(String clientId) {
        Uri apiUrl = UriUtils.buildUri(
                FunnyDefaultEnvConfig.getAppBaseUrl(), "v1/app",
                FunnyDefaultEnvConfig.getInitInfoPath());
        // Unlike the two POST calls, the app id goes into a string map handed to get rather than
        // into a JSON body.
        Map<String, String> params = UriUtils.buildParams("app_id", clientId);
        return httpClient.get(
                apiUrl, buildRequestHeader(), params, INIT_INFO_RESPONSE_PARSER);
    }
    // accessToken 换取 code
    public FunnyApiResponse<String> token2Code(InternalAccessToken token) {
        Uri apiUrl = UriUtils.buildUri(
                FunnyDefaultEnvConfig.getWebValidationTokenUrl(), "v1/native",
                "token2code");
        // getAccessToken is called on the token here, so the token must not be null. The same
        // token is also passed to buildRequestHeaders.
        Map<String, Object> params = UriUtils.buildParamsForObj("access_token", token.getAccessToken());
        JSONObject body = new JSONObject(params);
        // The reply is decoded by TokenCodeResultResponseParser, which returns its token_code
        // string.
        return httpClient.postWithJson(
                apiUrl, buildRequestHeaders(token), body.toString(), TOKEN2CODE_RESULT_RESPONSE_PARSER);
    }


    /**
     * Set once in the constructor and used by every request this client makes.
     */
    private final ChannelServiceHttpClient httpClient;

    private static final ResponseDataParser<InitializeInfoBean> INIT_INFO_RESPONSE_PARSER =
            new InitializeInfoResultParser();

    private static final ResponseDataParser<String> CODE2TOKEN_RESULT_RESPONSE_PARSER =
            new CodeTokenResultResponseParser();

    private static final ResponseDataParser<String> TOKEN2CODE_RESULT_RESPONSE_PARSER =
            new TokenCodeResultResponseParser();

    private static class InitializeInfoResultParser extends JsonToObjectBaseResponseParser<InitializeInfoBean> {
        @Override
        protected InitializeInfoBean parseJsonToObject(JSONObject jsonObject) throws JSONException {
            List<InitializeInfoBean.AppAuthItem> appAuthItems = new ArrayList<>();
            // isNull is true both when app_auth_item is absent and when it is JSON null. In either
            // case the bean gets an empty list instead of the parse failing.
            if (!jsonObject.isNull("app_auth_item")) {
                JSONArray items = jsonObject.getJSONArray("app_auth_item");
                for (int i = 0; i < items.length(); i++) {
                    // Each entry must be an object with an integer category and a boolean enable.
                    // getInt or getBoolean throws JSONException if either is missing, and the base
                    // parser rethrows it as IOException. For example,
                    // [{"category":1,"enable":true}] yields one AppAuthItem(1, true).
                    JSONObject authItem = (JSONObject) items.get(i);
                    int category = authItem.getInt("category");
                    boolean enable = authItem.getBoolean("enable");
                    appAuthItems.add(new InitializeInfoBean.AppAuthItem(category, enable));
                }
            }
            return new InitializeInfoBean(appAuthItems);
        }
    }
}
