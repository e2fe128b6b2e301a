/*
 * List preference that replaces the stock list dialog with a ChoiceListDialog and adds an optional
 * extra summary line. The constructor chooses the OS2 or classic row layout and arrow widget, then
 * reads the dialogItemDesc and summaryEx attributes. Each bind shows or hides the extra summary
 * and, on the first bind, creates the dialog. A click opens the dialog with entries, entry values,
 * the current value and the per-item descriptions, and a pick goes to the change listener through
 * onListItemSelected.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import app.resources2.LayoutRes;
import resources.Styleables;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import com.vivo.ui.base.widget.ChoiceListDialog;
import com.vivo.ui.base.widget.VivoListPreference;

import java.util.Arrays;
import java.util.List;

public class CommonListPreference extends VivoListPreference {
    private List<String> dialogItemDescs;
    private ChoiceListDialog listDialog;
    private String summaryEx = null;

    public CommonListPreference(Context context) {        
        this(context, null);
    }

    public CommonListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ViewUtils.isSupportedDevice()) {
            setLayoutResource(LayoutRes.preference_common_list_layout_os2);
            setWidgetLayoutResource(LayoutRes.btn_arrow_os2);
        }else {
            setLayoutResource(LayoutRes.preference_common_list_layout);
            setWidgetLayoutResource(LayoutRes.btn_arrow);
        }
        readAttributes(context, attrs);
    }

    /**
     * dialogItemDesc must reference a string array, and -1 marks the attribute as absent. If
     * getStringArray fails, the error is logged and dialogItemDescs stays null, which is then what
     * the dialog receives.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.CommonListPreference);

        int dialogItemDescResId = typedArray.getResourceId(Styleables.CommonListPreference_dialogItemDesc, -1);
        if (dialogItemDescResId != -1) {
            try {
                dialogItemDescs = Arrays.asList(context.getResources().getStringArray(dialogItemDescResId));
            } catch (Exception themeColor) {
                TwsLog.error("CommonListPreference", "dialogItemDesc must be array, like @array/xxx");
            }
        }

        summaryEx = typedArray.getString(Styleables.CommonListPreference_summaryEx);
        typedArray.recycle();
    }

    /**
     * Forwards the picked tag as the new value without calling setValue, so persisting it is left
     * to the listener; the dialog closes either way.
     */
    private void onListItemSelected(String tag) {
        if (getOnPreferenceChangeListener() != null) {
            TwsLog.info("CommonListPreference", "onListItemClick onPreferenceChange tag == " + tag);
            getOnPreferenceChangeListener().onPreferenceChange(this, tag);
        }
        listDialog.dismiss();
    }

    /**
     * A click before the first bind finds no dialog and only logs. Entry values are passed as the
     * item summaries alongside the optional descriptions.
     */
    private void showListDialog() {
        if (listDialog == null) {
            TwsLog.debug("CommonListPreference", "showListDialog: Dialog is NULL");
            return;
        }
        if (listDialog.isShowing()) {
            TwsLog.debug("CommonListPreference", "the list dialog is showing");
            return;
        }
        TwsLog.debug("CommonListPreference", "showListDialog");
        List dialogStringList = Arrays.asList(getEntries());
        List dialogSummaries = Arrays.asList(getEntryValues());
        String selectedTag = getValue();

        listDialog.show();
        listDialog.setTitle(getDialogTitle());
        listDialog.setDescription(getDialogMessage());
        listDialog.setItemsWithDescriptions(dialogStringList, dialogSummaries, selectedTag, dialogItemDescs);
        listDialog.setSelectedItem(selectedTag);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summaryExTV = (TextView)holder.findViewById(ViewIds.summary_ex);
        // This is decided on every bind so a rebound row never keeps a stale extra summary; an
        // empty or missing summaryEx hides the view.
        if (!TextUtils.isEmpty(summaryEx)) {
            summaryExTV.setVisibility(View.VISIBLE);
            summaryExTV.setText(summaryEx);
        }else {
            summaryExTV.setVisibility(View.GONE);
        }

        if (listDialog == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            listDialog = new ChoiceListDialog(context);
            listDialog.setOnItemSelectListener(tag -> CommonListPreference.this.onListItemSelected(tag));
        }
    }

    @Override
    protected void onClick() {       
        showListDialog();
    }
}
