/*
 * Shows the privacy terms for one earbud address and lets the user switch consent on and off with
 * a single button. onCreate reads the device and peer addresses, then initPrivacyBean reads the
 * terms on a ThreadPool worker and posts message 1 to PrivacyHandler, which runs updateView on the
 * main thread. updateView finds or creates the address's DevicePrivacyBean in PrivacyManager,
 * renders the HTML with clickable links, and sets consent from the bean flag, else this address's
 * stored preference, else the peer's. Each click flips consent, reports it, saves it in the
 * TWS_DEVICE_PRIVACY preferences and updates the bean and the button label.
 */
package com.vivo.tws.privacy.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.util2.TwsLog;
import app.util2.ViewUtils;
import app.util3.ThreadPool;

import bluetooth2.PrivacyVivoUtils;
import com.vivo.tws.privacy.bean.DevicePrivacyBean;
import com.vivo.tws.settings.home.utils.HomeUtils;
import com.vivo.vivotitleview.BbkTitleView;
import com.vivo.vivowidget.AnimButton;

import base.BaseActivity;

import privacy.PrivacyManager;

import java.lang.ref.WeakReference;

import terms.TermsReader;

public class PrivacyTermsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys of the launching intent's extras for this earbud's address and the paired earbud's
     * address.
     */
    public static final String DEVICE = "DEVICE";
    public static final String DEVICE_OTHER = "DEVICE_OTHER";
    private static final String TAG = "PrivacyTermsActivity";
    private String mAddress;
    private PrivacyHandler mHandler;
    private String mPeerAddress;
    private PrivacyManager mPrivacyManager;
    /**
     * Current consent. updateView sets it and onClick toggles it, and the button label follows it:
     * the regret text when true, the agree text when false.
     */
    private boolean mPrivacyTermsPositve;
    private String mTermsStr;
    private AnimButton mTvPrivacyButton;
    private TextView mTvPrivacyDetail;

    private void initToolBar() {
        BbkTitleView titleView = findViewById(ViewIds.toolbar);
        titleView.setCenterText(getString(StringRes.privacy_and_statement_title));
        ViewUtils.applyTextViewStyle(titleView.getCenterView());
        titleView.P();
        titleView.setLeftButtonIcon(2);
        // The toolbar's left button just closes the activity.
        titleView.setLeftButtonClickListener(view -> finish());
    }

    /**
     * Reading the terms runs off the main thread. mTermsStr is assigned before the message is
     * sent, so updateView, triggered by that message, sees the loaded text.
     */
    private void initPrivacyBean() {
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PrivacyTermsActivity privacyTermsActivity = PrivacyTermsActivity.this;
                privacyTermsActivity.mTermsStr = TermsReader.read(privacyTermsActivity, "[vivo Earphone-VcodeEarphone] vivo Additional Privacy Terms - 20220115");
                Message obtainMessage = PrivacyTermsActivity.this.mHandler.obtainMessage();
                obtainMessage.what = 1;
                PrivacyTermsActivity.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    private void optionSpPrivacy(boolean agreed) {
        // Mode 0 is a private preference file. apply writes to disk asynchronously while the
        // in-memory value changes at once, so a later updateView in this process already sees the
        // new choice.
        SharedPreferences.Editor edit = getSharedPreferences("TWS_DEVICE_PRIVACY", 0).edit();
        edit.putBoolean(this.mAddress, agreed);
        edit.apply();
        updatePrivacyBean(agreed);
    }

    /**
     * If updateView has not yet created the bean, for example when the user taps before the terms
     * finish loading, the choice is saved to preferences only and the label is left as it is.
     */
    private void updatePrivacyBean(boolean agreed) {
        DevicePrivacyBean privacyBean = this.mPrivacyManager.getPrivacyBean(this.mAddress);
        if (privacyBean == null) {
            TwsLog.debug(TAG, "updatePrivacyBean privacyBean == null");
            return;
        }
        if (agreed) {
            privacyBean.setPrivacyTermsPositve(true);
            this.mTvPrivacyButton.setText(getString(StringRes.tws_privacy_regret_positive));
        } else {
            privacyBean.setPrivacyTermsPositve(false);
            this.mTvPrivacyButton.setText(getString(StringRes.tws_privacy_positive));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.tv_privacy_button) {
            // Each click inverts consent: false becomes true and reports 1, true becomes false and
            // reports 0. The new value is then saved and shown.
            this.mPrivacyTermsPositve = !this.mPrivacyTermsPositve;
            if (this.mPrivacyTermsPositve) {
                PrivacyVivoUtils.reportData(getApplicationContext(), 1, 19501, this.mAddress);
                TwsLog.info(TAG, "onClick, reportData, AGREE");
            } else {
                PrivacyVivoUtils.reportData(getApplicationContext(), 0, 19501, this.mAddress);
                TwsLog.info(TAG, "onClick, reportData, NOT_AGREE");
            }
            TwsLog.info(TAG, "tv_privacy_button click mPrivacyTermsPositve = " + this.mPrivacyTermsPositve);
            optionSpPrivacy(this.mPrivacyTermsPositve);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TwsLog.debug(TAG, "onCreate");
        setContentView(LayoutRes.activity_privacy_terms);
        initToolBar();
        this.mTvPrivacyDetail = (TextView) findViewById(ViewIds.tv_privacy_detail);
        this.mTvPrivacyButton = (AnimButton) findViewById(ViewIds.tv_privacy_button);
        // When HomeUtils reports the feature disabled, the button gets a different background and
        // its height and margins come from dimension resources. This happens before the listener
        // is set, whatever the intent holds.
        if (HomeUtils.isFeatureDisabled()) {
            this.mTvPrivacyButton.setBackgroundResource(DrawableRes.continue_btn);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mTvPrivacyButton.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(DimenRes.vivo_dp_39);
            layoutParams.leftMargin = (int) getResources().getDimension(DimenRes.vivo_dp_24);
            layoutParams.rightMargin = (int) getResources().getDimension(DimenRes.vivo_dp_24);
            layoutParams.bottomMargin = (int) getResources().getDimension(DimenRes.vivo_dp_39);
            this.mTvPrivacyButton.setLayoutParams(layoutParams);
        }
        this.mTvPrivacyButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Without an intent the method returns before the manager and handler exist, so no terms
        // are loaded and the detail text stays empty.
        if (intent == null) {
            TwsLog.debug(TAG, "intent == null");
            return;
        }
        Bundle extras = intent.getExtras();
        // With no extras both addresses stay null, and preference lookups then use null keys.
        if (extras != null) {
            this.mAddress = extras.getString(DEVICE);
            this.mPeerAddress = extras.getString(DEVICE_OTHER);
        }
        // The manager and handler must exist before initPrivacyBean, because the worker posts to
        // mHandler and updateView reads mPrivacyManager.
        this.mPrivacyManager = PrivacyManager.getInstance(getApplication());
        this.mHandler = new PrivacyHandler(this);
        initPrivacyBean();
    }

    private void updateView() {
        // The new bean is kept only when the manager has none for this address. In that case it is
        // given the address and registered, so later clicks can update it through
        // updatePrivacyBean.
        DevicePrivacyBean devicePrivacyBean = new DevicePrivacyBean();
        if (this.mPrivacyManager.getPrivacyBean(this.mAddress) == null) {
            devicePrivacyBean.setAddress(this.mAddress);
            this.mPrivacyManager.addPrivacyBean(devicePrivacyBean);
        } else {
            devicePrivacyBean = this.mPrivacyManager.getPrivacyBean(this.mAddress);
        }
        if (devicePrivacyBean != null) {
            devicePrivacyBean.setPrivacyTermsString(this.mTermsStr);
        }
        TextView textView = this.mTvPrivacyDetail;
        if (textView != null) {
            // Flag 0 is the legacy HTML mode. setClickableLinks then wires the rendered spans so
            // that a tap calls openLink with the tapped URLSpan.
            textView.setText(Html.fromHtml(this.mTermsStr, 0));
            PrivacyVivoUtils.setClickableLinks(this, this.mTvPrivacyDetail.getText(), this.mTvPrivacyDetail,
                    (view, span) -> openLink(view, span));
        }
        // The bean's in-memory flag takes priority: if it is already true, the preferences are not
        // read.
        if (devicePrivacyBean != null) {
            this.mPrivacyTermsPositve = devicePrivacyBean.isPrivacyTermsPositve();
        }
        if (this.mPrivacyTermsPositve) {
            this.mTvPrivacyButton.setText(getString(StringRes.tws_privacy_regret_positive));
            return;
        }
        // Fall back to the stored consent of this device, then of its peer
        SharedPreferences sharedPreferences = getSharedPreferences("TWS_DEVICE_PRIVACY", 0);
        // Example: if this address was stored as false, contains is true, so a peer stored as true
        // is ignored and consent stays false. If this address has no entry and the peer is true,
        // consent becomes true.
        this.mPrivacyTermsPositve = sharedPreferences.getBoolean(this.mAddress, false);
        if (!this.mPrivacyTermsPositve && !sharedPreferences.contains(this.mAddress)) {
            // Consent given on the peer earbud counts for this one too when this address has no
            // stored choice of its own, for example when only the other address was agreed to.
            this.mPrivacyTermsPositve = sharedPreferences.getBoolean(this.mPeerAddress, false);
        }
        if (this.mPrivacyTermsPositve) {
            // The flag is copied into the bean so the next updateView takes the early return
            // above. The preference for this address is not written on the peer fallback.
            if (devicePrivacyBean != null) {
                devicePrivacyBean.setPrivacyTermsPositve(true);
            }
            this.mTvPrivacyButton.setText(getString(StringRes.tws_privacy_regret_positive));
            return;
        }
        this.mTvPrivacyButton.setText(getString(StringRes.tws_privacy_positive));
    }

    /**
     * The tapped view is unused; only the span's URL is passed on to open the site.
     */
    private void openLink(View view, URLSpan span) {
        PrivacyVivoUtils.gotoWebsite(this, span.getURL());
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a message still pending
     * does not keep a finished activity alive. Created in onCreate, it handles messages on the
     * main thread, which lets updateView touch views. Only what == 1 does anything, and only while
     * the activity is still referenced.
     */
    private static class PrivacyHandler extends Handler {
        private WeakReference<PrivacyTermsActivity> mWeakReference;

        public PrivacyHandler(PrivacyTermsActivity privacyTermsActivity) {
            this.mWeakReference = new WeakReference<>(privacyTermsActivity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            PrivacyTermsActivity privacyTermsActivity = this.mWeakReference.get();
            if (message.what == 1 && privacyTermsActivity != null) {
                privacyTermsActivity.updateView();
            }
        }
    }
}
