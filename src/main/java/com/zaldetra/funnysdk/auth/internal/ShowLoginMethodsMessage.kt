/*
 * Shows the given message as a short toast over the controller's activity.
 */
package com.zaldetra.funnysdk.auth.internal

import android.widget.Toast

internal fun showLoginMethodsMessage(controller: FunnyAuthenticationController, showMsg: String) {
    Toast.makeText(controller.outActivity, showMsg, Toast.LENGTH_SHORT).show()
}
