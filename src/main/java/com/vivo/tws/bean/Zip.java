/*
 * Maps a JSON object that gives a length, an MD5 checksum and a URL, all kept as strings.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class Zip {

    /**
     * Kept as a string, so any numeric use of the length needs parsing by the caller. The field is
     * null when len is absent.
     */
    @SerializedName("len")
    private String len;

    @SerializedName("md5")
    private String md5;

    @SerializedName("url")
    private String url;

    public Zip() {
    }

    public String getLen() {
        return len;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Zip{" + "len = '" + len + '\'' + ",url = '" + url + '\'' + ",md5 = '" + md5 + '\'' + "}";
    }
}
