/*
 * Pairs an EarbudStatus snapshot with a string naming what changed, and Gson maps the two to the
 * changed and status JSON keys.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudStatusChangedNotification {
    /**
     * These are the values defined for the changed field, and nothing here checks that a given
     * string is one of them.
     */
    public static final String BATTERY_CHANGED = "battery_changed";
    public static final String EAR_STATE_CHANGED = "ear_state_changed";
    public static final String FEATURES_CHANGED = "features_state_changed";
    public static final String IS_FROM_EARBUD_CHANGED = "is_from_earbud_changed";
    public static final String VERSION_CHANGED = "version_changed";


    @SerializedName("changed")
    private String changed;

    @SerializedName("status")
    private EarbudStatus status;

    /**
     * Stores both references as given, so the notification shares the EarbudStatus object. A later
     * cloneFrom or setter call on that object changes what getStatus returns.
     */
    public EarbudStatusChangedNotification(String changed, EarbudStatus status) {
        this.changed = changed;
        this.status = status;
    }

    public String getChanged() {
        return changed;
    }

    public EarbudStatus getStatus() {
        return status;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public void setStatus(EarbudStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {

        return "EarbudStatusChangedNotification{" +
                "changed = '" + changed + '\'' +
                ",status = '" + status + '\'' +
                '}';
    }
}
