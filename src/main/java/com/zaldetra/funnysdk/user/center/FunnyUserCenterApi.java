/*
 * Launches the user center and passes each of its events on to every registered callback manager.
 * A lazily created singleton holds a concurrent map of managers keyed by their userCenterKey.
 * Callers register and unregister managers, and callFunnyUserCenter wires up a controller whose
 * listener loops over that map for each event. Only managers present in the map when an event
 * fires receive it, so a caller must register before the events it wants to see.
 */
package com.zaldetra.funnysdk.user.center;

import android.app.Activity;
import android.text.TextUtils;

import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunnyUserCenterApi {

    private static FunnyUserCenterApi funnyUserCenterApi;
    /**
     * Keyed by userCenterKey, so a second manager with the same key replaces the first;
     * ConcurrentHashMap rejects a null key with a NullPointerException.
     */
    public Map<String, FunnyCallbackManager> callbackMap = new ConcurrentHashMap();

    /**
     * Each event walks the map's live values, so a manager added or removed while the user center
     * is open affects only the events that follow; the iteration is weakly consistent and does not
     * throw on concurrent change.
     */
    public static void callFunnyUserCenter(Activity activity) {
        new FunnyUserCenterController(activity, new OnFunnyUserCenterListener() {
            @Override
            public void onBindResult(FunnyRequestResult loginResult) {
                for (FunnyCallbackManager callbackManager : getInstance().callbackMap.values()) {
                    callbackManager.onFunnyUserCenterListener.onBindResult(loginResult);
                }
            }

            @Override
            public void onSwitchNewAccount() {
                for (FunnyCallbackManager callbackManager : getInstance().callbackMap.values()) {
                    callbackManager.onFunnyUserCenterListener.onSwitchNewAccount();
                }
            }

            @Override
            public void onSwitchOtherAccount(FunnyRequestResult loginResult) {
                for (FunnyCallbackManager callbackManager : getInstance().callbackMap.values()) {
                    callbackManager.onFunnyUserCenterListener.onSwitchOtherAccount(loginResult);
                }
            }

            @Override
            public void onUserCenterClose() {
                for (FunnyCallbackManager callbackManager : getInstance().callbackMap.values()) {
                    callbackManager.onFunnyUserCenterListener.onUserCenterClose();
                }
            }

            @Override
            public void onUserCenterOpen() {
                for (FunnyCallbackManager callbackManager : getInstance().callbackMap.values()) {
                    callbackManager.onFunnyUserCenterListener.onUserCenterOpen();
                }
            }
        }).startUserCenter();
    }

    public static FunnyUserCenterApi getInstance() {
        if (funnyUserCenterApi == null) {
            funnyUserCenterApi = new FunnyUserCenterApi();
        }
        return funnyUserCenterApi;
    }

    public static void registerFunnyCallbackManager(FunnyCallbackManager callbackManager) {
        getInstance().callbackMap.put(callbackManager.userCenterKey, callbackManager);
    }

    public static void unRegisterAllFunnyCallbackManager() {
        getInstance().callbackMap.clear();
    }

    /**
     * Removes by key alone, so whatever manager is stored under this key is dropped, even if it is
     * a different instance; a null manager or an empty key does nothing.
     */
    public static void unRegisterFunnyCallbackManager(FunnyCallbackManager callbackManager) {
        if (callbackManager == null) {
            return;
        }
        String key = callbackManager.userCenterKey;
        if (!TextUtils.isEmpty(key)) {
            getInstance().callbackMap.remove(key);
        }
    }
}
