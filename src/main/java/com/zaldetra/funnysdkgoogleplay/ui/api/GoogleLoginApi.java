/*
 * Runs Google sign-in and hands its outcome to the SDK's web dialogs. init reads the Google Play
 * app ID from manifest meta-data, builds a sign-in client asking for an ID token, a server auth
 * code and the email, and registers a revoke hook with the people module. start launches the
 * client's sign-in screen under the sign-in request code. The result comes back through
 * onAuthResult, which turns the account or the failure into JSON for the user-center dialog when
 * binding or the web login dialog otherwise, and returns whether sign-in succeeded.
 */
package com.zaldetra.funnysdkgoogleplay.ui.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog;
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi;
import com.zaldetra.funnysdk.user.people.callback.IPeopleOperation;
import com.zaldetra.funnysdk.utils.FunnyLogKt;
import com.zaldetra.funnysdk.utils.ParcelUtils;
import com.zaldetra.funnysdkgoogleplay.R;
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class GoogleLoginApi implements Api {

    private static final String GOOGLE_PLAY_APP_ID_KEY = "com.zaldetra.funnysdk.GooglePlayAppId";
    public static final Companion Companion = new Companion();

    /**
     * Null until init runs. start and the revoke hook both read it, so init must come first.
     */
    @SuppressLint("StaticFieldLeak")
    private GoogleSignInClient googleSignInClient = null;

    public final GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    @Override
    public void init(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Context context = activity.getApplicationContext();
        String googlePlayAppId = ParcelUtils.getMetaData(context, GOOGLE_PLAY_APP_ID_KEY);
        // An empty meta-data value fails at once with a RuntimeException whose text comes from a
        // string resource.
        if (googlePlayAppId.length() == 0) {
            String error =
                    context.getApplicationContext().getString(R.string.funny_manifest_not_configuration) + googlePlayAppId;
            throw new RuntimeException(error);
        } else {
            // The same app ID serves as the server client ID for both the server auth code and the
            // ID token.
            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestServerAuthCode(googlePlayAppId)
                            .requestIdToken(googlePlayAppId)
                            .requestEmail()
                            .build();
            googleSignInClient = GoogleSignIn.getClient(context, gso);
            // Replaces the people module's operation hook. revokeAccess reads the client when it
            // is called, so a later setGoogleSignInClient takes effect.
            FunnyPeopleApi.INSTANCE.setIPeopleOperation(new IPeopleOperation() {
                @Override
                public void revokeAccess() {
                    try {
                        GoogleSignInClient client = GoogleLoginApi.this.getGoogleSignInClient();
                        Task<Void> task = client == null ? null : client.revokeAccess();
                        // Task.getResult throws if the task has not finished yet. That exception
                        // and any other is caught here and logged, not passed to the caller.
                        String msg = task + " " + (task != null ? task.getResult() : null);
                        FunnyLogKt.logInfo(msg);
                    } catch (Exception e) {
                        FunnyLogKt.logError(e.toString());
                    }
                }
            });
        }
    }

    @Override
    public boolean onAuthResult(@NotNull Activity activity, int requestCode, int resultCode,
                                @NotNull Intent data) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(data, "data");
        return googlePlayLoginResult(activity, GoogleSignIn.getSignedInAccountFromIntent(data),
                data);
    }

    /**
     * isBindAccount, copied into the intent by the callback activity, picks the target: the
     * user-center dialog when true, the web login dialog otherwise. Both branches build the same
     * JSON.
     */
    private boolean googlePlayLoginResult(Activity activity,
                                          Task<GoogleSignInAccount> completedTask,
                                          Intent data) {
        Gson gson = new Gson();
        boolean isBindAccount = data.getBooleanExtra("isBindAccount", false);

        try {
            // Throws ApiException when sign-in failed or was cancelled. That is the only exception
            // caught here, so any other leaves the method.
            GoogleSignInAccount currentUser = completedTask.getResult(ApiException.class);
            String idToken = currentUser.getIdToken();
            String account = currentUser.getDisplayName();
            String userInfo = gson.toJson(currentUser);
            JSONObject channelLoginJson =
                    FunnyChannelManager.getInstance().joinChannelLoginSuccessJson("google", "success", idToken, account, userInfo);
            if (isBindAccount) {
                // A null display name throws here, and the ApiException handler does not catch it,
                // so the method does not return false in that case.
                Intrinsics.checkNotNull(account);
                FunnyUserCenterDialog.callWebJs4ThirdPartAuthSuccess(account, channelLoginJson);
            } else {
                Intrinsics.checkNotNull(account);
                FunnyWebLoginDialog.callWebJs4ThirdPartAuthSuccess(account, channelLoginJson);
            }

            return true;
        } catch (ApiException e) {
            // 12501: the user cancelled the sign-in
            if (e.getStatusCode() == 12501) {
                // Cancellation and other errors report different first arguments, 2 and 3. The
                // failure JSON carries either the cancel status or the exception message.
                TrackDataManager.INSTANCE.reportChannelLoginErrorData(2, 204);
                if (isBindAccount) {
                    JSONObject cancelJson = FunnyChannelManager.getInstance().joinChannelLoginCancelJson("google");
                    FunnyUserCenterDialog.callWebJs4ThirdPartAuthFailed(cancelJson);
                } else {
                    JSONObject cancelJson = FunnyChannelManager.getInstance().joinChannelLoginCancelJson("google");
                    FunnyWebLoginDialog.callWebJs4ThirdPartAuthFailed(cancelJson);
                }
            } else {
                TrackDataManager.INSTANCE.reportChannelLoginErrorData(3, 204);
                if (isBindAccount) {
                    JSONObject errorJson = FunnyChannelManager.getInstance().joinChannelLoginErrorJson("google", e.getMessage());
                    FunnyUserCenterDialog.callWebJs4ThirdPartAuthFailed(errorJson);
                } else {
                    JSONObject errorJson = FunnyChannelManager.getInstance().joinChannelLoginErrorJson("google", e.getMessage());
                    FunnyWebLoginDialog.callWebJs4ThirdPartAuthFailed(errorJson);
                }
            }

            // False tells the callback activity to finish instead of chaining the people step.
            return false;
        }
    }

    @Override
    public void start(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The result returns to the given activity under the code that the callback activity's
        // sign-in branch matches.
        activity.startActivityForResult(googleSignInClient != null ? googleSignInClient.getSignInIntent() : null,
                GooglePlayCallbackActivity.ACTIVITY_REQUEST_CODE_GOOGLE_SIGN_IN_AUTH, null);
    }

    /**
     * Replaces the client used by start and by the revoke hook.
     */
    public final void setGoogleSignInClient(GoogleSignInClient googleSignInClient) {
        this.googleSignInClient = googleSignInClient;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
