/*
 * Passes each intent that starts or reaches this activity to DouYinManager, then finishes at once;
 * onNewIntent also stores the intent so getIntent returns the latest one.
 */
package com.telderex.watergun.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fanta.DouYinManager;

public final class DouYinEntryActivity extends Activity {
	
	private void handleIntent(Intent intent) {
		DouYinManager.getInstance().handleIntent(intent);
		this.finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(this.getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        handleIntent(intent);
    }
}
