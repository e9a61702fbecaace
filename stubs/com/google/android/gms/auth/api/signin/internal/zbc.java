// Stand-in for Google Play services' sign-in hub loader (outside service): delivers null once started.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

public class zbc extends Loader<Void> {
    public zbc(SignInHubActivity activity, Set<GoogleApiClient> clients) {
        // The project builds no API client, so there is nothing to wait for before delivering.
        super(activity);
    }

    @Override
    protected void onStartLoading() {
        deliverResult(null);
    }
}
