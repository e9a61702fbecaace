package fanta;

import android.app.Activity;

import com.telderex.fbsdk.FbSdkListener;

import standin.ChannelLoginListener;

/**
 * Passes a channel SDK's login answer to an FbSdkListener (none: the answer is dropped). An error
 * given while the login is being started also finishes the host activity.
 */
final class LoginRelay implements ChannelLoginListener {
    private final FbSdkListener listener;
    Activity starting;

    LoginRelay(FbSdkListener listener, Activity starting) {
        this.listener = listener;
        this.starting = starting;
    }

    @Override
    public void onComplete(String credential) {
        if (listener != null) {
            listener.onLoginSuccess(credential);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    @Override
    public void onError(String message) {
        if (starting != null) {
            starting.finish();
        }
        if (listener != null) {
            listener.onLoginFailure(message);
        }
    }

    /** Answers "NotRegistered" and finishes the host, if any. */
    static void notRegistered(FbSdkListener listener, Activity host) {
        new LoginRelay(listener, host).onError("NotRegistered");
    }
}
