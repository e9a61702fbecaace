/*
 * Starts third-party login and account-binding flows and builds the JSON results they report.
 * activeChannel must run first: it stores the host activity and app id in static fields, registers
 * lifecycle callbacks, and initialises the bootstrap and account managers. authorize then chooses
 * a request code and callback activity class for the channel and launches that class by name
 * inside the host package, expecting a result. The instance methods turn a channel outcome into
 * success, cancel or failure JSON. The pass id, remaining-time flag, activity and app id are
 * process-wide static state shared by every caller.
 */
package com.zaldetra.funnysdk.auth.modules;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.zaldetra.funnysdk.FunnyChannel;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.bootstrap.FunnyBootstrap;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController;
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener;
import com.zaldetra.funnysdk.utils.FunnyActivityLifecycleCallback;
import com.zaldetra.funnysdk.utils.FunnyLogKt;

import org.json.JSONException;
import org.json.JSONObject;

public class FunnyChannelManager {
    private static FunnyChannelManager funnyChannelManager;

    /**
     * Callback activities are named as strings rather than referenced as classes. If a class is
     * not present in the app, launching it fails, and startActivityByComponent shows a
     * not-supported toast instead.
     */
    private static final String WE_CHAT_CLASS_NAME = "com.zaldetra.funnysdkwechat.ui.WeChatCallbackActivity";
    private static final String QQ_CLASS_NAME = "com.zaldetra.funny_sdk_qq.ui.QQCallbackActivity";
    public static final String GOOGLE_PLAY_CLASS_NAME = "com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity";
    private static final String FACEBOOK_CLASS_NAME = "com.zaldetra.funnysdkfacebook.ui.FacebookCallbackActivity";
    private static final String TWITTER_CLASS_NAME = "com.zaldetra.funnysdktwitter.ui.TwitterCallbackActivity";

    /**
     * Static values read and written through the accessors below. They start as empty or false
     * until set, and they are shared by every instance.
     */
    private static String id = "";
    private static boolean IsTimeEnd;
    /**
     * Host activity set by activeChannel or updateOutActivity. authorize reads its package name,
     * so one of those two must run before any login.
     */
    private static Activity outActivity;
    private static String appId = "";

    public static void updateOutActivity(Activity activity){
        outActivity=activity;
    }

    /**
     * Lazily creates one shared instance on the first call. The static methods do not need it;
     * only the JSON builders below are instance methods.
     */
    public static FunnyChannelManager getInstance(){
        if(funnyChannelManager==null){
            funnyChannelManager=new FunnyChannelManager();
        }
        return funnyChannelManager;
    }

    /**
     * Runs in this order: lifecycle callbacks are registered, the activity and app id are stored,
     * then bootstrap and account manager initialisation follow, both using this activity or its
     * application.
     */
    public static void activeChannel(Activity activity,String mAppId) {
        FunnyLogKt.logInfo(" FunnySDK Version: v0.38.2");
        if (activity == null) {
            FunnyLogKt.logError("Activity is null. Please set activity");
        }
        registerApplicationLifecycle(activity.getApplication());
        FunnyChannelManager.outActivity = activity;
        FunnyChannelManager.appId = mAppId;
        FunnyBootstrap.registerComponent(activity,true);
        FunnyAccountManager.getInstance().init(activity.getApplication());
    }

    public static String getPassId(){
        return id;
    }
    public static void setPassId(String mId){
        id = mId;
    }

    public static boolean getRemainTimeEnd(){
        return IsTimeEnd;
    }

    public static void setRemainTimeEnd(boolean remainTimeEnd){
        IsTimeEnd = remainTimeEnd;
    }

    /**
     * 注册 activity lifecycle 回调
     */
    public static void registerApplicationLifecycle(Application application) {
        // A new callback object is registered on each call, so calling activeChannel twice
        // registers two callbacks.
        application.registerActivityLifecycleCallbacks(new FunnyActivityLifecycleCallback("Activity.lifecycle"));
    }


    /**
     * Stores the listener for the user-centre flow, then maps the channel to a request code and a
     * callback class. A non-null listener marks the launch as account binding only for Google
     * Play, Facebook and Twitter; WeChat and QQ always send false. For example, GOOGLEPLAY with a
     * listener launches the Google Play class with REQUEST_CODE_GOOGLEPLAY and isBindAccount true.
     * Channels not handled by the switch return without launching anything.
     */
    public static void authorize(FunnyChannel channel, Activity activity, OnFunnyUserCenterListener onFunnyUserCenterListener) {
        FunnyUserCenterController.onFunnyUserCenterListener = onFunnyUserCenterListener;
        // The package comes from the stored activity, not from the activity argument. If neither
        // activeChannel nor updateOutActivity has run, getActivity returns null here.
        String funnyPackageName = getActivity().getPackageName();
        int requestCode = 0;
        boolean isBindAccount = false;
        String activityClassName = null;
        switch (channel) {
            case WECHAT:
                requestCode = FunnyApi.REQUEST_CODE_WECHAT;
                activityClassName = WE_CHAT_CLASS_NAME;
                break;
            case QQ:
                requestCode = FunnyApi.REQUEST_CODE_QQ;
                activityClassName = QQ_CLASS_NAME;
                break;
            case GOOGLEPLAY:
                requestCode = FunnyApi.REQUEST_CODE_GOOGLEPLAY;
                isBindAccount = onFunnyUserCenterListener != null;
                activityClassName = GOOGLE_PLAY_CLASS_NAME;
                break;
            case FACEBOOK:
                requestCode = FunnyApi.REQUEST_CODE_FACEBOOK;
                isBindAccount = onFunnyUserCenterListener != null;
                activityClassName = FACEBOOK_CLASS_NAME;
                break;
            case TWITTER:
                requestCode = FunnyApi.REQUEST_CODE_TWITTER;
                isBindAccount = onFunnyUserCenterListener != null;
                activityClassName = TWITTER_CLASS_NAME;
                break;
            default:
                return;
        }
        startActivityByComponent(activity, funnyPackageName, activityClassName, requestCode, isBindAccount);
    }

    /**
     * The component is resolved from a package name and a class name. If the class is absent or
     * the launch fails for any other reason, the Throwable is caught, a channel-specific toast is
     * shown and the class name is logged. On success, the result comes back to the activity's
     * onActivityResult with requestCode.
     */
    private static void startActivityByComponent(Activity activity, String funnyPackageName, String activityClassName, int requestCode, boolean isBindAccount) {
        try {
            Intent intent = new Intent();
            intent.putExtra("isBindAccount", isBindAccount);
            intent.setComponent(new ComponentName(funnyPackageName, activityClassName));
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            switch (requestCode) {
                case FunnyApi.REQUEST_CODE_WECHAT:

                    Toast.makeText(activity, R.string.funny_not_support_we_chat, Toast.LENGTH_SHORT).show();
                    break;
                case FunnyApi.REQUEST_CODE_QQ:

                    Toast.makeText(activity, R.string.funny_not_support_qq, Toast.LENGTH_SHORT).show();
                    break;
                case FunnyApi.REQUEST_CODE_GOOGLEPLAY:

                    Toast.makeText(activity, R.string.funny_not_support_google_play, Toast.LENGTH_SHORT).show();
                    break;
                case FunnyApi.REQUEST_CODE_FACEBOOK:

                    Toast.makeText(activity, R.string.funny_not_support_facebook, Toast.LENGTH_SHORT).show();
                    break;
                case FunnyApi.REQUEST_CODE_TWITTER:

                    Toast.makeText(activity, R.string.funny_not_support_twitter, Toast.LENGTH_SHORT).show();
                    break;
            }
            FunnyLogKt.logError("未引入" + activityClassName);

        }
    }

    public static Activity getActivity() {
        return outActivity;
    }

    public static String getFunnyAppId(){
        return appId;
    }

    /**
     * Builds an object of the form {type, result, info[, rawData]}. The token goes into info under
     * a key chosen by type; for example, "facebook" with token "t1" gives info
     * {"input_token":"t1"}. An unrecognised type leaves the token out. isEmpty is called on
     * nickName and rawData, so neither may be null; an empty value is simply omitted.
     */
    public JSONObject joinChannelLoginSuccessJson(String type, String result, String token, String nickName, String rawData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("result", result);
            JSONObject info = new JSONObject();
            switch (type) {
                case "google":
                    info.put("id_token", token);
                    break;

                case "facebook":
                    info.put("input_token", token);
                    break;

                case "twitter":
                    info.put("user_id", token);
                    break;


                case "qq":
                    info.put("access_token", token);
                    break;

                case "wechat":
                    info.put("code", token);
                    break;

                case "guest":
                    info.put("guest_id", token);
                    break;

            }
            if (!nickName.isEmpty()) {
                info.put("nickName", nickName);
            }
            jsonObject.put("info",info);
            if(!rawData.isEmpty()){
                // rawData must be a JSON object string. If parsing fails, the exception is only
                // logged, and the returned object keeps type, result and info but has no rawData.
                jsonObject.put("rawData",  new JSONObject(rawData));
            }
        } catch (JSONException e) {
            FunnyLogKt.logDebug(e.toString());
        }
        FunnyLogKt.logDebug("result="+ jsonObject);
        return jsonObject;
    }

    /**
     * A cancel result carries only the type and result "cancel".
     */
    public JSONObject joinChannelLoginCancelJson(String type){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("result", "cancel");
        } catch (JSONException e) {
            FunnyLogKt.logDebug(e.toString());
        }
        return jsonObject;
    }

    /**
     * A failure result adds the error text next to the type and result "failure". Any
     * JSONException is logged and the partly built object is returned.
     */
    public JSONObject joinChannelLoginErrorJson(String type,String error){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("result", "failure");
            jsonObject.put("error", error);
        } catch (JSONException e) {
            FunnyLogKt.logDebug(e.toString());
        }
        return jsonObject;
    }

}
