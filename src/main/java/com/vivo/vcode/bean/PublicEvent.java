/*
 * Carries one public statistics event: a module id, an event id, a string parameter map and an
 * optional clicked view. One constructor takes caller parameters and, for the module's launch,
 * first-launch or exit event, adds an is_new entry from SystemUtil.isNewUser. The other builds
 * parameters from a view: the current page from PageTracker, a control type name and the control's
 * text or resource name, plus is_new for launch and first-launch events. Accessors return and
 * replace fields directly, without copying.
 */
package com.vivo.vcode.bean;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公开统计事件实体类
 */
@Keep
public class PublicEvent {

    /**
     * Keys written into the parameter map by the view constructor and by the is_new step.
     */
    public static final String PARAMS_CTRL_CONTENT = "ctrl_content";
    public static final String PARAMS_CTRL_TYPE = "ctrl_type";
    public static final String PARAMS_DURATION = "duration";
    public static final String PARAMS_IS_NEW = "is_new";
    public static final String PARAMS_PAGE = "page";
    public static final String PARAMS_URL = "url";

    /**
     * Set only by the view constructor or setControl; it stays null for events built from a map.
     */
    private View mControl;

    private String mEventId;
    private String mModuleId;
    private Map<String, String> mParams;

    /**
     * 指定是模块id和事件id的构造函数
     * @param moduleId 模块id
     * @param eventId 事件id
     * @param params 用户自定义参数
     */
    public PublicEvent(String moduleId, String eventId, Map<String, String> params) {
        this.mModuleId = moduleId;
        this.mEventId = eventId;
        this.mParams = params;
        // is_new is written into the caller's own map in place; a null map skips this step and
        // stays null. Each CommonEventUtil result calls equals, so a null eventId simply fails the
        // match.
        if (params != null && (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getExitEventId(moduleId).equals(eventId))) {
            mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
        }
    }

    /**
     * 指定为某个控件的点击事件的构造函数
     * @param moduleId 模块id
     * @param eventId 事件id
     * @param control 控件
     */
    public PublicEvent(String moduleId, String eventId, View control) {
        mModuleId = moduleId;
        mEventId = eventId;
        mControl = control;

        // A new map built here, so the view constructor never shares parameters with the caller.
        mParams = new HashMap<String, String>();
        // Records whatever page PageTracker reports at the moment of construction.
        mParams.put(PARAMS_PAGE, PageTracker.getInstance().getCurrentPage());
        // The checks run in this order, and the first matching class decides ctrl_type and
        // ctrl_content.
        if (control instanceof Button) {
            mParams.put(PARAMS_CTRL_TYPE, "Button");
            mParams.put(PARAMS_CTRL_CONTENT, ((Button) control).getText().toString());
        } else if (control instanceof RadioButton) {
            mParams.put(PARAMS_CTRL_TYPE, "RadioButton");
            mParams.put(PARAMS_CTRL_CONTENT, ((RadioButton) control).getText().toString());
        } else if (control instanceof TextView) {
            mParams.put(PARAMS_CTRL_TYPE, "TextView");
            mParams.put(PARAMS_CTRL_CONTENT, ((TextView) control).getText().toString());
        } else if (control instanceof ImageButton) {
            mParams.put(PARAMS_CTRL_TYPE, "ImageButton");
            int id = control.getId();
            // An ImageButton has no text, so its resource entry name stands in as content; a view
            // with no id has no resource name and gets no content.
            if (id != View.NO_ID) {
                String resName = control.getContext().getResources().getResourceName(id);
                mParams.put(PARAMS_CTRL_CONTENT, resName);
            }
        } else if (control instanceof EditText) {
            mParams.put(PARAMS_CTRL_TYPE, "EditText");
            mParams.put(PARAMS_CTRL_CONTENT, ((EditText) control).getText().toString());
        } else {
            // Any other view, such as a plain ImageView or a layout, makes construction fail.
            throw new IllegalArgumentException("error type");
        }

        // Unlike the map constructor, this path adds no is_new entry for the exit event.
        if (mParams != null && (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId))) {
            mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
        }
    }

    public View getControl() {
        return mControl;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    /**
     * Returns the live map, so a caller's edits change this event.
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    public void setControl(View control) {
        this.mControl = control;
    }

    public void setModuleId(String moduleId) {
        this.mModuleId = moduleId;
    }

    /**
     * Stores the given map without copying it.
     */
    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    @Override
    public String toString() {
        // Only the event id appears in the string; params and module id are left out.
        return StringUtil.concat("mEventId:", mEventId);
    }
}
