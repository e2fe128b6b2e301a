/*
 * A mutable holder for one device's privacy state, keyed by its address: whether the privacy terms
 * and the location terms were agreed to, and the text of each. The privacy activities fetch it
 * from PrivacyManager by address, fill in the strings once the terms are read, and set the flags
 * on each user choice.
 */
package com.vivo.tws.privacy.bean;

public class DevicePrivacyBean {
    private String address;
    private boolean privacyLocationPositve;
    private String privacyLocationString;
    private boolean privacyTermsPositve;
    private String privacyTermsString;

    /**
     * A new bean starts with both flags false and all strings null. The activities set the address
     * before adding the bean to PrivacyManager, because lookups go by address.
     */
    public DevicePrivacyBean() {
    }

    public String getAddress() {
        return this.address;
    }

    public String getPrivacyLocationString() {
        return this.privacyLocationString;
    }

    public String getPrivacyTermsString() {
        return this.privacyTermsString;
    }

    public boolean isPrivacyLocationPositve() {
        return this.privacyLocationPositve;
    }

    public boolean isPrivacyTermsPositve() {
        return this.privacyTermsPositve;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPrivacyLocationPositve(boolean privacyLocationPositve) {
        this.privacyLocationPositve = privacyLocationPositve;
    }

    public void setPrivacyLocationString(String privacyLocationString) {
        this.privacyLocationString = privacyLocationString;
    }

    public void setPrivacyTermsPositve(boolean privacyTermsPositve) {
        this.privacyTermsPositve = privacyTermsPositve;
    }

    public void setPrivacyTermsString(String privacyTermsString) {
        this.privacyTermsString = privacyTermsString;
    }
}
