/*
 * Holds the int resource identifier of one view ID, for findViewById.
 */
package com.telderex.watergun2.resources;

public final class R$id {
  public static final int qk_img_loading=0x7f0800db;
  private R$id() {}
}
