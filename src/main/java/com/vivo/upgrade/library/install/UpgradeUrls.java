/*
 * Chooses the host for upgrade checks and for reports from SdkConfig's app type and, for the two
 * overseas types, from DeviceProps.getRegion. Each result then goes through AppContext.getConfig
 * under a key chosen by DeviceProps.isOpenVersion. Both methods follow the same steps and differ
 * only in their hosts and config keys, so any change to the region rules has to be made in both.
 */
package com.vivo.upgrade.library.install;

import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.context.AppContext;

/**
 * 存放检查升级用到的url
 */
public final class UpgradeUrls {

    public static String getUpgradeCheckHost() {
        // DOMESTIC keeps this initial host, because the switch's default case does nothing.
        String upgradeHost = "check.upgrade.example";
        switch (SdkConfig.getAppType()) {
            case EX:
                String region = DeviceProps.getRegion();
                // Only "IN" and "RU" get their own hosts; any other region, including an empty or
                // null one, maps to the general overseas host.
                if ("IN".equals(region)) {
                    upgradeHost = "in-check.upgrade-intl.example";
                } else if ("RU".equals(region)) {
                    upgradeHost = "ru-check.upgrade-intl.example";
                } else {
                    upgradeHost = "asia-check.upgrade-intl.example";
                }
                break;
            case DOMESTIC_OPEN:
                upgradeHost = "check-open.upgrade.example";
                break;
            case EX_OPEN:
                region = DeviceProps.getRegion();
                if ("IN".equals(region)) {
                    upgradeHost = "in-check-open.upgrade-intl.example";
                } else if ("RU".equals(region)) {
                    upgradeHost = "ru-check-open.upgrade-intl.example";
                } else {
                    upgradeHost = "asia-check-open.upgrade-intl.example";
                }
                break;
            default:
                break;
        }

        // The key and namespace follow isOpenVersion, not the app type, so an open build and an
        // open AppType are separate checks; the host computed above goes in as the second
        // argument, and the call's result is what is returned.
        upgradeHost = DeviceProps.isOpenVersion()
                ? AppContext.getInstance().getConfig("appupgrade_checkupgrade_key_open", upgradeHost, "com.vivo.upgrade.library")
                : AppContext.getInstance().getConfig("appupgrade_checkupgrade_key", upgradeHost, "com.vivo.upgradelibrary");
        return upgradeHost;
    }

    public static String getReportHost() {
        String reportHost = "report.upgrade.example";

        switch (SdkConfig.getAppType()) {
            case EX:
                String region = DeviceProps.getRegion();
                if ("IN".equals(region)) {
                    reportHost = "in-report.upgrade-intl.example";
                } else if ("RU".equals(region)) {
                    reportHost = "ru-report.upgrade-intl.example";
                } else {
                    reportHost = "asia-report.upgrade-intl.example";
                }
                break;
            case DOMESTIC_OPEN:
                reportHost = "report-open.upgrade.example";
                break;
            case EX_OPEN:
                region = DeviceProps.getRegion();
                if ("IN".equals(region)) {
                    reportHost = "in-report-open.upgrade-intl.example";
                } else if ("RU".equals(region)) {
                    reportHost = "ru-report-open.upgrade-intl.example";
                } else {
                    reportHost = "asia-report-open.upgrade-intl.example";
                }
                break;
            default:
                break;
        }

        // Same lookup as for the check host, but with the report keys.
        reportHost = DeviceProps.isOpenVersion()
                ? AppContext.getInstance().getConfig("appupgrade_report_key_open", reportHost, "com.vivo.upgrade.library")
                : AppContext.getInstance().getConfig("appupgrade_report_key", reportHost, "com.vivo.upgradelibrary");
        return reportHost;
    }
}
