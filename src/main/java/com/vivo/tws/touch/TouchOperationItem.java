/*
 * Value holder with no setters for one touch-operation page: its title, TouchType, config string
 * and flag, which TouchFragmentFactory copies into the page fragment's arguments.
 */
package com.vivo.tws.touch;

public class TouchOperationItem {
    private boolean shouldShowRalleLix;
    private String title;
    /**
     * Filled from one entry of the activity's config list and passed on under the touch_bitmap
     * key; may be null.
     */
    private String touchBitmap;
    private TouchFragmentFactory.TouchType touchType;

    public TouchOperationItem(String title, TouchFragmentFactory.TouchType touchType, String touchBitmap, boolean shouldShowRalleLix) {
        this.title = title;
        this.touchType = touchType;
        this.touchBitmap = touchBitmap;
        this.shouldShowRalleLix = shouldShowRalleLix;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTouchBitmap() {
        return this.touchBitmap;
    }

    public TouchFragmentFactory.TouchType getTouchType() {
        return this.touchType;
    }

    public boolean isShouldShowRalleLix() {
        return this.shouldShowRalleLix;
    }
}
