// Stand-in for the Douyin login SDK: starts the Douyin app by Intent and reads its answer from the callback Intent.
package standin;

import android.content.Context;
import android.content.Intent;

public class DouyinSdk {
    public static final String PACKAGE = "com.ss.android.ugc.aweme";
    private final Context context;
    private final String clientKey;

    public DouyinSdk(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public static boolean isAppInstalled(Context context) {
        return AppLogin.installed(context, PACKAGE);
    }

    /**
     * Only installation is checked here; the Douyin SDK also checks that the installed app's
     * version supports authorization.
     */
    public boolean isAppSupportAuthorization() {
        return isAppInstalled(context);
    }

    public boolean authorize(String scope, String state) {
        if (!isAppInstalled(context)) {
            return false;
        }
        String caller = context.getPackageName();
        context.startActivity(new Intent(Intent.ACTION_MAIN).setPackage(PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("client_key", clientKey).putExtra("scope", scope).putExtra("state", state)
                .putExtra("caller_package", caller)
                .putExtra("callback", caller + ".douyinapi.DouYinEntryActivity"));
        return true;
    }

    public boolean handleIntent(Intent intent, ChannelLoginListener listener) {
        if (intent == null || !intent.hasExtra("error_code")) {
            return false;
        }
        int code = intent.getIntExtra("error_code", -1);
        if (code == 0) {
            listener.onComplete(intent.getStringExtra("auth_code"));
        } else if (code == -2) {
            listener.onCancel();
        } else {
            listener.onError(intent.getStringExtra("error_msg"));
        }
        return true;
    }
}
