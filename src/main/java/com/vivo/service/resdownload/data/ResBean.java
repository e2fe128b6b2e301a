/*
 * Carries a reply about a single resource. A status envelope of retcode, redirect, message and a
 * success flag wraps one DataBean, which describes an available version, its log text, an icon and
 * a download descriptor. Every member is a plain field with no validation and no link to any other
 * field.
 */
package com.vivo.service.resdownload.data;

public class ResBean {

    private DataBean data;
    private int retcode;
    private String redirect;
    private String message;
    private boolean success;

    public DataBean getData() {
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

    public void setData(DataBean data) {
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

    /**
     * Payload of the reply. Its zip is typed as ResListBean.Zip, so a single-resource reply and a
     * list reply describe the download with the same md5, url and len holder.
     */
    public static class DataBean {
        private int way;
        private String log;
        private String logDef;
        private ResListBean.Zip zip;
        private String icon;
        private String version;
        /**
         * The version is kept twice, as the int vercode and the string version. Each is set on its
         * own, and nothing here keeps them in step.
         */
        private int vercode;

        public String getIcon() {
            return icon;
        }

        public String getLog() {
            return log;
        }

        public String getLogDef() {
            return logDef;
        }

        public int getVercode() {
            return vercode;
        }

        public String getVersion() {
            return version;
        }

        public int getWay() {
            return way;
        }

        public ResListBean.Zip getZip() {
            return zip;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLog(String log) {
            this.log = log;
        }

        public void setLogDef(String logDef) {
            this.logDef = logDef;
        }

        public void setVercode(int vercode) {
            this.vercode = vercode;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setWay(int way) {
            this.way = way;
        }

        public void setZip(ResListBean.Zip zip) {
            this.zip = zip;
        }

    }
}
