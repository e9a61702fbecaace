/*
 * Connects a host app to a backend for account and order requests, to several third-party login
 * channels, to sharing, and to Alipay and WeChat payment. Network calls go through a Retrofit
 * ApiService whose OkHttp interceptor adds the access key, and adds the token once login or
 * setToken has set it. Results are reported to the listener field, which logs each event and
 * forwards it to the host listener supplied by setListener. Paying runs in order: pay shows a
 * method dialog, and the chosen method creates an order on the server. The returned order info
 * then goes either to Alipay, on a worker thread with the result posted back through mHandler, or
 * to WeChat, whose results arrive through the callbacks configured in registerChannel.
 */
package com.telderex.fbsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.telderex.fbsdk.reception.OrderInfoReception;
import com.telderex.fbsdk.reception.TokenReception;
import com.telderex.fbsdk.ui.FBBlankActivity;
import com.telderex.fbsdk.ui.PaymentMethodDialog;
import com.telderex.watergun.wxapi.WXEntryActivity;
import com.telderex.watergun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import fanta.DouyinAuth;
import fanta.MobileAuth;
import fanta.QQAuth;
import fanta.SdkLog;
import fanta.ShareContent;
import fanta.ShareManager;
import fanta.WechatAuth;
import fanta.WeiboAuth;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    private static final int PERMISSIONS_REQUEST_CODE = 1002; // request code for runtime permissions
    /**
     * Sent as the Authorization header on each request while non-null. It is set by a successful
     * password login or by setToken, and cleared by logout.
     */
    private String token;
    /**
     * Host callback; while it is null, events reaching listener are dropped without logging.
     */
    private FbSdkListener userListener;
    /**
     * Bound to the looper of the thread that constructs Api, and the no-argument Handler
     * constructor throws if that thread has none. Alipay results reach it from the worker thread.
     */
    private Handler mHandler = new MessageHandler();
    private final String accessKeyId;
    private final Activity activity;
    private final PayTask alipay;
    private ApiService service;

    /**
     * Internal sink handed to the auth channels, ShareManager and the server callbacks. Each
     * method logs the event name and forwards it only when a host listener is set.
     */
    public FbSdkListener listener = new FbSdkListener() {
        @Override
        public void onLoginSuccess(String code) {
            if (userListener != null) {
                info("onLoginSuccess");
                userListener.onLoginSuccess(code);
            }
        }

        @Override
        public void onLoginFailure(String error) {
            if (userListener != null) {
                info("onLoginFailure");
                userListener.onLoginFailure(error);
            }
        }

        @Override
        public void onLoginCancel() {
            if (userListener != null) {
                info("onLoginCancel");
                userListener.onLoginCancel();
            }
        }

        @Override
        public void onLogoutSuccess() {
            if (userListener != null) {
                info("onLogoutSuccess");
                userListener.onLogoutSuccess();
            }
        }

        @Override
        public void onShareSucceed(String path) {
            if (userListener != null) {
                info("onShareSucceed");
                userListener.onShareSucceed(path);
            }
        }

        @Override
        public void onShareFailure(String error) {
            if (userListener != null) {
                info("onShareFailure");
                userListener.onShareFailure(error);
            }
        }

        @Override
        public void onPaySuccess() {
            if (userListener != null) {
                info("onPaySuccess");
                userListener.onPaySuccess();
            }
        }

        @Override
        public void onPayCancel() {
            if (userListener != null) {
                info("onPayCancel");
                userListener.onPayCancel();
            }
        }

        @Override
        public void onPayFailure(String error) {
            if (userListener != null) {
                info("onPayFailure");
                userListener.onPayFailure(error);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; alipayPay posts that code together with the payV2 result
            // map.
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 is success and 6001 is cancellation. Status 8000 becomes a fixed
                    // "processing" message and any other status uses the result's memo, both
                    // reported as failure; for example, status "4000" with memo "x" calls
                    // onPayFailure("x").
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        onPayCancel();
                    } else {
                        String error;
                        if (TextUtils.equals(resultStatus, "8000")) {
                            error = "正在处理中";
                        } else {
                            error = payResult.getMemo();
                        }
                        onPayFailure(error);
                    }
                    break;
            }
        }
    }

    private class WechatEntryCallback implements WXEntryActivity.WXEntryCallback {
        @Override
        public void onAuthResult(int errCode, String message, String code) {
            // errCode 0 passes the auth code to onLoginSuccess, and -2 is reported as the failure
            // text UserCancel. Any other code fails with the given message.
            switch (errCode) {
                case 0:
                    onLoginSuccess(code);
                    break;
                case -2:
                    onLoginFailure("UserCancel");
                    break;
                default:
                    onLoginFailure(message);
                    break;
            }
        }
    }

    private class WechatPayCallback implements WXPayEntryActivity.WXPayCallback {
        @Override
        public void onPayResult(int errCode, String errMessage) {
            // Same mapping as the login callback: 0 is success, -2 is cancel, and anything else is
            // a failure carrying errMessage.
            switch (errCode) {
                case 0:
                    onPaySuccess();
                    break;
                case -2:
                    onPayCancel();
                    break;
                default:
                    onPayFailure(errMessage);
                    break;
            }
        }
    }

    private void alipayPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
        // posted to mHandler instead of being handled here, so the listener callbacks run on the
        // handler's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Logs the message and shows a short toast. It is called from Retrofit callbacks, which
     * Retrofit on Android delivers on the main thread, and from the handler.
     */
    private void error(String error) {
        SdkLog.error(error);
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
    }

    private void error(String error, Throwable throwable) {
        SdkLog.error(error, throwable);
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
    }

    private void info(String info) {
        SdkLog.info(info);
    }

    /**
     * Each private on* helper adds logging or a toast and then goes through listener, so the host
     * hears the event once.
     */
    private void onLoginFailure(String error) {
        error(error);
        listener.onLoginFailure(error);
    }

    private void onLoginSuccess(String code) {
        info("登陆成功");
        listener.onLoginSuccess(code);
    }

    private void onPayCancel() {
        info("中途取消");
        listener.onPayCancel();
    }

    private void onPayFailure(String error) {
        error(error);
        listener.onPayFailure(error);
    }

    private void onPaySuccess() {
        info("支付成功");
        listener.onPaySuccess();
    }

    private void pay(final String productId, final String productName, final int totalAmount, final int payMethod) {
        // The server must answer with HTTP success and a non-null body whose code is 0. Every
        // other case is toasted, reported as a pay failure, and ends here.
        service.createOrder(productId, productName, totalAmount, payMethod).enqueue(new Callback<OrderInfoReception>() {
            @Override
            public void onResponse(Call<OrderInfoReception> call, Response<OrderInfoReception> response) {
                String error;
                if (!response.isSuccessful()) {
                    error = String.format(Locale.getDefault(), "network error, %d %s", response.code(), response.message());
                    error(error);
                    listener.onPayFailure(error);
                    return;
                }
                OrderInfoReception reception = response.body();
                if (reception == null) {
                    error = "response body is null";
                    error(error);
                    listener.onPayFailure(error);
                    return;
                }
                if (reception.getCode() != 0) {
                    error = String.format(Locale.getDefault(), "order error, %d %s", reception.getCode(), reception.getMessage());
                    error(error);
                    listener.onPayFailure(error);
                    return;
                }
                String orderInfo = reception.getOrderInfo();
                SdkLog.info("orderInfo: " + orderInfo);
                // payMethod 1 routes to Alipay and 2 to WeChat; any other value ends without a
                // callback.
                switch (payMethod) {
                    case 1:
                        alipayPay(orderInfo);
                        break;
                    case 2:
                        wechatPay(orderInfo);
                        break;
                }
            }

            @Override
            public void onFailure(Call<OrderInfoReception> call, Throwable t) {
                String error = "pay failure cause by network error";
                error(error);
                listener.onPayFailure(error);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(Activity activity) {
        boolean is_must_ok = true; //app需要的权限是否同意
        //检查权限
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            is_must_ok = false;
        }

        // Both permissions are requested together if either is missing. The answer goes to the
        // activity's onRequestPermissionsResult with request code 1002.
        if (!is_must_ok) {
            activity.requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSIONS_REQUEST_CODE);  //PERMISSIONS_REQUEST_CODE 是 requestCode
        } else { //app所需权限皆已通过
            SdkLog.info("支付宝 SDK 所需的权限已经正常获取");
        }
    }

    private void wechatPay(String orderInfo) {
        try {
            // orderInfo must be JSON with appid, partnerid, prepayid, noncestr, timestamp, package
            // and sign. A missing key or bad JSON is logged, toasted and reported as a pay failure.
            JSONObject jsonObject = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp"); //支付时间戳
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("sign"); //签名
            //请求的额外数据
            req.extData = "";
            String error;
            // checkArgs can reject the request before sending, and a false return from
            // sendPayRequest is reported as WeChat not being installed correctly. After a
            // successful send, the outcome arrives later through WechatPayCallback.
            if (!req.checkArgs()) {
                error = "check args fail";
            } else if (!WechatAuth.getInstance().sendPayRequest(req)) {
                error = "请确认微信安装正确";
            } else {
                info("wechat pay send request success");
                return;
            }
            onPayFailure(error);
        } catch (JSONException e) {
            error("JSON 解析异常", e);
            listener.onPayFailure("JSON 解析异常");
        }
    }

    public void authDouyin(Activity activity, FbSdkListener callback) {
        // Douyin and mobile authorization report straight to the given callback, with no
        // intermediate activity.
        DouyinAuth.getInstance().authorize(callback);
    }

    public void authMobile(Activity activity, FbSdkListener callback) {
        MobileAuth.getInstance().authorize(callback);
    }

    public void authQQ(Activity activity, FbSdkListener callback) {
        // The blank activity is launched from the activity given to the constructor. onReady
        // starts QQ authorization on it, and onResult passes its activity result back to QQAuth so
        // that authorization can complete.
        FBBlankActivity.launch(this.activity, new FBBlankActivity.ActivityCallback() {
            @Override
            public void onReady(Activity activity) {
                QQAuth.getInstance().authorize(activity, callback);
            }

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                QQAuth.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void authWeibo(Activity activity, FbSdkListener callback) {
        // Same blank-activity pattern as authQQ, used for Weibo.
        FBBlankActivity.launch(this.activity, new FBBlankActivity.ActivityCallback() {
            @Override
            public void onReady(Activity activity) {
                WeiboAuth.getInstance().authorize(activity, callback);
            }

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                WeiboAuth.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public Api(Activity activity, String accessKeyId) {
        this.accessKeyId = accessKeyId;
        this.activity = activity;

        // 拦截器
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Runs for every request: it copies the request, sets AccessKeyId, and adds Authorization
        // only while token is non-null. The field is read at send time, so a later login applies
        // to subsequent calls.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request origin = chain.request();
                Request.Builder builder = origin.newBuilder();
                builder.header("AccessKeyId", Api.this.accessKeyId);
                builder.method(origin.method(), origin.body());
                if (token != null)
                    builder.header("Authorization", token);
                return chain.proceed(builder.build());
            }
        });
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL comes from the fbsdk.baseUrl system property when set, otherwise from the
        // built-in default. Retrofit requires it to end with a slash.
        retrofitBuilder.baseUrl(System.getProperty("fbsdk.baseUrl", "https://api.gamesdk.example/v1/"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(okHttpClient);
        Retrofit retrofit = retrofitBuilder.build();

        this.service = retrofit.create(ApiService.class);

        // Runtime permission requests exist only from Android 6.0 (M), which requestPermission
        // assumes through its TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(activity); // Acquire permissions at runtime
        }

        // One PayTask is created here and reused for each Alipay payment.
        alipay = new PayTask(activity);
    }

    /**
     * Type codes: 1 WeChat, 2 QQ, 3 Weibo, 4 Douyin. Codes 5 and 9 always count as installed, and
     * unknown codes count as not installed.
     */
    public boolean isInstalled(int type) {
        switch (type) {
            case 1:
                return WechatAuth.getInstance().isInstalled();
            case 2:
                return QQAuth.getInstance().isInstalled(activity);
            case 3:
                return WeiboAuth.getInstance().isInstalled(activity);
            case 4:
                return DouyinAuth.getInstance().isInstalled(activity);
            case 5:
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only Douyin (4) and mobile (9) are queried; every other type returns false.
     */
    public boolean isSupportAuth(int type) {
        switch (type) {
            case 4:
                return DouyinAuth.getInstance().isSupportAuth();
            case 9:
                return MobileAuth.getInstance().isSupportAuth();
        }
        return false;
    }

    /**
     * Uses the same type codes as isInstalled and reports results to listener. Unknown codes,
     * including 5, do nothing.
     */
    public void login(int type) {
        switch (type) {
            case 1:
                WechatAuth.getInstance().authorize(listener);
                break;
            case 2:
                authQQ(activity, listener);
                break;
            case 3:
                authWeibo(activity, listener);
                break;
            case 4:
                authDouyin(activity, listener);
                break;
            case 9:
                authMobile(activity, listener);
                break;
        }
    }

    public void login(String identifier, String password) {
        // Each later check overwrites the error set before it. For a failed HTTP status Retrofit's
        // body is null, so the message becomes "response body is null". HTTP success with body
        // code 3 gives "login error, 3 ...". Only when no check fails is the token stored, and it
        // then goes on every request.
        service.login(identifier, password).enqueue(new Callback<TokenReception>() {
            @Override
            public void onResponse(Call<TokenReception> call, Response<TokenReception> response) {
                String error = null;
                if (!response.isSuccessful()) {
                    error = String.format(Locale.getDefault(), "network error, %d %s", response.code(), response.message());
                } else if (response.code() != 200) {
                    error = response.toString();
                }
                TokenReception reception = response.body();
                if (reception == null) {
                    error = "response body is null";
                } else if (reception.getCode() != 0) {
                    error = String.format(Locale.getDefault(), "login error, %d %s", reception.getCode(), reception.getMessage());
                }
                if (error != null) {
                    error(error);
                    listener.onLoginFailure(error);
                } else {
                    token = reception.getToken();
                    SdkLog.info("login token received");
                    listener.onLoginSuccess(token);
                }
            }

            @Override
            public void onFailure(Call<TokenReception> call, Throwable t) {
                String error = "login failure cause by network error";
                error(error);
                listener.onLoginFailure(error);
            }
        });
    }

    public void logout() {
        // Only the local token is cleared; no server call is made, and success is always reported.
        token = null;
        listener.onLogoutSuccess();
    }

    public void pay(String productId, String productName, int totalAmount) {
        // The dialog receives the product arguments and this listener through its Bundle. onPay
        // starts the order request with the chosen method, and onCancel reports a pay
        // cancellation.
        DialogFragment dialog = new PaymentMethodDialog();
        PaymentMethodDialog.OnResponseListener listener = new PaymentMethodDialog.OnResponseListener() {
            @Override
            public void onPay(int payMethod) {
                Api.this.pay(productId, productName, totalAmount, payMethod);
            }

            @Override
            public void onCancel() {
                onPayCancel();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
        Bundle bundle = new Bundle(3);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putInt("totalAmount", totalAmount);
        bundle.putParcelable("onResponseListener", listener);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "missiles");
    }

    /**
     * For WeChat (1), the app is registered and both entry activities are pointed at this Api's
     * callbacks, which is how WeChat login and pay results come back. A QQ registration exception
     * is ignored.
     */
    public void registerChannel(int type, String key, String value) {
        switch (type) {
            case 1:
                WechatAuth.getInstance().register(activity, key);
                WXEntryActivity.configure(new WechatEntryCallback(), key);
                WXPayEntryActivity.configure(new WechatPayCallback(), key);
                break;
            case 2:
                try {
                    QQAuth.getInstance().register(activity, key, value);
                } catch (Exception e) {
                }
                break;
            case 3:
                WeiboAuth.getInstance().register(activity, key, value);
                break;
            case 4:
                DouyinAuth.getInstance().register(activity, key);
                break;
            case 9:
                MobileAuth.getInstance().register(activity, key);
                break;
        }
    }

    public void setListener(FbSdkListener listener) {
        userListener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void shareImage(int platform, String path, String title, String description) {
        //6.0的运行时需要请求相应的权限，这部分属于Android自身SDK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //如果ContextCompat.checkSelfPermission方法的返回值
            //不是PERMISSION_ GRANTED说明没有允许该权限
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                //请求权限的方法，requestCode是请求码用于区别哪一个权限请求
                ActivityCompat.requestPermissions(activity, new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);

            }
        } else {
            // The permission is requested without waiting for the answer, so the share continues
            // at once.
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }

        // A missing file reports FileNotFound, and an exception while checking reports
        // FileException; in both cases nothing is shared.
        try {
            boolean exists = new File(path).exists();
            if (!exists) {
                listener.onShareFailure("FileNotFound");
                return;
            }
        } catch (Exception e) {
            listener.onShareFailure("FileException");
            return;
        }
        ShareContent content = ShareManager.getInstance().createImageContent(title, description, path);
        ShareManager.getInstance().share(content, activity, platform, listener);
    }

    public void shareText(int platform, String text, String title, String description) {
        // Text needs no permission or file check; the result goes to listener.
        ShareContent content = ShareManager.getInstance().createTextContent(title, description, text);
        ShareManager.getInstance().share(content, activity, platform, listener);
    }
}
