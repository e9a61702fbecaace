/*
 * Data holder carrying one Boolean, friendFlag, with generated equality.
 */
package com.zaldetra.funnysdk.unitywrapper.model

data class BotFriendshipStatus (val friendFlag: Boolean)
