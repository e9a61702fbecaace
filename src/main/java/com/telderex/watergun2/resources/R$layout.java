/*
 * Holds the int resource identifier of one layout, for inflation.
 */
package com.telderex.watergun2.resources;

public final class R$layout {
  public static final int qk_game_view_loading=0x7f0b0049;
  private R$layout() {}
}
