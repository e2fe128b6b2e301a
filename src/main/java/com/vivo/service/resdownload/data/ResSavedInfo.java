/*
 * Records the local result of fetching one resource: the ear model it belongs to, where it was
 * saved, its version code, and flags for a failed download and for verification. The fields are
 * independent, and nothing ties isVerify or isDownFail to savePath.
 */
package com.vivo.service.resdownload.data;

public class ResSavedInfo {
    private int earModel;
    private String savePath;
    private int vercode;
    private boolean isDownFail;
    private boolean isVerify;

    public int getEarModel() {
        return earModel;
    }

    public boolean getIsVerify() {
        return isVerify;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getVercode() {
        return vercode;
    }

    public boolean isDownFail() {
        return isDownFail;
    }

    public void setDownFail(boolean downFail) {
        isDownFail = downFail;
    }

    public void setEarModel(int earModel) {
        this.earModel = earModel;
    }

    public void setIsVerify(boolean verify) {
        isVerify = verify;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }
}
