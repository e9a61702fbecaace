// Stand-in for the Weibo login SDK: starts the Weibo app's auth screen for a result and reads its answer.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboSdk extends AppLogin {
    public static final String PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE = 32973;
    private final String appKey;
    private final String redirectUrl;

    public WeiboSdk(Context context, String appKey, String redirectUrl) {
        super(REQUEST_CODE, "access_token");
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static boolean isAppInstalled(Context context) {
        return installed(context, PACKAGE);
    }

    public void login(Activity host, ChannelLoginListener listener) {
        // Without the Weibo app this stub only reports an error, while the Weibo SDK can fall back
        // to web authorization.
        if (!isAppInstalled(host)) {
            listener.onError("Weibo is not installed");
            return;
        }
        start(host, new Intent().setPackage(PACKAGE).putExtra("app_key", appKey)
                .putExtra("redirect_url", redirectUrl), listener);
    }
}
