/*
 * Builds or fills a JSON object with common report parameters: the real package name from
 * TrackDataManager and a fixed SDK version string.
 */
package com.zaldetra.funnysdk.utils;

import com.zaldetra.funnysdk.bootstrap.TrackDataManager;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUtilsKt {
    public static final JSONObject getJsonObj4CommonParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        appendCommonParams(jsonObject);
        return jsonObject;
    }

    public static final JSONObject appendCommonParams(JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        // Changes and returns the given object, overwriting any existing values for both keys;
        // org.json removes the key when the package name is null.
        jsonObject.put("real_package_name", TrackDataManager.INSTANCE.getSRealPackageName());
        jsonObject.put("sdk_version", "0.2.0");
        return jsonObject;
    }
}
