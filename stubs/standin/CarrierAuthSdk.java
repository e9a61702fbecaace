// Stand-in for the carrier one-click login SDK: starts the carrier's login screen for a result and reads its answer.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CarrierAuthSdk extends AppLogin {
    public static final String ACTION = "standin.CARRIER_LOGIN";
    public static final int REQUEST_CODE = 7001;
    private final Context context;
    private final String secretKey;

    public CarrierAuthSdk(Context context, String secretKey) {
        super(REQUEST_CODE, "token");
        this.context = context;
        this.secretKey = secretKey;
    }

    public boolean checkEnvAvailable() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public void getLoginToken(Activity host, ChannelLoginListener listener) {
        if (!checkEnvAvailable()) {
            listener.onError("carrier environment not available");
            return;
        }
        start(host, new Intent(ACTION).putExtra("secret_key", secretKey), listener);
    }
}
