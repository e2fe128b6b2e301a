/*
 * Screen that shows which earbuds are worn and starts the fast-learning flow. Its presenter is
 * built with the device taken from the launching intent. The presenter pushes ear and model
 * updates back through onEarStatusChanged, which swaps the case pictures, colours the side labels,
 * and enables the start button when at least one earbud is in. A start tap reads the presenter's
 * latest ear state. With both earbuds in, it goes straight to the next screen. With one earbud in,
 * it opens a single-wear dialog whose continue callback also moves on.
 */
package com.vivo.tws.fast_learning.detection;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.tws.fast_learning.home.RalleLixActivity;
import com.vivo.vivotitleview.BbkTitleView;
import com.vivo.vivowidget.AnimRoundRectButton;

import app.learning.SingleWearDialog;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import app.ui.base.BaseMvpActivity;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;

import app.util3.BitFlags;

import contract.WearDetectionView;

import utils.DeviceUtils;

public class WearDetectionActivity extends BaseMvpActivity<WearDetectionView, WearDetectionPresenter>
        implements WearDetectionView, SingleWearDialog.WearListener {

    private BluetoothDevice device;
    private BbkTitleView titleView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView leftSmallIcon;
    private ImageView rightSmallIcon;
    private TextView titleText;
    private TextView contentText;
    private TextView leftText;
    private TextView rightText;
    private AnimRoundRectButton startButton;
    private SingleWearDialog wearDialog;
    private final int initialValue = Integer.MIN_VALUE;

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_wear_detection;
    }

    @Override
    protected void initData() {
        // Needs initView to have already found titleView and startButton.
        titleView.setLeftButtonClickListener(this::onBackClicked);
        startButton.setOnClickListener(this::onStartClicked);
    }

    @Override
    protected void initListeners() {
        titleView.setCenterText("");
        titleView.P();
        titleView.setLeftButtonIcon(2);

        titleText.setTypeface(TwsTypeFace.getTypeface(75, 0));
        contentText.setTypeface(TwsTypeFace.getTypeface(55, 0));
        leftText.setTypeface(TwsTypeFace.getTypeface(65, 0));
        rightText.setTypeface(TwsTypeFace.getTypeface(65, 0));
        startButton.setTypeface(TwsTypeFace.getTypeface(80, 0));

        applyConfiguration(getResources().getConfiguration());
    }

    @Override
    protected WearDetectionPresenter createPresenter() {
        // The device is whatever parseIntent stored; a null one makes the presenter skip its
        // callback registration and its status request.
        return new WearDetectionPresenter(this, device);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    private void applyConfiguration(Configuration newConfig) {
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onStartClicked(View view) {
        if (presenter != null) {
            int earState = presenter.getEarState();
            // The presenter reports flag 4 as the left earbud in and flag 8 as the right, so this
            // branch needs at least one earbud worn.
            if (BitFlags.isFlag4(earState) || BitFlags.isFlag8(earState)) {
                if (BitFlags.isFlag4(earState) && BitFlags.isFlag8(earState)) {
                    gotoRalleLix();
                    return;
                }

                // The dialog is built once, with the ear state seen at that first tap, and reused
                // on later taps.
                if (wearDialog == null) {
                    wearDialog = SingleWearDialog.newInstance(earState);
                    wearDialog.setWearListener(this);
                }

                // isAdded keeps repeated taps from showing the same fragment twice.
                if (!wearDialog.isAdded()) {
                    wearDialog.show(getSupportFragmentManager(), "SingleWearDialogFragment");
                }
            } else {
                // With no earbud worn, nothing happens beyond a log line; once a status has
                // arrived, updateEarIcons also disables the button in this case.
                TwsLog.info("WearDetectionActivity", "Abnormal Wearing !");
            }
        }
    }

    @Override
    protected void initView() {
        titleView = findViewById(ViewIds.toolbar);
        leftIcon = findViewById(ViewIds.iv_left);
        rightIcon = findViewById(ViewIds.iv_right);
        leftSmallIcon = findViewById(ViewIds.iv_left_small);
        rightSmallIcon = findViewById(ViewIds.iv_right_small);
        titleText = findViewById(ViewIds.tv_title);
        contentText = findViewById(ViewIds.tv_content);
        leftText = findViewById(ViewIds.tv_left);
        rightText = findViewById(ViewIds.tv_right);
        startButton = findViewById(ViewIds.btn_start_learning);
    }

    @Override
    protected void parseIntent(Intent intent) {
        // Reads the same "device" extra that gotoRalleLix passes on.
        device = intent.getParcelableExtra("device");
        if (device == null) {
            TwsLog.error("WearDetectionActivity", "device is null !");
            // Without a device the screen closes at once, since the presenter's requests and
            // callbacks all depend on it.
            finish();
            return;
        }
        TwsLog.info("WearDetectionActivity", "device: " + device + ", name: " + device.getName());
    }

    public void gotoRalleLix() {
        try {
            Intent intent = new Intent(this, RalleLixActivity.class);
            // Hands the same device on under the "device" key, then finishes so that going back
            // skips this screen; a failed start is only logged.
            intent.putExtra("device", device);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            TwsLog.errorWithThrowable("WearDetectionActivity", "gotoRalleLix: ", e);
        }
    }

    @Override
    public void onCancel() {
        TwsLog.info("WearDetectionActivity", "OnSingleWearListener onCancel !");
    }

    @Override
    public void onContinue() {
        // Continuing from the single-wear dialog proceeds just as if both earbuds were worn.
        gotoRalleLix();
    }

    @Override
    public void onEarStatusChanged(int model, boolean leftIn, boolean rightIn) {
        updateCaseImages(model);
        updateEarIcons(leftIn, rightIn);
    }

    /**
     * Both icons are used without null checks, so initView must have filled them before any status
     * arrives.
     */
    private void updateCaseImages(int model) {
        leftIcon.setImageResource(DeviceUtils.getLeftImageRes(model));
        rightIcon.setImageResource(DeviceUtils.getRightImageRes(model));
    }

    private void updateEarIcons(boolean left, boolean right) {
        if (leftSmallIcon != null) {
            leftSmallIcon.setImageResource(left ? DrawableRes.ic_fast_learning_left_small_enabled : DrawableRes.ic_fast_learning_left_small_default);
        }
        if (rightSmallIcon != null) {
            rightSmallIcon.setImageResource(right ? DrawableRes.ic_fast_learning_right_small_enabled : DrawableRes.ic_fast_learning_right_small_default);
        }

        if (leftText != null) {
            // A worn side uses color_FF579CF8 and an unworn side color_FF808080, matching the
            // enabled and default small icons above.
            int leftColor = getColor(left ? ColorRes.color_FF579CF8 : ColorRes.color_FF808080);
            leftText.setTextColor(leftColor);
        }
        if (rightText != null) {
            int rightColor = getColor(right ? ColorRes.color_FF579CF8 : ColorRes.color_FF808080);
            rightText.setTextColor(rightColor);
        }

        if (startButton != null) {
            // Enabled whenever at least one earbud is worn, which is the same condition
            // onStartClicked checks.
            startButton.setEnabled(left || right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a dialog that is actually showing is dismissed; the reference is then dropped so a
        // later tap cannot reuse it.
        if (wearDialog != null) {
            Dialog dialog = wearDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                wearDialog.dismiss();
            }
            wearDialog = null;
        }
    }
}
