package com.belletec.eventAnalyzer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belletec.eventAnalyzer.net.NetworkUtils;

/**
 * Keeps the current network type, updated on each connectivity broadcast. It registers itself on
 * the application context and unregisters while paused.
 */
public class NetworkReceiver extends BroadcastReceiver implements Pausable {
    /** Stays the literal "INIT" until the first broadcast; FunnyBridge compares it by reference. */
    public String networkType = "INIT";
    private final Context context;
    private boolean registered;

    public NetworkReceiver(Context context) {
        this.context = context.getApplicationContext();
        resume();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        networkType = NetworkUtils.getNetworkType(context);
    }

    @Override
    public synchronized void pause() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public synchronized void resume() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }
}
