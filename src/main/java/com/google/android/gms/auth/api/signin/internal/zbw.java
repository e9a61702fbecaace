package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import fanta.DataLoader;
import fanta.LoaderHost;

final class zbw implements LoaderHost.Callbacks {
  final SignInHubActivity zba;

  /**
   * The callbacks argument is not stored.
   */
  zbw(SignInHubActivity activity, zbv callbacks) {
    this.zba = activity;
  }

  @Override
  public final DataLoader<Void> onCreateLoader(int id, Bundle args) {
    // Ignores id and args and always loads over every current GoogleApiClient.
    return new zbc(zba, GoogleApiClient.getAllClients());
  }

  @Override
  public final void onLoadFinished(DataLoader loader, Object data) {
    // Whatever the loaded data, the activity finishes with its stored zbe/zbf result.
    this.zba.setResult(this.zba.zbe, this.zba.zbf);
    this.zba.finish();
  }

  @Override
  public final void onLoaderReset(DataLoader loader) {}
}
