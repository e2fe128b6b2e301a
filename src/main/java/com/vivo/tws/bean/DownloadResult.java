/*
 * Holds a download result that Gson reads from JSON. Snake_case keys such as file_path and
 * time_spent map onto camelCase fields, and update_info becomes a nested UpdateInfo.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class DownloadResult {

    @SerializedName("file_path")
    private String filePath;

    @SerializedName("update_info")
    private UpdateInfo updateInfo;

    /**
     * retcode, timestamp and time_spent are Strings. Gson reads a JSON number into a String field
     * as its text, so a numeric code 0 arrives as "0" and must be compared as text.
     */
    @SerializedName("retcode")
    private String retcode;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("time_spent")
    private String timeSpent;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    @Override
    public String toString() {
        // Prints the JSON key names rather than the field names, with every value quoted.
        return "DownloadResult{" +
                "file_path = '" + filePath + '\'' +
                ",update_info = '" + updateInfo + '\'' +
                ",retcode = '" + retcode + '\'' +
                ",timestamp = '" + timestamp + '\'' +
                ",time_spent = '" + timeSpent + '\'' +
                '}';
    }
}
