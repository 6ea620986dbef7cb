// Stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid.interfaces); no registry serves it.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
