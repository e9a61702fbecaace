package com.zaldetra.funnysdk.unitywrapper;

/**
 * Build settings of the Unity wrapper module.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaldetra.funnysdk.unitywrapper";
}
