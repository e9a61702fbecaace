/*
 * Asks the backend whether data collection is enabled for an application. It sends one GET to the
 * data-collection path under v1/app on the web validation base, with app_id as its only parameter
 * and the plain language, mainland and Host headers. The reply is reduced to a single enable flag
 * in a TrackEnableResult.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.content.Context;
import android.net.Uri;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.internal.TrackEnableResult;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;
import com.zaldetra.funnysdk.utils.UriUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunnyInitApiClient extends FunnyBaseApiClient {
    private static final String TAG = "FunnyInitApiClient";
    private final Uri apiBaseUrl;
    private final Uri openidDiscoveryDocumentUrl;
    private final ChannelServiceHttpClient httpClient;

    private static final ResponseDataParser<TrackEnableResult> TRACK_ENABLE_RESULT_PARSER =
            new TrackEnableResultParser();

    /**
     * Builds the HTTP client from the context and a fixed version string, then delegates to the
     * constructor that takes a ready client.
     */
    public FunnyInitApiClient(
            Context context, Uri openidDiscoveryDocumentUrl, Uri apiBaseUrl) {
        this(openidDiscoveryDocumentUrl, apiBaseUrl, new ChannelServiceHttpClient(context, "0.2.0"));
    }

    /**
     * Accepts a prebuilt client; none of the three arguments is checked for null.
     */
    FunnyInitApiClient(Uri openidDiscoveryDocumentUrl, Uri apiBaseUrl,
                         ChannelServiceHttpClient httpClient) {
        this.apiBaseUrl = apiBaseUrl;
        this.httpClient = httpClient;
        this.openidDiscoveryDocumentUrl = openidDiscoveryDocumentUrl;
    }

    /**
     * getTrackEnableRequest.
     *
     * @return Response result obtained in API processing
     */
    public FunnyApiResponse<TrackEnableResult> getTrackEnableRequest(String appId) {

        // The base comes from FunnyDefaultEnvConfig, not from the apiBaseUrl passed to the
        // constructor.
        Uri uri = UriUtils.buildUri(FunnyDefaultEnvConfig.getWebValidationTokenUrl(),
                BASE_PATH_OAUTH_V1_APP_API,
                FunnyDefaultEnvConfig.getDataCollection());

        Map<String, String> params = UriUtils.buildParams(
                "app_id", appId
        );

        return this.httpClient.get(uri,
                buildRequestHeader(),
                params,
                TRACK_ENABLE_RESULT_PARSER
        );
    }

    private static class TrackEnableResultParser extends JsonToObjectBaseResponseParser<TrackEnableResult> {
        @Override
        protected TrackEnableResult parseJsonToObject(JSONObject src) throws JSONException {
            // optBoolean returns false when enable is missing or cannot be read as a boolean, so
            // such a reply reads as disabled rather than failing the parse.
            return new TrackEnableResult(
                    src.optBoolean("enable"));
        }
    }
}
