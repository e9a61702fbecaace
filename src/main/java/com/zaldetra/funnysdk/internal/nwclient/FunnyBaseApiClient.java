/*
 * Holds the endpoint path prefixes and token-type constants shared by the nwclient API clients,
 * and builds their request headers. Each header builder first overwrites the host and MAIN_LAND
 * fields, taking the mainland value from ParcelUtils.getMetaData for FunnyChannelManager's
 * activity. It then returns a map with Accept-Language from the current locale's language,
 * mainland and Host. The token variants also add an Authorization header of the form "Bearer
 * <token>".
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.os.Build;
import android.os.LocaleList;

import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;
import com.zaldetra.funnysdk.utils.ParcelUtils;
import com.zaldetra.funnysdk.utils.UriUtils;

import java.util.Locale;
import java.util.Map;

class FunnyBaseApiClient {

    public static final String REQUEST_HEADER_ACCESS_TOKEN = "Authorization";
    public static final String TOKEN_TYPE_BEARER = "Bearer";
    public static final String BASE_PATH_COMMON_API = "v1";
    public static final String BASE_PATH_OAUTH_V1_ACCOUNT_API = "v1/account";
    public static final String BASE_PATH_OAUTH_V1_NATIVE_API = "v1/native";
    public static final String BASE_PATH_OAUTH_V1_APP_API = "v1/app";
    public static final String BASE_PATH_OAUTH_V1_USER_API = "v1/user";
    /**
     * The lower-case value that token responses must report in token_type; parsers compare it
     * case-sensitively.
     */
    public static final String AVAILABLE_TOKEN_TYPE = "bearer";

    /**
     * Overwritten by every header builder call, so both fields hold whatever the most recent call
     * set.
     */
    private String host = "";
    private String MAIN_LAND = "";

    private static final ResponseDataParser<String> TOKEN2CODE_RESULT_RESPONSE_PARSER =
            new TokenCodeResultResponseParser();

    /**
     * On API 24 and later, returns the first entry of the default LocaleList, or null if that list
     * is empty; earlier versions use Locale.getDefault().
     */
    public Locale getCurrentLanguage() {
        Locale locale;
        // After Android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            locale = null;
            for (int i = 0; i < locales.size(); i++) {
                locale = locales.get(i);
                // The first entry is the user's preferred locale
                break;
            }
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public Map<String, String> buildRequestHeader() {
        host = "apisix-gateway.example";
        MAIN_LAND = ParcelUtils.getMetaData(FunnyChannelManager.getActivity(), "com.zaldetra.funnysdk.Mainland");
        Locale locale = getCurrentLanguage();
        // Keys and values alternate in the buildParams arguments; no Authorization header is added
        // here.
        return UriUtils.buildParams("Accept-Language", locale.getLanguage(), "mainland", MAIN_LAND, "Host", host);
    }

    public Map<String, String> buildRequestHeaders(final InternalAccessToken internalAccessToken) {
        host = "apisix-gateway.example";
        MAIN_LAND = ParcelUtils.getMetaData(FunnyChannelManager.getActivity(), "com.zaldetra.funnysdk.Mainland");
        // A token xyz becomes "Bearer xyz".
        String accessToken = TOKEN_TYPE_BEARER + " " + internalAccessToken.getAccessToken();
        String language = getCurrentLanguage().getLanguage();
        return UriUtils.buildParams(
                REQUEST_HEADER_ACCESS_TOKEN, accessToken,
                "Accept-Language", language,
                "mainland", MAIN_LAND,
                "Host", host);
    }

    /**
     * Same as the overload above, but takes the raw token string for callers that hold no
     * InternalAccessToken.
     */
    public Map<String, String> buildRequestHeaders(final String internalAccessToken) {
        host = "apisix-gateway.example";
        MAIN_LAND = ParcelUtils.getMetaData(FunnyChannelManager.getActivity(), "com.zaldetra.funnysdk.Mainland");
        String accessToken = TOKEN_TYPE_BEARER + " " + internalAccessToken;
        String language = getCurrentLanguage().getLanguage();
        return UriUtils.buildParams(
                REQUEST_HEADER_ACCESS_TOKEN, accessToken,
                "Accept-Language", language,
                "mainland", MAIN_LAND,
                "Host", host);
    }
}
