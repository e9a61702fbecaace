/*
 * Buffers the whole body, decodes it as UTF-8 and parses one JSON object, optionally descending
 * into the child object under rootKeyName.
 */
package com.zaldetra.funnysdk.internal.nwclient.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole body as UTF-8 JSON; with a root key name, answers that child object.
 */
public class JsonResponseParser implements ResponseDataParser<JSONObject> {
    private final String rootKeyName;

    public JsonResponseParser() {
        this(null);
    }

    public JsonResponseParser(String rootKeyName) {
        this.rootKeyName = rootKeyName;
    }

    @Override
    public JSONObject getResponseData(InputStream rawData) throws IOException {
        String text = readAll(rawData);
        try {
            JSONObject json = new JSONObject(text);
            // A missing root key or a non-object value throws JSONException, which becomes
            // IOException so that ChannelServiceHttpClient reports it as INTERNAL_ERROR.
            return rootKeyName == null ? json : json.getJSONObject(rootKeyName);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once after all bytes are read keeps multi-byte characters intact across
        // 4096-byte buffer boundaries; the stream is not closed here.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
