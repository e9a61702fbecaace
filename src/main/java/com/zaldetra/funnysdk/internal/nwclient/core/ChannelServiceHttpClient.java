/*
 * Sends GET, form POST and JSON POST requests over HttpURLConnection and wraps the outcome in a
 * FunnyApiResponse. The three public methods only shape the URI or body and all funnel into send,
 * which writes the request, reads the whole response into memory and disconnects before any
 * parsing. A 2xx body then goes to the caller's ResponseDataParser; other statuses go through
 * parseError. The only shared state is the User-Agent built once in the constructor.
 */
package com.zaldetra.funnysdk.internal.nwclient.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.zaldetra.funnysdk.FunnyApiError;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyApiResponseCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP client: HttpURLConnection, synchronous on the caller's thread.
 * 2xx: the parser's data (a parser failure is INTERNAL_ERROR); other statuses: SERVER_ERROR with
 * the error body's code and message; no connection or a broken read: SERVER_ERROR.
 */
public class ChannelServiceHttpClient {
    /**
     * Connect and read timeouts are applied separately, 15 seconds each; a timeout surfaces as an
     * IOException in send and becomes SERVER_ERROR.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 15000;
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    private final String userAgent;

    public ChannelServiceHttpClient(Context context, String sdkVersion) {
        // A null context is tolerated; the package slot of the User-Agent is then left blank.
        String packageName = context != null ? context.getPackageName() : "";
        this.userAgent = "FunnySdk-Android/" + sdkVersion + " (" + packageName + "; Android "
                + Build.VERSION.RELEASE + ")";
    }

    public <T> FunnyApiResponse<T> get(Uri uri, Map<String, String> headers, Map<String, String> queryParameters,
                                       ResponseDataParser<T> parser) {
        // Appends to any query the URI already has; Uri.Builder encodes each name and value, and a
        // null map leaves the URI unchanged.
        Uri.Builder builder = uri.buildUpon();
        if (queryParameters != null) {
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return send("GET", builder.build(), headers, null, null, parser);
    }

    public <T> FunnyApiResponse<T> post(Uri uri, Map<String, String> headers, Map<String, String> postData,
                                        ResponseDataParser<T> parser) {
        // formEncode never returns null, so even a null postData sends a POST with a zero-length
        // form body and its Content-Type.
        return send("POST", uri, headers, CONTENT_TYPE_FORM, formEncode(postData), parser);
    }

    public <T> FunnyApiResponse<T> postWithJson(Uri uri, Map<String, String> headers, String postData,
                                                ResponseDataParser<T> parser) {
        return send("POST", uri, headers, CONTENT_TYPE_JSON,
                (postData == null ? "" : postData).getBytes(StandardCharsets.UTF_8), parser);
    }

    private <T> FunnyApiResponse<T> send(String method, Uri uri, Map<String, String> headers, String contentType,
                                         byte[] body, ResponseDataParser<T> parser) {
        HttpURLConnection connection = null;
        int status;
        byte[] responseBody;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", userAgent);
            // Caller headers are set after User-Agent, so one named User-Agent replaces it;
            // Content-Type is set after them when there is a body, so the method's own type wins.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            status = connection.getResponseCode();
            // Non-2xx bodies are on the error stream; getErrorStream can be null, which readAll
            // turns into an empty body.
            InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            responseBody = readAll(in);
        } catch (IOException | RuntimeException e) {
            return FunnyApiResponse.createAsError(FunnyApiResponseCode.SERVER_ERROR, new FunnyApiError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Any status outside 200 to 299, including a 3xx left after redirects are followed, is
        // reported as SERVER_ERROR.
        if (status < 200 || status >= 300) {
            return FunnyApiResponse.createAsError(FunnyApiResponseCode.SERVER_ERROR, parseError(status, responseBody));
        }
        try {
            // The parser reads from the buffered bytes because the connection is already closed;
            // its failures are reported as INTERNAL_ERROR, apart from server failures.
            return FunnyApiResponse.createAsSuccess(parser.getResponseData(new ByteArrayInputStream(responseBody)));
        } catch (IOException | RuntimeException e) {
            return FunnyApiResponse.createAsError(FunnyApiResponseCode.INTERNAL_ERROR, new FunnyApiError(e));
        }
    }

    /**
     * The error body {"code": int, "message": text}; without code the HTTP status, without message
     * the body text or "HTTP <status>".
     */
    private static FunnyApiError parseError(int status, byte[] responseBody) {
        String text = new String(responseBody, StandardCharsets.UTF_8).trim();
        int code = status;
        String message = text.isEmpty() ? "HTTP " + status : text;
        // Traces: 400 with {"code":1001,"message":"bad"} gives (400, 1001, "bad"); 400 with body
        // "oops" gives (400, 400, "oops"); a non-numeric code makes getInt throw, so code stays
        // the status and message stays the body text even if a message key exists.
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("code")) {
                code = json.getInt("code");
            }
            if (json.has("message")) {
                message = json.getString("message");
            }
        } catch (JSONException e) {
            // not a JSON error body: the status and the body text stand
        }
        return new FunnyApiError(status, code, message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        // Closes the stream it was given even when a read fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Pairs are joined with '&' in the map's iteration order; URLEncoder turns spaces into '+',
     * and a null value becomes an empty one, so {"a":"x y","b":null} gives "a=x+y&b=".
     */
    private static byte[] formEncode(Map<String, String> postData) {
        StringBuilder sb = new StringBuilder();
        if (postData != null) {
            try {
                for (Map.Entry<String, String> entry : postData.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
