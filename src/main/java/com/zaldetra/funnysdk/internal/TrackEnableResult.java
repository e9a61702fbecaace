/*
 * Mutable holder for a single enable flag, exposed as a public field and printed by toString.
 */
package com.zaldetra.funnysdk.internal;

public class TrackEnableResult {

    public boolean mEnable;

    public TrackEnableResult(boolean enable) {
        this.mEnable = enable;
    }

    @Override
    public String toString() {
        return "TrackEnableResult{" +
                "mEnable=" + mEnable +
                '}';
    }
}
