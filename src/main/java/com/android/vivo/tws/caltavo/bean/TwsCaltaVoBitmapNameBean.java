/*
 * Carries the file names for the animation frame sets: one name for each fixed slot (enter,
 * change, circle, connecting, left, right, box), a list of online frame-set names and an integer
 * fileModel. It has plain getters and setters and does no validation. The slot names match those
 * of TwsCaltaVoBitmapBean, which holds the decoded frames.
 */
package com.android.vivo.tws.caltavo.bean;

import java.util.List;

/**
 * FastPair文件名
 */

public class TwsCaltaVoBitmapNameBean {
    private String       enter;
    private String       change;
    private String       circle;
    private String       connecting;
    private String       left;
    private String       right;
    private String       box;
    /**
     * Stays 0 until set; nothing here interprets it.
     */
    private int          fileModel;
    /**
     * 在线图集文件名
     */
    private List<String> onlineBitmapList;

    public String getBox() {
        return box;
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

    public String getEnter() {
        return enter;
    }
    
    public int getFileModel() {
        return fileModel;
    }
    
    public String getLeft() {
        return left;
    }
    
    public List<String> getOnlineBitmapList() {
        return onlineBitmapList;
    }

    public String getRight() {
        return right;
    }

    /**
     * Null and an empty list both count as empty, so a new bean gives true.
     */
    public boolean isOnlineBitmapEmpty() {
        return onlineBitmapList == null || onlineBitmapList.isEmpty();
    }
    
    public void setBox(String box) {
        this.box = box;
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

    public void setEnter(String enter) {
        this.enter = enter;
    }
    
    public void setFileModel(int fileModel) {
        this.fileModel = fileModel;
    }
    
    public void setLeft(String left) {
        this.left = left;
    }
    
    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setOnlineBitmapList(List<String> onlineBitmapList) {
        this.onlineBitmapList = onlineBitmapList;
    }
    
    public void setRight(String right) {
        this.right = right;
    }
}
