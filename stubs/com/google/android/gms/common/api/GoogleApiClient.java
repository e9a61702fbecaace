// Stand-in for Google Play services' API client registry (outside service); the project builds no client.
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class GoogleApiClient {
    private static final Set<GoogleApiClient> CLIENTS = Collections.synchronizedSet(new HashSet<>());

    public static Set<GoogleApiClient> getAllClients() {
        synchronized (CLIENTS) {
            return new HashSet<>(CLIENTS);
        }
    }
}
