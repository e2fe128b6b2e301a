/*
 * Maps numeric update-event codes to named constants, grouped by tens: check events 0 to 2,
 * download 10 to 13, install 20 to 24, and NOT_EVENT as -1.
 */
package com.vivo.tws.bean;

public enum OtaEvent {
    NOT_EVENT(-1),
    CHECK_START(0),
    CHECK_FAILED(1),
    CHECK_FINISH(2),
    DOWNLOAD_START(10),
    DOWNLOAD_PROGRESS(11),
    DOWNLOAD_FAILED(12),
    DOWNLOAD_SUCCESSFUL(13),
    INSTALL_START(20),
    INSTALL_PROGRESS(21),
    INSTALL_FAILED(22),
    INSTALL_STOPPED(23),
    INSTALL_SUCCESSFUL(24);



    private static final OtaEvent[] VALUES = OtaEvent.values();

    private int mValue;

    OtaEvent(int value) {
        mValue = value;
    }

    /**
     * Scans the cached VALUES array for the matching code. For example, valueOf(12) returns
     * DOWNLOAD_FAILED, while valueOf(3) matches nothing and returns null.
     */
    public static OtaEvent valueOf(int value) {
        OtaEvent otaEvent = null;
        for (OtaEvent name : VALUES) {
            if (name.mValue == value) {
                otaEvent = name;
                break;
            }
        }
        return otaEvent;
    }

    public int value() {
        return mValue;
    }
}
