/*
 * Carries a reply about many resources. The same status envelope of retcode, redirect, message and
 * success wraps a list of DataBean entries, each naming a device with its version, icon and a Zip
 * download descriptor. ResBean's payload also uses Zip, so both reply shapes share it. All members
 * are plain fields with no checks, and data stays null until setData is called.
 */
package com.vivo.service.resdownload.data;

import java.util.List;

public class ResListBean {
    private List<DataBean> data;
    private int retcode;
    private String redirect;
    private String message;
    private boolean success;

    public List<DataBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRedirect() {
        return redirect;
    }

    public int getRetcode() {
        return retcode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * One entry of the list: deviceName names the device that its vercode, version, icon and zip
     * apply to.
     */
    public static class DataBean {
        private String deviceName;
        private int vercode;
        private String version;
        private String icon;
        private Zip zip;

        public String getDeviceName() {
            return deviceName;
        }

        public String getIcon() {
            return icon;
        }

        public int getVercode() {
            return vercode;
        }

        public String getVersion() {
            return version;
        }

        public Zip getZip() {
            return zip;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setVercode(int vercode) {
            this.vercode = vercode;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setZip(Zip zip) {
            this.zip = zip;
        }

    }

    public static class Zip {
        private String md5;
        private String url;
        /**
         * The length is held as a string, like md5 and url, so any numeric use needs parsing by
         * the caller.
         */
        private String len;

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
            // Builds a JSON-like string with the values inserted unchanged. Length and Url are
            // quoted and MD5 is not, and a null field prints as null. For len "1024", url "u" and
            // md5 "ab", the result is {"Length":"1024","Url":"u","MD5":ab}.
            return "{" +
                    "\"Length\":\"" + len + '\"' +
                    ",\"Url\":\"" + url + '\"' +
                    ",\"MD5\":" + (md5) +
                    '}';
        }
    }

}
