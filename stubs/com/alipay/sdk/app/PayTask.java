// Stand-in for Alipay's PayTask (billing): answers unpaid unless a test's own call set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    private static final List<String> ORDERS = new ArrayList<>();
    private static String nextStatus;
    private static String nextMemo;

    public PayTask(Activity activity) {
    }

    /** The answer of the next payV2 call only. */
    public static synchronized void setNextResult(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    /** The order strings payV2 was given, oldest first. */
    public static synchronized List<String> orders() {
        return new ArrayList<>(ORDERS);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            ORDERS.add(orderInfo);
            result.put("resultStatus", nextStatus != null ? nextStatus : "6001");
            result.put("memo", nextStatus != null ? nextMemo : "用户中途取消");
            nextStatus = null;
            nextMemo = null;
        }
        result.put("result", "");
        return result;
    }
}
