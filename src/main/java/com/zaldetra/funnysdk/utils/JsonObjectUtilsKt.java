/*
 * Builds a PrivateInfo from the private_info object nested in a JSON response.
 */
package com.zaldetra.funnysdk.utils;

import com.zaldetra.funnysdk.user.people.bean.PrivateInfo;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JsonObjectUtilsKt {

    public static final PrivateInfo toPrivateInfo(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JSONObject privateInfoJsonObject = jsonObject.optJSONObject("private_info");

        // Returns null when private_info is absent or is not an object. optString gives an empty
        // string for a missing key, which PrivateInfo.isCompleted treats as incomplete.
        if (privateInfoJsonObject != null) {
            PrivateInfo privateInfo = new PrivateInfo();
            privateInfo.setBirthday(privateInfoJsonObject.optString("birthday"));
            privateInfo.setSex(privateInfoJsonObject.optString("sex"));
            return privateInfo;
        }
        return null;
    }

}
