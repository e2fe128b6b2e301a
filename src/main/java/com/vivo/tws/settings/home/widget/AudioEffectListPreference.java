/*
 * List preference for choosing an audio effect, shown in a ChoiceListDialog with fixed title and
 * description strings instead of the stock list dialog. The dialog is created on the first bind,
 * and a click opens it filled with the entries, entry values and current value. Picking an item
 * passes its tag to the change listener and closes the dialog.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import app.resources2.StringRes;

import app.util2.TwsLog;

import com.vivo.ui.base.widget.ChoiceListDialog;
import com.vivo.ui.base.widget.VivoListPreference;

import java.util.Arrays;
import java.util.List;

public class AudioEffectListPreference extends VivoListPreference {
    private ChoiceListDialog listDialog;

    public AudioEffectListPreference(Context context) {      
        super(context);
    }

    public AudioEffectListPreference(Context context, AttributeSet attrs) {        
        super(context, attrs);
    }

    /**
     * Does nothing until onBindViewHolder has created the dialog, and ignores a click while the
     * dialog is already open. Entries become the visible labels, entry values go in as item
     * descriptions, and the current value marks the selected item.
     */
    private void showListItemAlert() {
        if (listDialog == null) {
            TwsLog.info("AudioEffectListPreference", "showListItemAlert is null");
            return;
        }
        if (listDialog.isShowing()) {
            TwsLog.info("AudioEffectListPreference", "showListItemAlert is showing");
            return;
        }
        TwsLog.info("AudioEffectListPreference", "showListItemAlert");
        List dialogStringList = Arrays.asList(getEntries());
        List dialogItemDescs = Arrays.asList(getEntryValues());
        String selectedTag = getValue();
        listDialog.show();
        listDialog.setTitle(getContext().getString(StringRes.vivo_earphone_audio_effect_twsneo));
        listDialog.setDescription(getContext().getString(StringRes.vivo_earphone_audio_effect_twsneo_desc));
        listDialog.setItems(dialogStringList, dialogItemDescs,selectedTag);
        listDialog.setSelectedItem(selectedTag);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The dialog is built only once per preference instance, so later rebinds reuse the same
        // dialog and listener.
        if (listDialog == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            listDialog = new ChoiceListDialog(context);
            listDialog.setCanceledOnTouchOutside(true);
            listDialog.setOnItemSelectListener(new ChoiceListDialog.OnItemSelectListener() {
                @Override
                public void onSelected(String tag) {
                    if (getOnPreferenceChangeListener() != null) {
                        TwsLog.info("AudioEffectListPreference", "onListItemClick onPreferenceChange tag == " + tag);
                        getOnPreferenceChangeListener().onPreferenceChange(AudioEffectListPreference.this, tag);
                    }
                    listDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onClick() {       
        showListItemAlert();
    }
}
