// Stand-in for the MSA OAID SDK (outside service): the ids it supplies.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    boolean isLimited();

    String getVAID();

    String getAAID();
}
