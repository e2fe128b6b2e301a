/*
 * Holds data for an earbud view that Gson fills in: a model number, title, view state, pairing and
 * device values, a hold time, and battery, charging and in-base values for left, right and base,
 * plus a nested set of image names. Gson matches each JSON key through its SerializedName, so
 * renaming a field is harmless, but changing an annotation breaks parsing of existing JSON.
 * Nothing here checks or derives values; each getter returns exactly what was parsed or last set.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class EarbudCaltaVo {
    /**
     * model is a primitive int, so a missing key leaves 0, which lies below every range in
     * EarbudModels; unlike EarbudAttr, there is no -1 default here.
     */
    @SerializedName("model")
    private int model;
    @SerializedName("title")
    private String title;
    @SerializedName("view_state")
    private int viewState;
    /**
     * The JSON key is_first_pair comes from the annotation; Gson uses neither the isX field name
     * nor the setters to find it.
     */
    @SerializedName("is_first_pair")
    private boolean isFirstPair;
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("hold_second")
    private int holdSecond;
    /**
     * The battery fields are ints that default to 0 when their keys are missing, so a missing
     * level cannot be told apart from a level sent as 0. No range is enforced, and values are
     * stored as given.
     */
    @SerializedName("left_battery")
    private int leftBattery;
    @SerializedName("right_battery")
    private int rightBattery;
    @SerializedName("base_battery")
    private int baseBattery;
    /**
     * The charging and in-base flags default to false when their keys are missing.
     */
    @SerializedName("is_left_charging")
    private boolean isLeftCharging;
    @SerializedName("is_right_charging")
    private boolean isRightCharging;
    @SerializedName("is_base_charging")
    private boolean isBaseCharging;
    @SerializedName("is_left_inbase")
    private boolean isLeftInBase;
    @SerializedName("is_right_inbase")
    private boolean isRightInBase;
    /**
     * Null when the JSON has no bitmap_name object; toString then prints bitmapName=null.
     */
    @SerializedName("bitmap_name")
    private BitmapNameBean bitmapName;

    public int getModel() {
        return model;
    }

    public String getTitle() {
        return title;
    }

    public int getViewState() {
        return viewState;
    }

    public boolean isFirstPair() {
        return isFirstPair;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getHoldSecond() {
        return holdSecond;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public int getBaseBattery() {
        return baseBattery;
    }

    public boolean isLeftCharging() {
        return isLeftCharging;
    }

    public boolean isRightCharging() {
        return isRightCharging;
    }

    public boolean isBaseCharging() {
        return isBaseCharging;
    }

    public boolean isLeftInBase() {
        return isLeftInBase;
    }

    public boolean isRightInBase() {
        return isRightInBase;
    }

    public BitmapNameBean getBitmapName() {
        return bitmapName;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public void setIsFirstPair(boolean isFirstPair) {
        this.isFirstPair = isFirstPair;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setHoldSecond(int holdSecond) {
        this.holdSecond = holdSecond;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setBaseBattery(int baseBattery) {
        this.baseBattery = baseBattery;
    }

    public void setLeftCharging(boolean leftCharging) {
        isLeftCharging = leftCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        isRightCharging = rightCharging;
    }

    public void setBaseCharging(boolean baseCharging) {
        isBaseCharging = baseCharging;
    }

    public void setLeftInBase(boolean leftInBase) {
        isLeftInBase = leftInBase;
    }

    public void setRightInBase(boolean rightInBase) {
        isRightInBase = rightInBase;
    }

    public void setBitmapName(BitmapNameBean bitmapName) {
        this.bitmapName = bitmapName;
    }

    @Override
    public String toString() {
        // Values are printed without quotes, so an empty title shows as "title=" and a null one as
        // "title=null".
        return "EarbudCaltaVo{" +
                "model=" + model +
                ", title=" + title +
                ", viewState=" + viewState +
                ", isFirstPair=" + isFirstPair +
                ", deviceType=" + deviceType +
                ", holdSecond=" + holdSecond +
                ", leftBattery=" + leftBattery +
                ", rightBattery=" + rightBattery +
                ", baseBattery=" + baseBattery +
                ", isLeftCharging=" + isLeftCharging +
                ", isRightCharging=" + isRightCharging +
                ", isBaseCharging=" + isBaseCharging +
                ", isLeftInBase=" + isLeftInBase +
                ", isRightInBase=" + isRightInBase +
                ", bitmapName=" + bitmapName +
                '}';
    }

    /**
     * Declared static, so Gson can create it without an enclosing EarbudCaltaVo instance. The
     * string fields come from the keys enter, change, circle, connecting, left, right and box, and
     * fileModel is an int that defaults to 0.
     */
    public static class BitmapNameBean {
        @SerializedName("enter")
        private String enter;
        @SerializedName("change")
        private String change;
        @SerializedName("circle")
        private String circle;
        @SerializedName("connecting")
        private String connecting;
        @SerializedName("left")
        private String left;
        @SerializedName("right")
        private String right;
        @SerializedName("box")
        private String box;
        @SerializedName("file_model")
        private int fileModel;
        /**
         * Null when bitmap_online_name is missing. The getter returns this same list object, so
         * changes a caller makes to it show up in this bean.
         */
        @SerializedName("bitmap_online_name")
        private List<String> bitmapOnlineName;

        public String getEnter() {
            return enter;
        }

        public String getChange() {
            return change;
        }

        public String getCircle() {
            return circle;
        }

        public String getConnecting() {
            return connecting;
        }

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }

        public String getBox() {
            return box;
        }

        public int getFileModel() {
            return fileModel;
        }

        public List<String> getBitmapOnlineName() {
            return bitmapOnlineName;
        }

        public void setEnter(String enter) {
            this.enter = enter;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public void setCircle(String circle) {
            this.circle = circle;
        }

        public void setConnecting(String connecting) {
            this.connecting = connecting;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public void setBox(String box) {
            this.box = box;
        }

        public void setFileModel(int fileModel) {
            this.fileModel = fileModel;
        }

        public void setBitmapOnlineName(List<String> bitmapOnlineName) {
            this.bitmapOnlineName = bitmapOnlineName;
        }

        @Override
        public String toString() {
            // The list goes through toArray and Arrays.toString, so ["a","b"] prints as [a, b],
            // and a null list prints as null.
            return "BitmapNameBean{" +
                    "enter=" + enter +
                    ", change=" + change +
                    ", circle=" + circle +
                    ", connecting=" + connecting +
                    ", left=" + left +
                    ", right=" + right +
                    ", box=" + box +
                    ", bitmapOnlineName=" + (bitmapOnlineName == null ? null : Arrays.toString(bitmapOnlineName.toArray())) +
                    '}';
        }
    }
}
