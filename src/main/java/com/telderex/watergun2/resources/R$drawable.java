/*
 * Holds int resource identifiers for ten drawables, eight of them numbered in sequence, for use in
 * Android resource lookups by ID.
 */
package com.telderex.watergun2.resources;

public final class R$drawable {
  public static final int qk_game_load01=0x7f0700b8;
  public static final int qk_game_load02=0x7f0700b9;
  public static final int qk_game_load03=0x7f0700ba;
  public static final int qk_game_load04=0x7f0700bb;
  public static final int qk_game_load05=0x7f0700bc;
  public static final int qk_game_load06=0x7f0700bd;
  public static final int qk_game_load07=0x7f0700be;
  public static final int qk_game_load08=0x7f0700bf;
  public static final int qk_game_loadbg=0x7f0700c0;
  public static final int qk_game_loading=0x7f0700c1;
  /**
   * The private constructor stops instantiation; only the static constants are used.
   */
  private R$drawable() {}
}
