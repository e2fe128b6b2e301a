package com.vivo.upgrade.library.request;

import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.UpgradeUrls;

public final class ServerUrl {
    public static final ServerUrl SELF_UPGRADE = new ServerUrl(ServerRegion.FIRST).selectPath("/appSelfUpgrade", "/openapi/checkUpgrade");
    public static final ServerUrl USER_LOG = new ServerUrl(ServerRegion.SECOND).selectPath("/userOperationLog", "/userOperationLog");
    public static final ServerUrl BASE = new ServerUrl(ServerRegion.THIRD);
    private String path;
    private int mode = ServerMode.SECOND;
    private int region;

    public static final class ServerMode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = new int[]{1, 2};
    }

    public static final class ServerRegion {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = new int[]{1, 2, 3};

        /**
         * Returns a copy, so callers cannot change VALUES; ServerRegionMap sizes its table from
         * the copy's length of 3.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }
    }

    private ServerUrl(int region) {
        this.region = region;
    }

    /**
     * Returns this so it can be chained onto the constructor when the constants are defined.
     */
    private ServerUrl selectPath(String releasePath, String testPath) {
        this.path = DeviceProps.isTestEnvironment() ? testPath : releasePath;
        return this;
    }

    public final String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        switch (ServerRegionMap.supportedServerRegion[this.region - 1]) {
            case 1:
                sb.append(UpgradeUrls.getUpgradeCheckHost());
                break;
            case 2:
                sb.append(UpgradeUrls.getReportHost());
                break;
            default:
                break;
        }
        sb.append(this.path);
        return sb.toString();
    }
}
