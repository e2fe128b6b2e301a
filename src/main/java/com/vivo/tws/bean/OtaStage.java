/*
 * Names three stages, each with a lowercase string returned by value(). It also holds six int
 * constants, 0 to 5, that are independent of the enum constants.
 */
package com.vivo.tws.bean;

public enum OtaStage {
    CHECK("check"),
    DOWNLOAD("download"),
    INSTALL("install"),

    ;

    private static final OtaStage[] VALUES = OtaStage.values();

    private String mStage;

    OtaStage(String stage) {
        mStage = stage;
    }

    public String value() {
        return mStage;
    }


    public final static int NO_NEW_VERSION = 0;
    public final static int CHECKING_NEW_VERSION = 1;
    public final static int HAS_NEW_VERSION = 2;
    public final static int DOWNLOADING_NEW_VERSION = 3;
    public final static int HAS_NEW_PACKAGE = 4;
    public final static int INSTALLING_NEW_VERSION = 5;

}
