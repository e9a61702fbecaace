/*
 * Dialog click listener that only writes a debug log when an error prompt is closed and takes no
 * other action.
 */
package com.zaldetra.funnysdk.auth.internal

import android.content.DialogInterface

import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug

object CloseErrorDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        logDebug("关闭提示页")
    }
}
