// Stand-in for the channel login SDKs (QQ, Weibo, carrier): starts the app's auth screen for a result and reads it.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

abstract class AppLogin {
    private final int requestCode;
    private final String credentialExtra;
    private ChannelLoginListener pending;

    AppLogin(int requestCode, String credentialExtra) {
        this.requestCode = requestCode;
        this.credentialExtra = credentialExtra;
    }

    static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void start(Activity host, Intent intent, ChannelLoginListener listener) {
        pending = listener;
        host.startActivityForResult(intent.putExtra("caller_package", host.getPackageName()), requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelLoginListener listener = pending;
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(credentialExtra)) {
            listener.onComplete(data.getStringExtra(credentialExtra));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("error")) {
            listener.onError(data.getStringExtra("error"));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
