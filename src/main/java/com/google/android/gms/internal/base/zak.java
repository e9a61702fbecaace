package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import fanta.BoundedCache;

public final class zak extends BoundedCache<Object, Drawable> {
  /**
   * Drawable cache with a bound of 10 entries.
   */
  public zak() {
    super(10);
  }
}
