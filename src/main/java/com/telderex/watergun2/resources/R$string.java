/*
 * Holds int resource identifiers of two strings for Android resource lookups.
 */
package com.telderex.watergun2.resources;

public final class R$string {
  public static final int game_view_content_description=0x7f0e0075;
  public static final int unity_app_name=0x7f0e00d3;
  private R$string() {}
}
