package com.telderex.fbsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible host activity that lends an Activity to callers and relays its onActivityResult. One
 * static callback serves all launches, so a new launch replaces the pending one.
 */
public class FBBlankActivity extends Activity {
	private static ActivityCallback callback;
	private boolean readySent;
	
	public interface ActivityCallback {
		public void onResult(int requestCode, int resultCode, Intent data);
		public void onReady(Activity activity);
	}

	public static void launch(Activity activity, ActivityCallback callback) {
		Intent intent = new Intent(activity, FBBlankActivity.class);
		activity.startActivity(intent);
		// Must be set before onStart, which calls it with no null check.
		FBBlankActivity.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance recreated with saved state is the same launch, whose onReady was already handed.
		readySent = savedInstanceState != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callback != null) {
			callback.onResult(requestCode, resultCode, data);
			// Cleared before finish so that a result is delivered only once per launch.
			callback = null;
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Once per launch: onStart runs again when the auth screen returns, before its result.
		if (!readySent) {
			readySent = true;
			callback.onReady(this);
		}
	}
}
