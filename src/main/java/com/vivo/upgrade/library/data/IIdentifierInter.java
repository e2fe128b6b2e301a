/*
 * Source of device and advertising identifiers, plus whether use of the advertising identifier is
 * limited.
 */
package com.vivo.upgrade.library.data;

/**
 * The device identifiers that upgrade requests carry.
 */
public interface IIdentifierInter {
    String getAaid();

    String getGaid();

    boolean getGaidLimited();

    String getGuid();

    String getImei();

    String getOaid();

    String getVaid();

    String getSn();
}
