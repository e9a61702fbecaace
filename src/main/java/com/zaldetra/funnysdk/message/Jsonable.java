/*
 * Contract for objects that turn themselves into an org.json JSONObject.
 */
package com.zaldetra.funnysdk.message;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable {
    JSONObject toJsonObject() throws JSONException;
}
