// Stand-in for the QQ login SDK: starts the QQ app's auth screen for a result and reads its answer.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class QQSdk extends AppLogin {
    public static final String PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_CODE = 11101;
    private final String appId;
    private final String value;

    public QQSdk(Context context, String appId, String value) {
        super(REQUEST_CODE, "access_token");
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("QQ app id is empty");
        }
        this.appId = appId;
        this.value = value;
    }

    public static boolean isAppInstalled(Context context) {
        return installed(context, PACKAGE);
    }

    public void login(Activity host, ChannelLoginListener listener) {
        // Without the QQ app this stub only reports an error, while the QQ SDK can fall back to a
        // web login page.
        if (!isAppInstalled(host)) {
            listener.onError("QQ is not installed");
            return;
        }
        start(host, new Intent().setPackage(PACKAGE).putExtra("app_id", appId).putExtra("value", value), listener);
    }
}
