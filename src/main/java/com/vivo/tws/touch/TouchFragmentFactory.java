/*
 * Builds the fragment shown for one touch-operation page and fills its argument Bundle from a
 * TouchOperationItem. createFragment takes the fragment class name from the item's TouchType and
 * looks up a two-entry resource pair for that type through getResIds. It stores that pair under
 * fixed keys, together with the type's numeric code, the item's config string and its flag.
 */
package com.vivo.tws.touch;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import earbud.touch.TouchOperationFragment;

import app.resources2.DrawableRes;
import app.resources2.MiscRes;

public class TouchFragmentFactory {
    /**
     * Each pair holds a DrawableRes id at index 0 and a MiscRes id at index 1; createFragment
     * relies on that order when writing draw_id and video_id.
     */
    private static final int[] pressResIds = {DrawableRes.earphone_touch_press_twsdpd2039_moment, MiscRes.earphone_touch_press_twsdpd2039_moment};
    private static final int[] slideResIds = {DrawableRes.earphone_touch_slide_twsdpd2039_moment, MiscRes.earphone_touch_slide_twsdpd2039_moment};
    // The touch type reuses the press animation resources
    private static final int[] touchResIds = new int[]{DrawableRes.earphone_touch_press_twsdpd2039_moment, MiscRes.earphone_touch_press_twsdpd2039_moment};

    private static int[] getResIds(TouchType touchType) {
        switch (touchType) {
            case TOUCH:
                return touchResIds;
            case PRESS:
                return pressResIds;
            case SLIDE:
                return slideResIds;
            default:
                return null;
        }
    }

    public static Fragment createFragment(Context context, TouchOperationItem touchOperationItem) {
        // Without an item or a type the fragment is created with no arguments at all, so none of
        // the keys written below are present.
        if (touchOperationItem == null || touchOperationItem.getTouchType() == null) {
            return Fragment.instantiate(context, TouchOperationFragment.class.getName());
        }
        Fragment instantiate = Fragment.instantiate(context, touchOperationItem.getTouchType().getFragmentName());
        int[] resIds = getResIds(touchOperationItem.getTouchType());
        Bundle bundle = new Bundle();
        // The length check guards the two index reads; every current TouchType has a two-entry
        // pair, so both ids are written for each of them.
        if (resIds != null && resIds.length > 1) {
            bundle.putInt("draw_id", resIds[0]);
            bundle.putInt("video_id", resIds[1]);
        }
        bundle.putInt("type_id", touchOperationItem.getTouchType().getTouchType());
        bundle.putString("touch_bitmap", touchOperationItem.getTouchBitmap());
        bundle.putBoolean("is_should_show_fast_learning", touchOperationItem.isShouldShowRalleLix());
        instantiate.setArguments(bundle);
        return instantiate;
    }

    public enum TouchType {
        TOUCH(TouchOperationFragment.class.getName(), 1),
        PRESS(TouchOperationFragment.class.getName(), 2),
        SLIDE(TouchOperationFragment.class.getName(), 3);
        
        private String fragmentName;
        private int touchType;

        private TouchType(String fragmentName, int touchType) {
            this.fragmentName = fragmentName;
            this.touchType = touchType;
        }

        public String getFragmentName() {
            return this.fragmentName;
        }

        public int getTouchType() {
            return this.touchType;
        }
    }
}
