/*
 * Fetches a user profile from native/profile, under a caller-supplied base URL plus
 * BASE_PATH_COMMON_API from the base class. The two getProfile overloads differ only in the
 * buildRequestHeaders variant they call: one takes an InternalAccessToken, the other a token
 * string. Both send a GET with an empty parameter map and decode the reply with the shared
 * ProfileParser into a FunnyProfile.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.content.Context;
import android.net.Uri;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;
import com.zaldetra.funnysdk.user.people.bean.PrivateInfo;
import com.zaldetra.funnysdk.utils.JsonObjectUtilsKt;
import com.zaldetra.funnysdk.utils.UriUtils;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkApiClient extends FunnyBaseApiClient {
    public TalkApiClient(Context context, Uri apiBaseUrl) {
        this(apiBaseUrl, new ChannelServiceHttpClient(context, "0.2.0"));
    }

    TalkApiClient(Uri apiBaseUrl, ChannelServiceHttpClient httpClient) {
        this.apiBaseUrl = apiBaseUrl;
        this.httpClient = httpClient;
    }

    public FunnyApiResponse<FunnyProfile> getProfile(InternalAccessToken accessToken) {
        Uri apiUrl = UriUtils.buildUri(
                apiBaseUrl, BASE_PATH_COMMON_API, "native/profile");
        return this.httpClient.get(
                apiUrl, buildRequestHeaders(accessToken), Collections.<String, String>emptyMap(), PROFILE_PARSER);
    }

    public FunnyApiResponse<FunnyProfile> getProfile(String authToken) {
        Uri apiUrl = UriUtils.buildUri(
                apiBaseUrl, BASE_PATH_COMMON_API, "native/profile");
        return this.httpClient.get(
                apiUrl, buildRequestHeaders(authToken), Collections.<String, String>emptyMap(), PROFILE_PARSER);
    }

    private static final ResponseDataParser<FunnyProfile> PROFILE_PARSER = new ProfileParser();

    private final Uri apiBaseUrl;
    private final ChannelServiceHttpClient httpClient;

    static class ProfileParser extends JsonToObjectBaseResponseParser<FunnyProfile> {

        @Override
        protected FunnyProfile parseJsonToObject(JSONObject jsonObject) throws JSONException {
            return parseFunnyProfile(jsonObject);
        }

        private static FunnyProfile parseFunnyProfile(JSONObject json) throws JSONException {
            // pass_id is optional. When it is absent or JSON null the value stays an empty string,
            // so FunnyProfile never receives null here.
            String passId = "";
            if (!json.isNull("pass_id")) {
                passId = json.getString("pass_id");
            }
            PrivateInfo info = JsonObjectUtilsKt.toPrivateInfo(json);
            // picture_url and status_message use optString with a null fallback, so a missing key
            // gives null. picture_url becomes a Uri only when present.
            String pictureUrl = json.optString("picture_url", null);
            // Every other field is required: openid, unionid, display_name, amr, account and
            // platform as strings, delete_flag and mainland as booleans, and deadline as an int.
            // If any one is missing or not convertible, JSONException is thrown and the whole
            // profile fails.
            return new FunnyProfile(
                    json.getString("openid"),
                    json.getString("unionid"),
                    json.getString("display_name"),
                    pictureUrl == null ? null : Uri.parse(pictureUrl),
                    json.optString("status_message", null),
                    json.getString("amr"),
                    json.getBoolean("delete_flag"),
                    json.getInt("deadline"),
                    json.getString("account"),
                    json.getString("platform"),
                    json.getBoolean("mainland"),
                    passId,
                    info);
        }
    }

}
