/*
 * Maps a device name to the drawable resource ids of a left earbud, right earbud and charging case
 * icon. The switch matches listed names exactly. Unlisted names reach the default branch, where a
 * prefix match picks a single-icon set and anything else gets the ear-circle pair with the first
 * case icon. Single-device entries carry their one icon in the left-ear slot and put 0 in the
 * other two. Because the default branch always builds a set, a non-null name never yields null.
 */
package app.util2;

import app.core.DrawableIds;

public class DeviceIconSets {

    /**
     * Holder of three drawable ids; they are set only by the constructor, and no setters exist.
     */
    public static class IconSet {
        private int leftEarIcon;
        private int rightEarIcon;
        private int boxIcon;

        public IconSet(int leftEarIcon, int rightEarIcon, int boxIcon) {
            this.leftEarIcon = leftEarIcon;
            this.rightEarIcon = rightEarIcon;
            this.boxIcon = boxIcon;
        }

        public int getBoxIcon() {
            return boxIcon;
        }

        public int getLeftEarIcon() {
            return leftEarIcon;
        }

        public int getRightEarIcon() {
            return rightEarIcon;
        }
    }

    public static IconSet getDeviceSpec(String deviceName) {
        // A switch on a String first calls hashCode on it, so a null deviceName throws
        // NullPointerException here rather than reaching the default branch.
        switch (deviceName) {
            case "vivo TWS 1":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws1_box_os2);
            case "vivo TWS 2":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws2_box_os2);
            case "vivo TWS 2e":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws2_box_os2);
            case "vivo TWS Air":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws_neo_box_os2);
            case "vivo TWS Neo":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws_neo_box_os2);
            case "DPD2135A":
                return new IconSet(
                        DrawableIds.third_ic_left_ear_circle,
                        DrawableIds.third_ic_right_ear_circle,
                        DrawableIds.ic_tws_neo_box_os2);
            // From here to the last case, each entry describes a single device with one icon, held
            // in the left-ear slot; the right-ear and box slots are 0.
            case "vivo Wireless Audio":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);
            case "vivo Wireless Sport":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);
            case "vivo Wireless Sport Lite":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);
            case "iQOO Wireless Sport":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);
            case "iQOO Wireless Active":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);
            case "DPD2136":
                return new IconSet(
                        DrawableIds.ic_wireliss_os2,
                        0,
                        0);

            default:
                // Any name starting with FY_PocketV_ gets the single icon whatever its suffix, for
                // example FY_PocketV_01; the match is case-sensitive.
                if (deviceName.startsWith("FY_PocketV_")) {
                    return new IconSet(
                            DrawableIds.ic_feiyu_os2,
                            0, 0);
                } else {
                    // Every other unlisted name falls back to the same set as the first listed
                    // case.
                    return new IconSet(
                            DrawableIds.third_ic_left_ear_circle,
                            DrawableIds.third_ic_right_ear_circle,
                            DrawableIds.ic_tws1_box_os2);
                }
        }
    }

}
