/*
 * Maps a reply envelope onto Gson-keyed fields: a success flag, a return code, a message, a
 * redirect string, a timestamp and a Data payload. Apart from a no-argument constructor, the class
 * has only accessors and a toString.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    @SerializedName("redirect")
    private String redirect;

    @SerializedName("data")
    private Data data;

    /**
     * Boxed, so a missing success key leaves null rather than false.
     */
    @SerializedName("success")
    private Boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Boxed, so an absent retcode stays null. getRetcode returns it unchanged, which means callers
     * must handle null before unboxing.
     */
    @SerializedName("retcode")
    private Integer retcode;

    @SerializedName("timestamp")
    private String timestamp;

    public UpdateInfo() {
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRedirect() {
        return redirect;
    }

    public Integer getRetcode() {
        return retcode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Unboxes success. When the key was missing, success is null and this call throws
     * NullPointerException.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setRetcode(Integer retcode) {
        this.retcode = retcode;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + "redirect = '" + redirect + '\'' + ",data = '" + data + '\'' + ",success = '"
                + success + '\'' + ",message = '" + message + '\'' + ",retcode = '" + retcode + '\'' + ",timestamp = '"
                + timestamp + '\'' + "}";
    }
}
