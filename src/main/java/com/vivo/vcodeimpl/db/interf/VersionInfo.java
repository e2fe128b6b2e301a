/*
 * Holds the system, SDK, implementation and two further version strings, mapped to JSON keys by
 * fastjson annotations. Two instances are equal when all five strings match, with null matching
 * only null, and hashCode is built from the same five fields so it stays consistent with equals.
 */
package com.vivo.vcodeimpl.db.interf;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.StringUtil;

@Keep
public class VersionInfo {
    /**
     * 系统版本
     */
    @JSONField(name = "sys")
    protected String sys;

    /**
     * SDK版本号
     */
    @JSONField(name = "sdk")
    protected String sdk;

    /**
     * 实现包版本号
     */
    @JSONField(name = "implVer")
    protected String implVer;

    @JSONField(name = "mvc")
    protected String mvc;

    @JSONField(name = "mvn")
    protected String mvn;

    public VersionInfo() {
    }

    public VersionInfo(String sys, String sdk, String implVer, String mvc, String mvn) {
        this.sys = sys;
        this.sdk = sdk;
        this.implVer = implVer;
        this.mvc = mvc;
        this.mvn = mvn;
    }

    /**
     * Null-aware comparison: two nulls are equal, one null against a non-null is not, and
     * otherwise String.equals decides.
     */
    private boolean equalsString(String a, String b) {
        return a == b ? true : (a != null && b != null ? a.equals(b) : false);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && o instanceof VersionInfo) {
            VersionInfo info = (VersionInfo) o;
            // Reads the other object through its getters, so a subclass that overrides a getter
            // takes part in the comparison.
            return this.equalsString(this.implVer, info.getImplVer()) && this.equalsString(this.mvc, info.getMvc()) && this.equalsString(this.mvn, info.getMvn()) && this.equalsString(this.sdk, info.getSdk()) && this.equalsString(this.sys, info.getSys());
        } else {
            return false;
        }
    }

    public String getImplVer() {
        return this.implVer;
    }

    public String getMvc() {
        return this.mvc;
    }

    public String getMvn() {
        return this.mvn;
    }

    public String getSdk() {
        return this.sdk;
    }

    public String getSys() {
        return this.sys;
    }

    /**
     * Starts from 527 (17 * 31) and, for each field in equals order, adds its hash (0 when null)
     * and multiplies by 31. With all fields null the result is 527 * 31^4 = 486,695,567.
     */
    public int hashCode() {
        String implVer = this.implVer;
        int result = (527 + (implVer == null ? 0 : implVer.hashCode())) * 31;
        String mvc = this.mvc;
        result = (result + (mvc == null ? 0 : mvc.hashCode())) * 31;
        String mvn = this.mvn;
        result = (result + (mvn == null ? 0 : mvn.hashCode())) * 31;
        String sdk = this.sdk;
        result = (result + (sdk == null ? 0 : sdk.hashCode())) * 31;
        String sys = this.sys;
        return result + (sys != null ? sys.hashCode() : 0);
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String toString() {
        return StringUtil.concat("VersionInfo{", "implVer=", this.implVer, ", mvc='", this.mvc, ", mvn='", this.mvn,
                ", sdk='", this.sdk, ", sys=", this.sys, '}');
    }

    /**
     * Copy constructor: a null argument leaves every field null instead of throwing.
     */
    public VersionInfo(VersionInfo other) {
        if (other != null) {
            this.sys = other.sys;
            this.sdk = other.sdk;
            this.implVer = other.implVer;
            this.mvc = other.mvc;
            this.mvn = other.mvn;
        }

    }
}
