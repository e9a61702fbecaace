/*
 * Loader callbacks for SignInHubActivity: the loader is a zbc built over
 * GoogleApiClient.getAllClients(), and once it finishes the activity is closed.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

final class zbw implements LoaderManager.LoaderCallbacks {
  final SignInHubActivity zba;

  zbw(SignInHubActivity activity, zbv callbacks) {
    this.zba = activity;
  }

  @Override
  public final Loader<Void> onCreateLoader(int id, Bundle args) {
    return new zbc(zba, GoogleApiClient.getAllClients());
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data) {
    // The loaded data is ignored; the result code and Intent passed to setResult come from the
    // activity's zbe and zbf fields.
    this.zba.setResult(this.zba.zbe, this.zba.zbf);
    this.zba.finish();
  }

  @Override
  public final void onLoaderReset(Loader loader) {}
}
