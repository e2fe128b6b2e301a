/*
 * Builds event ids by joining a module id and a fixed suffix with |, giving each module exactly
 * one id per kind, and tells quality events apart by their prefix.
 */
package com.vivo.vcodecommon.module;

/**
 * Ids of the SDK's own public events, which every module reports under its own module id
 * ("<moduleId>|<suffix>"), and the test for the SDK's quality events.
 */
public final class CommonEventUtil {
    private static final String LAUNCH = "00001";
    private static final String EXIT = "00002";
    private static final String FIRST_LAUNCH = "00003";
    private static final String DURATION = "00004";
    private static final String EXCEPTION = "00005";
    /** Quality events are the SDK's own reports on itself, sent under module "00000". */
    private static final String QUALITY_PREFIX = "00000|";

    private CommonEventUtil() {
    }

    private static String id(String moduleId, String suffix) {
        // The module id is not checked: M1 yields M1|00001 for the launch event, and null yields
        // null|00001.
        return moduleId + "|" + suffix;
    }

    public static String getLaunchEventId(String moduleId) {
        return id(moduleId, LAUNCH);
    }

    public static String getExitEventId(String moduleId) {
        return id(moduleId, EXIT);
    }

    public static String getPubFirstLaunchEventId(String moduleId) {
        return id(moduleId, FIRST_LAUNCH);
    }

    public static String getDurationEventId(String moduleId) {
        return id(moduleId, DURATION);
    }

    public static String getExceptionEventId(String moduleId) {
        return id(moduleId, EXCEPTION);
    }

    public static boolean isQualityEvent(String eventId) {
        // A plain prefix test: 00000|x matches, while 00000 alone or a null id does not.
        return eventId != null && eventId.startsWith(QUALITY_PREFIX);
    }
}
