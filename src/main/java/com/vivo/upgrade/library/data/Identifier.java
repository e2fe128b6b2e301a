/*
 * Default identifier source: every getter answers an empty string and getGaidLimited answers
 * false, so a subclass overrides only the identifiers it has.
 */
package com.vivo.upgrade.library.data;

/**
 * Identifiers an app hands to the library; each one is empty unless the app overrides it.
 */
public class Identifier implements IIdentifierInter {
    @Override
    public String getAaid() {
        return "";
    }

    @Override
    public String getGaid() {
        return "";
    }

    @Override
    public boolean getGaidLimited() {
        // False reports the limit flag as not set.
        return false;
    }

    @Override
    public String getGuid() {
        return "";
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public String getVaid() {
        return "";
    }

    @Override
    public String getSn() {
        return "";
    }
}
