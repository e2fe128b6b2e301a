/*
 * List preference that replaces the stock dialog with a reusable ChoiceListDialog. A click builds
 * the dialog once, fills it with the current entries, values and selected value, and shows it.
 * Picking an item sends the chosen tag to the change listener and closes the dialog.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import app.util2.TwsLog;

import java.util.Arrays;
import java.util.List;

public class TwsListPreference extends VivoListPreference {

    private ChoiceListDialog listDialog;

    public TwsListPreference(Context context) {
        super(context);
    }

    public TwsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    private void createListDialog() {
        listDialog = new ChoiceListDialog(getContext());
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.setOnItemSelectListener(new ChoiceListDialog.OnItemSelectListener() {
            @Override
            public void onSelected(String tag) {
                // The choice goes only to the change listener; with no listener it is dropped, and
                // the stored value is never set here.
                if (getOnPreferenceChangeListener() != null) {
                    TwsLog.info("TwsListPreference", "onListItemClick onPreferenceChange tag == " + tag);
                    getOnPreferenceChangeListener().onPreferenceChange(TwsListPreference.this, tag);
                }
                listDialog.dismiss();
            }
        });
    }

    private void showListDialog() {
        if (listDialog == null) {
            TwsLog.info("TwsListPreference", "showListItemAlert is null");
            createListDialog();
        }
        // Repeated clicks while the dialog is open do nothing.
        if (listDialog.isShowing()) {
            TwsLog.info("TwsListPreference", "showListItemAlert is showing");
            return;
        }
        TwsLog.info("TwsListPreference", "showListItemAlert");
        // Nothing is shown when entries or values are missing or empty; the dialog created above
        // is kept for the next click.
        if (getContext() == null || getEntries() == null || getEntryValues() == null || getEntries().length == 0
                || getEntryValues().length == 0) {
            TwsLog.info("TwsListPreference", "onBindViewHolder getContext(): "
                    + getContext()
                    + " , getEntries(): "
                    + Arrays.toString(getEntries())
                    + " , getEntryValues(): "
                    + Arrays.toString(getEntryValues()));
            return;
        }
        List entries = Arrays.asList(getEntries());
        List entryValues = Arrays.asList(getEntryValues());
        String value = getValue();
        listDialog.show();

        listDialog.setTitle(getTitle());
        listDialog.setItems(entries, entryValues, value);
        listDialog.setSelectedItem(value);
    }

    @Override
    protected void onClick() {
        showListDialog();
    }
}
