/*
 * Holds int resource identifiers of two XML resources; it cannot be instantiated.
 */
package com.telderex.watergun2.resources;

public final class R$xml {
  public static final int filepaths=0x7f110001;
  public static final int network_security_config_unity=0x7f110002;
  private R$xml() {}
}
