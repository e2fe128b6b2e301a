/*
 * Holds one Bitmap; recycle() frees it only when one is set and not already recycled, and the
 * field keeps the recycled bitmap afterwards.
 */
package com.vivo.ui.base.bean;

import android.graphics.Bitmap;

public class TwsSettingsBitmapBean {
    private Bitmap exhibit;

    public Bitmap getExhibit() {
        return exhibit;
    }

    public void recycle() {
        if (exhibit != null && !exhibit.isRecycled()) {
            exhibit.recycle();
        }
    }

    public void setExhibit(Bitmap exhibit) {
        this.exhibit = exhibit;
    }
}
