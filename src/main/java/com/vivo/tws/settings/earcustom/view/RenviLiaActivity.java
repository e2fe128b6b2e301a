/*
 * Settings screen for one Bluetooth earbud device that lists ear sound effects. It lets the user
 * turn the feature on, pick a preset or custom effect, record a new one, and rename or delete
 * custom ones. onCreate reads the device from the intent, builds a RenviLiaRepository for its
 * address, and wires a header switch, a ListView backed by RenviLiaAdapter, and a bottom button.
 * onResume reloads the repository and asks the TWS service for the effect currently on the earbud;
 * the JSON reply is applied on the UI thread. The editing flag switches the title and bottom
 * buttons between normal use and a multi-select delete mode.
 */
package com.vivo.tws.settings.earcustom.view;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.ParcelBody;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vivotitleview.BbkTitleView;
import com.vivo.vivowidget.BbkMoveBoolButton;

import java.util.List;

import app.renvilia.ui.RenviLiaAdapter;

import base.BaseActivity;

import app.dialog.NormalDialog;

import ui.dialog.NameInputDialog;

import tws.renvilia.RenviLiaRepository;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

public class RenviLiaActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "RenviLiaActivity";

    private BbkTitleView titleView;

    private ListView listView;
    private BbkMoveBoolButton enableSwitch;
    private RenviLiaAdapter earAdapter;

    /**
     * Created in onCreate only once a device is known; the adapter, the title button logic and the
     * remote request all read from it.
     */
    private RenviLiaRepository renviLiaManager;
    private BluetoothDevice device;
    /**
     * Pending request for the earbud's current effect. It is replaced on each onResume and
     * unsubscribed after its first response or in onDestroy.
     */
    private AsyncCall asyncCall;
    private CustomAnimRoundRectButton customSoundButton;
    /**
     * List position, header excluded, of the item last long-clicked. Custom effects start at
     * position 6, so selectedPosition - 6 is the repository index used by rename and delete.
     */
    private int selectedPosition;
    private String selectedItemTitle;
    /**
     * True while the list is in multi-select delete mode; the title buttons, the bottom button and
     * back handling all branch on it.
     */
    private boolean editing = false;


    /**
     * Applies an effect reported by the earbud: it turns the switch and controls on, selects the
     * matching row and holds that effect in the repository.
     */
    private void applyRenviLiaBean(RenviLiaBean bean) {
        int effectIndex = renviLiaManager.resolveBeanIndex(bean);
        // -1 means the repository found no effect matching the reported bean, so the screen is
        // left unchanged.
        if (effectIndex == -1) {
            return;
        }
        enableSwitch.setChecked(true);
        earAdapter.setItemsEnabled(true);
        listView.setEnabled(true);
        customSoundButton.setClickable(true);
        customSoundButton.setEnabled(true);
        earAdapter.selectItem(effectIndex);
        renviLiaManager.holdEffect(effectIndex);
        updateTitleButtons();
    }


    /**
     * Outside edit mode the left title button closes the screen; inside it, the button toggles
     * select-all.
     */
    private void onLeftButtonClick(View view) {
        if (!editing) {
            finish();
            return;
        }
        earAdapter.toggleSelectAll();
        if (earAdapter.isAllChecked()) {
            // The label offers the opposite action: once everything is checked it offers "select
            // none".
            titleView.setLeftButtonText(getString(StringRes.tws_human_ear_select_none));
        } else {
            titleView.setLeftButtonText(getString(StringRes.tws_human_ear_select_all));
        }
        // Here the bottom delete button is enabled only when every item is checked, not merely
        // some.
        customSoundButton.setClickable(earAdapter.isAllChecked());
        customSoundButton.setEnabled(earAdapter.isAllChecked());
    }


    /**
     * Parses the JSON parameter of the service reply into a RenviLiaBean. It is called from the
     * subscriber callback, so the UI update is posted with runOnUiThread.
     */
    private void handleReceivedData(String data) {
        if (data == null) {
            return;
        }

        TwsLog.debug(TAG, "receive data: " + data);

        RenviLiaBean bean = null;

        try {
            Gson gson = new Gson();
            bean = gson.fromJson(data, RenviLiaBean.class);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "convert data to RenviLiaBean failed.", e);
        }


        // A reply without gain or seq cannot be matched to an effect, so it is ignored.
        if (bean == null || bean.getGain() == null || bean.getSeq() == null) {
            TwsLog.debug(TAG, "receive a empty data, ignore it");
            return;
        }

        final RenviLiaBean renviLiaBean = bean;
        runOnUiThread(() -> applyRenviLiaBean(renviLiaBean));
    }


    /**
     * Toggles edit mode, which only works while the feature switch is on.
     */
    private void onRightButtonClick(View view) {
        if (!enableSwitch.isChecked()) {
            return;
        }
        if (null != earAdapter) {
            if (!editing) {
                earAdapter.enterEditMode();
                // In edit mode the bottom button turns into a delete button, disabled until
                // onItemClick or select-all checks rows.
                customSoundButton.setText(StringRes.tws_human_ear_delete);
                customSoundButton.setClickable(false);
                customSoundButton.setEnabled(false);
            } else {
                earAdapter.exitEditMode();
                customSoundButton.setText(StringRes.tws_human_ear_custom_effect);
                customSoundButton.setClickable(true);
                customSoundButton.setEnabled(true);
            }
            editing = !editing;
            if (editing) {
                titleView.setRightButtonText(getString(StringRes.tws_human_ear_cancel));
                titleView.setLeftButtonText(getString(StringRes.tws_human_ear_select_all));
            } else {
                titleView.setRightButtonText(getString(StringRes.tws_human_ear_edit));
                titleView.setLeftButtonIcon(2);
            }
        }
    }

    /**
     * Single-item delete from the context menu; the positive button runs deleteCurrentItem, which
     * uses selectedPosition.
     */
    private void confirmDeleteItem() {
        NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setTitle(getString(StringRes.tws_human_ear_delete));
        normalDialog.setMessage(getString(StringRes.tws_human_ear_delete_effect));
        normalDialog.setPositiveText(getString(StringRes.tws_human_ear_sure));
        normalDialog.setNegativeText(getString(StringRes.tws_human_ear_cancel));
        normalDialog.setPositiveListener(this::deleteCurrentItem);
        normalDialog.show();
    }

    private void confirmDeleteItems(List<Integer> indexList) {
        // The count serves both to pick the plural form and as the format argument, so three
        // checked items give the plural text with 3 in it.
        String message = getResources().getQuantityString(StringIds.tws_human_ear_delete_n_effect, indexList.size(), indexList.size());

        NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setTitle(getString(StringRes.tws_human_ear_delete));
        normalDialog.setPositiveText(getString(StringRes.tws_human_ear_sure));
        normalDialog.setNegativeText(getString(StringRes.tws_human_ear_cancel));
        normalDialog.setMessage(message);
        // The lambda captures the list of checked items as it was when the dialog opened.
        normalDialog.setPositiveListener(() -> deleteItems(indexList));
        normalDialog.show();
    }

    private void showRenameDialog() {
        NameInputDialog nameInputDialog = new NameInputDialog(this);
        // Converts the list position to a custom-effect index, so position 6 is the first custom
        // bean (index 0), and pre-fills its current name.
        RenviLiaBean bean = renviLiaManager.getBean(selectedPosition - 6);
        if (bean != null) {
            nameInputDialog.setName(bean.getName());
        }
        // Confirmation goes through onRenameConfirmed, which keeps the dialog open when the name
        // is already taken.
        nameInputDialog.setListener((dialog1, input) -> onRenameConfirmed(nameInputDialog, dialog1, input));
        nameInputDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ViewUtils.applyTextViewStyle(customSoundButton);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_human_ear);

        // Without a device there is no address for the repository, so the screen finishes before
        // any view is set up.
        device = getIntent().getParcelableExtra("key_device");
        if (device == null) {
            TwsLog.debug(TAG, "no device connected, exit!");
            finish();
            return;
        }
        // The repository must exist before initListViewAndButton, because the adapter is built
        // from it.
        renviLiaManager = new RenviLiaRepository(this, device.getAddress());
        initToolBar();
        initListViewAndButton();
        initListeners();
        updateTitleButtons();
    }

    @Override
    protected void onDestroy() {
        // Stops a reply that is still pending from reaching this destroyed activity.
        if (null != asyncCall) {
            asyncCall.unSubscribe();
        }
        super.onDestroy();
    }

    private void initToolBar() {
        titleView = findViewById(ViewIds.toolbar);
        titleView.setCenterText(getString(StringRes.tws_human_ear));
        ViewUtils.applyTextViewStyle(titleView.getCenterView());

        titleView.P();
        titleView.setLeftButtonIcon(2);
        titleView.setLeftButtonClickListener(this::onLeftButtonClick);

        titleView.Q();
        titleView.setRightButtonText(getString(StringRes.tws_human_ear_edit));
        titleView.setRightButtonClickListener(this::onRightButtonClick);
    }

    private void initListViewAndButton() {
        ViewGroup.MarginLayoutParams layoutParams;
        customSoundButton = findViewById(ViewIds.custom_sound_btn);
        layoutParams = (ViewGroup.MarginLayoutParams) customSoundButton.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the button spans the width minus the 48dp
        // side margins.
        layoutParams.width = -1;
        layoutParams.height = ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_60);
        layoutParams.leftMargin = layoutParams.rightMargin = ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_48);
        customSoundButton.setTextSize(16);
        // Inflated without a parent because ListView.addHeaderView attaches it as the list's first
        // row, index 0.
        View adaptHead = LayoutInflater.from(this).inflate(LayoutRes.ear_adaptor_head, null);
        customSoundButton.setLayoutParams(layoutParams);

        enableSwitch = adaptHead.findViewById(ViewIds.checkBox);
        // The feature starts off, so the list and its items stay disabled until the user turns the
        // switch on or the earbud reports an active effect.
        enableSwitch.setChecked(false);
        listView = findViewById(ViewIds.listView_content);
        listView.addHeaderView(adaptHead);

        earAdapter = new RenviLiaAdapter(this, renviLiaManager, device);
        listView.setAdapter(earAdapter);

        earAdapter.setItemsEnabled(enableSwitch.isChecked());
        listView.setEnabled(enableSwitch.isChecked());
        ViewUtils.applyTextViewStyle(customSoundButton);
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        customSoundButton.setOnClickListener(this);
        customSoundButton.setClickable(enableSwitch.isChecked());
        customSoundButton.setEnabled(enableSwitch.isChecked());
        // Long clicks that onItemLongClick does not consume open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);
        enableSwitch.setOnBBKCheckedChangeListener((bbkMoveBoolButton, on) -> onEnableSwitchChanged(bbkMoveBoolButton, on));
    }

    /**
     * In edit mode, back leaves edit mode and restores the normal buttons, as the right title
     * button does, instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            editing = false;
            earAdapter.exitEditMode();
            customSoundButton.setText(StringRes.tws_human_ear_custom_effect);
            customSoundButton.setClickable(true);
            customSoundButton.setEnabled(true);
            titleView.setLeftButtonIcon(2);
            titleView.setRightButtonText(getString(StringRes.tws_human_ear_edit));
            updateTitleButtons();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.custom_sound_btn) {
            if (!editing && enableSwitch.isChecked()) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 11 is matched in onRequestPermissionsResult, which opens the
                    // test screen once the grant arrives.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 11);
                } else {
                    openRenviLiaTest();
                }
            }
            if (editing) {
                confirmDeleteItems(earAdapter.getCheckedItems());
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        contextMenu.setHeaderTitle(selectedItemTitle);
        contextMenu.add(1,0,1,getString(StringRes.tws_human_ear_delete));
        contextMenu.add(1, 1, 2, getString(StringRes.tws_human_ear_rename));
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getGroupId() == 1) {
            switch (menuItem.getItemId()) {
                case 0:
                    TwsLog.debug(TAG, "do delete! - " + selectedPosition);
                    confirmDeleteItem();
                    break;
                case 1:
                    TwsLog.debug(TAG, "do rename! - " + selectedPosition);
                    showRenameDialog();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Returning true consumes the long click and suppresses the context menu; returning false lets
     * it open.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        // With the single header row, list index 7 is position 6, the first custom effect, so
        // presets and the header never get a menu.
        if (index < 7 || editing || !enableSwitch.isChecked()) {
            return true;
        }

        selectedItemTitle = (String) ((TextView) view.findViewById(ViewIds.example_title)).getText();
        // Subtracting the header count turns the list index into the adapter position, so index 7
        // becomes 6.
        selectedPosition = index - listView.getHeaderViewsCount();
        TwsLog.debug(TAG, "create option menu: " + selectedItemTitle + ", position: " + selectedPosition);
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        TwsLog.debug(TAG, "onItemClick position : " + index);
        // Index 0 is the header row holding the switch, which handles its own clicks.
        if (index == 0) {
            return;
        }
        if (enableSwitch.isChecked()) {
            // Example: list index 4 minus one header gives position 3. That selects preset 3 - 2 =
            // 1, while position 8 selects custom effect 2.
            int position = index - listView.getHeaderViewsCount();
            TwsLog.debug(TAG, "onItemClick: " + position);
            earAdapter.selectItem(position);
            // Outside edit mode the bottom button stays enabled; in edit mode only when something is checked.
            customSoundButton.setClickable(!editing || !earAdapter.getCheckedItems().isEmpty());
            customSoundButton.setEnabled(!editing || !earAdapter.getCheckedItems().isEmpty());
            if (!editing) {
                // Positions 2..4 are preset effects, positions from 6 on are custom effects.
                if (position >= 2 && position <= 4) {
                    renviLiaManager.selectPresetEffect(position - 2);
                } else if (position > 5) {
                    renviLiaManager.selectCustomEffect(position - 6);
                }
            }
            if (editing) {
                if (earAdapter.isAllChecked()) {
                    titleView.setLeftButtonText(getString(StringRes.tws_human_ear_select_none));
                } else {
                    titleView.setLeftButtonText(getString(StringRes.tws_human_ear_select_all));
                }
            }
        }
    }

    /**
     * Opens the recording screen for a new custom effect, unless the repository already reports 10
     * or more.
     */
    private void openRenviLiaTest() {
        if (renviLiaManager.getCount() >= 10) {
            Toast.makeText(this, StringRes.tws_human_count_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, RenviLiaTestActivity.class);
        intent.putExtra("key_bluetooth", device);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            // The test screen opens only if no grant result was a denial.
            if (allGranted) {
                openRenviLiaTest();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != renviLiaManager) {
            renviLiaManager.loadBeans();
            // After returning from a new recording, the first item is selected and the flag is
            // reset so later resumes keep the user's choice.
            if (renviLiaManager.hasNewEffect()) {
                if (null != earAdapter) {
                    earAdapter.clearSelection();
                    earAdapter.selectFirstItem();
                    renviLiaManager.selectFirstEffect();
                }
                renviLiaManager.setNewEffect(false);
            }
            // the effect on the earbud, also when one was put on it from its detail page
            requestRenviLiaData();
        }
        updateTitleButtons();
        if (null != earAdapter) {
            // Redraws the rows from the beans that loadBeans just reloaded.
            earAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the header switch. Turning it off clears the active effect in the repository and
     * disables the list and the bottom button.
     */
    private void onEnableSwitchChanged(BbkMoveBoolButton bbkMoveBoolButton, boolean isChecked) {
        if (isChecked) {
            customSoundButton.setClickable(true);
            customSoundButton.setEnabled(true);
            listView.setEnabled(true);
            if (null != earAdapter) {
                // Turning the feature back on re-applies the adapter's selected item.
                earAdapter.applySelection();
            }
        } else {
            renviLiaManager.clearEffect();
            customSoundButton.setClickable(false);
            customSoundButton.setEnabled(false);
            listView.setEnabled(false);
            titleView.setLeftButtonText(null);
            titleView.setLeftButtonIcon(2);
        }
        if (null != earAdapter) {
            earAdapter.setItemsEnabled(isChecked);
            // Either way the adapter leaves edit mode.
            earAdapter.exitEditMode();
        }
        updateTitleButtons();
    }

    private void updateTitleButtons() {
        // Which of the two title-view calls runs depends on both the switch being on and the
        // repository having at least one effect.
        if (enableSwitch.isChecked() && renviLiaManager.getCount() != 0) {
            titleView.Q();
            return;
        }
        titleView.G();
    }

    /**
     * indexList holds custom-effect indexes, so the +6 converts each one to its adapter position
     * before checking whether it is the selected item.
     */
    private void deleteItems(List<Integer> indexList) {
        for (Integer position : indexList) {
            TwsLog.debug(TAG, "delete item: " + position);
            if (earAdapter.isChecked(position + 6)) {
                // When a deleted effect is the one in use, the effect and the selection are
                // cleared before the bean disappears.
                renviLiaManager.clearEffect();
                earAdapter.clearSelection();
            }
        }
        // Beans are removed from the repository first, then the matching rows from the adapter,
        // both with the same custom indexes.
        renviLiaManager.removeBeans(indexList);
        earAdapter.deleteItems(indexList);
        customSoundButton.setText(StringRes.tws_human_ear_custom_effect);
        earAdapter.exitEditMode();
        editing = false;
        titleView.setRightButtonText(getString(StringRes.tws_human_ear_edit));
        updateTitleButtons();
        titleView.setLeftButtonIcon(2);
    }


    private void deleteCurrentItem() {
        // selectedPosition is already an adapter position, so no offset is needed here, unlike the
        // removals below.
        if (earAdapter.isChecked(selectedPosition)) {
            earAdapter.clearSelection();
            renviLiaManager.clearEffect();
        }
        renviLiaManager.removeBean(selectedPosition - 6);
        earAdapter.deleteItem(selectedPosition - 6);
        customSoundButton.setText(StringRes.tws_human_ear_custom_effect);
        earAdapter.notifyDataSetChanged();
    }

    private void onRenameConfirmed(NameInputDialog nameInputDialog, Dialog dialog, String name) {
        // A duplicate name shows a tip and keeps the dialog open for another try.
        if (renviLiaManager.containsName(name)) {
            nameInputDialog.showRepeatTip();
            return;
        }
        renviLiaManager.renameBean(name, selectedPosition - 6);
        // If the renamed effect is the one selected, it is passed to updateCustomEffect again with
        // its index and true.
        if (earAdapter.isChecked(selectedPosition)) {
            renviLiaManager.updateCustomEffect(selectedPosition - 6, true);
        }
        earAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Requests the current ear effect from the TWS service and handles its response.
     */
    private void requestRenviLiaData() {
        // The packet names the report_ear_effect query and carries the device address, with no
        // parameter of its own.
        TwsVipcPacket request =
                new TwsVipcPacket(
                        "report_ear_effect",
                        PacketType.TYPE_RESPONSE.getValue(),
                        device.getAddress(),
                        null);
        // The request goes to the com.vivo.tws settings_feature endpoint as action 2 and is
        // answered asynchronously.
        asyncCall =
                Request.obtain(
                                "com.vivo.tws", "settings_feature")
                        .action(2)
                        .body(ParcelBody.create(request))
                        .asyncCall();
        asyncCall.onSubscribe(
                new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        TwsVipcPacket data =
                                (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
                        // A reply without a parcel goes through the same path with null, which
                        // handleReceivedData ignores.
                        if (data == null) {
                            handleReceivedData(null);
                        } else {
                            TwsLog.debug(TAG, data.toString());
                            handleReceivedData(data.getParam());
                        }
                        // Only the first response is handled; a new subscription is made on the
                        // next onResume.
                        asyncCall.unSubscribe();
                    }
                });
        renviLiaManager.release();
    }
}
