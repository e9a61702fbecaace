/*
 * Shows a non-cancellable alert with a title, a message and one positive button whose clicks go to
 * the given listener; back presses and outside touches do not close it.
 */
package com.zaldetra.funnysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zaldetra.funnysdk.R;

public class FunnyTipsAlertView {

    public static void callAlertView(Context context, String title, String msg, DialogInterface.OnClickListener clickListener){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.funny_button_sure, clickListener)
                .create();
        alertDialog.show();
    }
}
