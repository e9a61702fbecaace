/*
 * Holds the int resource identifier of one style; it cannot be instantiated.
 */
package com.telderex.watergun2.resources;

public final class R$style {
  public static final int qk_game_style_loading=0x7f0f020f;
  private R$style() {}
}
