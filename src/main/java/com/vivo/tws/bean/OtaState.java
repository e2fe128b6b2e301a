/*
 * Carries an update state as Gson-mapped fields: stage text, an UpdateInfo object, numeric event
 * and state codes, and an option string.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class OtaState {
    @SerializedName("stage")
    private String stage;

    @SerializedName("update_info")
    private UpdateInfo updateInfo;

    /**
     * event and state are boxed Integer, so an absent JSON key leaves them null. Unboxing a null
     * value, as in OtaEvent.valueOf(getEvent()), throws NullPointerException.
     */
    @SerializedName("event")
    private Integer event;

    @SerializedName("option")
    private String option;

    @SerializedName("state")
    private Integer state;

    public Integer getEvent() {
        return event;
    }

    public String getOption() {
        return option;
    }

    public String getStage() {
        return stage;
    }

    public Integer getState() {
        return state;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Prints null for any unset field, since string concatenation turns a null reference into the
     * text null.
     */
    @Override
    public String toString() {
        return "OtaState{" +
                "stage = '" + stage + '\'' +
                ",update_info = '" + updateInfo + '\'' +
                ",state = '" + state + '\'' +
                ",event = '" + event + '\'' +
                ",option = '" + option + '\'' +
                '}';

    }
}
