/*
 * Builds a loading dialog on the activity that FunnyChannelManager returns, inflating
 * dailog_loading as its content. getLoadingDialog, whether called statically or through Companion,
 * returns a new dialog on every call.
 */
package com.zaldetra.funnysdk.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.utils.UIUtilsKt;

public final class FunnyLoadingDialog extends FunnyBaseDialog {
    public static final FunnyLoadingDialog getLoadingDialog() {
        return Companion.getLoadingDialog();
    }


    public FunnyLoadingDialog() {
        super(FunnyChannelManager.getActivity(), R.style.FunnySdk_AuthenticationActivity);

        View view = LayoutInflater.from(FunnyChannelManager.getActivity()).inflate(R.layout.dailog_loading, null, false);

        UIUtilsKt.setGlobalDlgWindowFeature(getWindow());
        // Not cancellable, so back presses and outside touches leave it up; callers must dismiss
        // it themselves.
        setCancelable(false);
        setContentView(view);
    }

    public static final class Companion {
        public final FunnyLoadingDialog getLoadingDialog() {
            return new FunnyLoadingDialog();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();


}
