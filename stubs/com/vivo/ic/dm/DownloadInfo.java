/*
 * Stand-in for the download-manager SDK (com.vivo.ic.dm), which is not served anywhere: one
 * download task, built from the ContentValues the app hands to DownloadManager.start.
 */
package com.vivo.ic.dm;

import android.content.ContentValues;

public class DownloadInfo {
    private final long id;
    private final String uri;
    private final String title;
    private final String fileName;
    private final int allowedNetworkTypes;
    private final String appExtraOne;
    private final String appExtraTwo;
    private final String extras;

    DownloadInfo(long id, ContentValues values, String fileName) {
        this.id = id;
        this.uri = values.getAsString("uri");
        this.title = values.getAsString("title");
        this.fileName = fileName;
        Integer networks = values.getAsInteger("allowed_network_types");
        this.allowedNetworkTypes = networks == null ? 0 : networks;
        this.appExtraOne = values.getAsString("extra_one");
        this.appExtraTwo = values.getAsString("extra_two");
        this.extras = values.getAsString("extras");
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /** The local path the file is (or will be) saved to. */
    public String getFileName() {
        return fileName;
    }

    /** 0 for any network, 2 for Wi-Fi only. */
    public int getAllowedNetworkTypes() {
        return allowedNetworkTypes;
    }

    public String getAppExtraOne() {
        return appExtraOne;
    }

    public String getAppExtraTwo() {
        return appExtraTwo;
    }

    public String getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", title=" + title + ", fileName=" + fileName + "}";
    }
}
