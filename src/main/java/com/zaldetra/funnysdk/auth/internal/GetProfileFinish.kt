/*
 * Finishes the controller's authentication activity, or does nothing when none is attached.
 */
package com.zaldetra.funnysdk.auth.internal

internal fun finishAuthActivityIfPresent(controller: FunnyAuthenticationController) {
    controller.authenticationActivity?.finishAuthActivity()
}
