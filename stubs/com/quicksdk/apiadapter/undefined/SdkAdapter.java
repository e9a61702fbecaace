// Stand-in for QuickSDK's test-channel SDK adapter (outside host): sets QuickSDK's exit-dialog flag.
package com.quicksdk.apiadapter.undefined;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.undefined.widget.TestLog;

public class SdkAdapter {
    public static void setChannelHasExitDialog(boolean has) {
        QuickSDK.getInstance().setShowExitDialog(has);
        TestLog.Holder.INSTANCE.record("setChannelHasExitDialog " + has);
    }
}
