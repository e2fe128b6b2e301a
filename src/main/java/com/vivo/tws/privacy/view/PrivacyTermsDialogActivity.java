/*
 * A dialog-styled AlertActivity that shows either the location terms or the privacy terms for one
 * address, depending on the ISLOCATION extra, and records the user's answer. onCreate builds the
 * dialog view, then a ThreadPool worker reads the matching terms and posts message 1 to
 * PrivacyHandler, whose updateView renders them with clickable links. The agree button is enabled
 * only while the checkbox is checked. Agree or cancel saves the answer under the address in
 * TWS_DEVICE_LOCATION or TWS_DEVICE_PRIVACY, updates the DevicePrivacyBean, reports it, and then
 * setBackResult returns a result code and closes the activity.
 */
package com.vivo.tws.privacy.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.internal.app.AlertActivity;
import com.vivo.tws.privacy.bean.DevicePrivacyBean;

import app.resources2.ColorRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import app.util2.TwsLog;
import app.util3.ThreadPool;

import bluetooth2.PrivacyVivoUtils;
import privacy.PrivacyManager;
import terms.TermsReader;

import java.lang.ref.WeakReference;

public class PrivacyTermsDialogActivity extends AlertActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String DEVICE = "DEVICE";
    /**
     * Boolean intent extra: true shows and records the location terms, and false or absent means
     * the privacy terms.
     */
    public static final String ISLOCATION = "ISLOCATION";
    /**
     * Result extra key carrying the location answer, added only for location results.
     */
    public static final String LOCATIONPRIVACY = "LOCATIONPRIVACY";
    /**
     * setBackResult passes the literals 3 and 2, which equal RESULTCODE_TWO (location) and
     * RESULTCODE_ONE (privacy).
     */
    public static final int REQUESTCODE = 1;
    public static final int RESULTCODE_ONE = 2;
    public static final int RESULTCODE_TWO = 3;
    private static final String TAG = "PrivacyTermsDialogActivity";
    private String mAddress;
    private Button mBtPrivacyNegative;
    private Button mBtPrivacyPositive;
    private CheckBox mCbPrivacy;
    private PrivacyHandler mHandler;
    private boolean mIsLocation;
    /**
     * Set only by optionSpLocation, so it stays false unless a location answer was given.
     */
    private boolean mLocationPrivacy;
    private String mLocationStr;
    private PrivacyManager mPrivacyManager;
    private String mTermsStr;
    private TextView mTvDetail;
    private TextView mTvTitle;

    /**
     * The view is inflated without a parent because AlertActivity hosts it through
     * mAlertParams.mView. The agree button starts disabled, and onCheckedChanged enables it.
     */
    private View createView() {
        TwsLog.info(TAG, "createView");
        View inflate = getLayoutInflater().inflate(LayoutRes.activity_privacy_terms_dialog, (ViewGroup) null);
        this.mTvTitle = (TextView) inflate.findViewById(ViewIds.tv_title_privacy);
        // GONE, so the title takes no space.
        this.mTvTitle.setVisibility(View.GONE);
        this.mTvDetail = (TextView) inflate.findViewById(ViewIds.tv_detail_privacy);
        this.mCbPrivacy = (CheckBox) inflate.findViewById(ViewIds.cb_privacy);
        this.mBtPrivacyPositive = (Button) inflate.findViewById(ViewIds.tv_postive);
        this.mBtPrivacyNegative = (Button) inflate.findViewById(ViewIds.tv_cancel);
        this.mCbPrivacy.setOnCheckedChangeListener(this);
        this.mBtPrivacyPositive.setOnClickListener(this);
        this.mBtPrivacyNegative.setOnClickListener(this);
        this.mBtPrivacyPositive.setEnabled(false);
        return inflate;
    }

    /**
     * Only the string for the current mode is read; the other one stays null. The field is
     * assigned before sendMessage, so updateView sees it.
     */
    private void initPrivacyBean() {
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (PrivacyTermsDialogActivity.this.mIsLocation) {
                    PrivacyTermsDialogActivity.this.mLocationStr = TermsReader.read(PrivacyTermsDialogActivity.this, "[vivo Earphone-FindEarphone] vivo Additional Privacy Terms - 20220115");
                } else {
                    PrivacyTermsDialogActivity.this.mTermsStr = TermsReader.read(PrivacyTermsDialogActivity.this, "[vivo Earphone-VcodeEarphone] vivo Additional Privacy Terms - 20220115");
                }
                Message obtainMessage = PrivacyTermsDialogActivity.this.mHandler.obtainMessage();
                obtainMessage.what = 1;
                PrivacyTermsDialogActivity.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    /**
     * Location answers go to their own preference file under the address. Every caller runs with
     * mIsLocation true, so updatePrivacyBean changes the location flag.
     */
    private void optionSpLocation(boolean agreed) {
        SharedPreferences.Editor edit = getSharedPreferences("TWS_DEVICE_LOCATION", 0).edit();
        edit.putBoolean(this.mAddress, agreed);
        edit.apply();
        updatePrivacyBean(this.mIsLocation, agreed);
        this.mLocationPrivacy = agreed;
    }

    /**
     * Called only in privacy mode, so updatePrivacyBean receives isLocation false and changes the
     * terms flag.
     */
    private void optionSpPrivacy(boolean agreed) {
        SharedPreferences.Editor edit = getSharedPreferences("TWS_DEVICE_PRIVACY", 0).edit();
        edit.putBoolean(this.mAddress, agreed);
        edit.apply();
        updatePrivacyBean(this.mIsLocation, agreed);
    }

    // Keeps the dialog open when the user touches outside it
    private void setWindowOutDialogUnClick(Window window) {
        if (window != null) {
            try {
                // setCloseOnTouchOutside is looked up by reflection on the window's class. Any
                // failure, such as a missing method, is caught and logged, and the window keeps
                // its default touch-outside behaviour.
                window.getClass().getMethod("setCloseOnTouchOutside", boolean.class).invoke(window, false);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "unPairDevice: ", e);
            }
        }
    }

    private void setupDialog() {
        TwsLog.info(TAG, "setupDialog");
        // The custom view must be in mAlertParams before setupAlert, which builds the dialog from
        // those parameters. The window is adjusted only after that.
        this.mAlertParams.mView = createView();
        setupAlert();
        setWindowOutDialogUnClick(getWindow());
        // The background behind the dialog is dimmed to 30%.
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.3f;
        getWindow().setAttributes(attributes);
    }

    private void showPrivacyTermsDialog() {
        this.mPrivacyManager = PrivacyManager.getInstance(getApplication());
        // The handler is created before initPrivacyBean because the worker posts its message to
        // mHandler.
        this.mHandler = new PrivacyHandler(this);
        initPrivacyBean();
    }

    /**
     * When the bean does not exist yet, for example when the user answers before updateView has
     * run, only the preference holds the answer.
     */
    private void updatePrivacyBean(boolean isLocation, boolean agreed) {
        DevicePrivacyBean privacyBean = this.mPrivacyManager.getPrivacyBean(this.mAddress);
        if (privacyBean == null) {
            TwsLog.debug(TAG, "updatePrivacyBean privacyBean == null");
            return;
        }
        if (isLocation) {
            if (agreed) {
                privacyBean.setPrivacyLocationPositve(true);
            } else {
                privacyBean.setPrivacyLocationPositve(false);
            }
        } else if (agreed) {
            privacyBean.setPrivacyTermsPositve(true);
        } else {
            privacyBean.setPrivacyTermsPositve(false);
        }
    }

    /**
     * Both strings are copied into the bean, and the one for the mode not shown is null at this
     * point. The bean therefore ends up holding only the text loaded this time.
     */
    private void updateView() {
        DevicePrivacyBean devicePrivacyBean = new DevicePrivacyBean();
        if (this.mPrivacyManager.getPrivacyBean(this.mAddress) == null) {
            devicePrivacyBean.setAddress(this.mAddress);
            this.mPrivacyManager.addPrivacyBean(devicePrivacyBean);
        } else {
            devicePrivacyBean = this.mPrivacyManager.getPrivacyBean(this.mAddress);
        }
        if (devicePrivacyBean != null) {
            devicePrivacyBean.setPrivacyTermsString(this.mTermsStr);
            devicePrivacyBean.setPrivacyLocationString(this.mLocationStr);
        }
        TextView textView = this.mTvDetail;
        if (textView != null) {
            // The text shown depends on the mode. Flag 0 renders the HTML in legacy mode, and
            // setClickableLinks makes tapped spans call openLink.
            if (this.mIsLocation) {
                textView.setText(Html.fromHtml(this.mLocationStr, 0));
            } else {
                textView.setText(Html.fromHtml(this.mTermsStr, 0));
            }
            PrivacyVivoUtils.setClickableLinks(this, this.mTvDetail.getText(), this.mTvDetail,
                    (view, span) -> openLink(view, span));
        }
    }

    private void openLink(View view, URLSpan span) {
        PrivacyVivoUtils.gotoWebsite(this, span.getURL());
    }

    @Override
    public void cancel() {
        super.cancel();
        // Logging happens after super.cancel(), which runs the normal cancel.
        TwsLog.info(TAG, "cancel");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        TwsLog.info(TAG, "dismiss");
    }

    /**
     * The agree button's enabled state and colour follow the checkbox: checked enables it with the
     * positive colour, unchecked disables it with the cancel colour.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.mBtPrivacyPositive.setEnabled(true);
            this.mBtPrivacyPositive.setTextColor(getResources().getColor(ColorRes.tws_privacy_positive));
            return;
        }
        this.mBtPrivacyPositive.setEnabled(false);
        this.mBtPrivacyPositive.setTextColor(getResources().getColor(ColorRes.tws_privacy_cancel));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.tv_postive) {
            CheckBox checkBox = this.mCbPrivacy;
            // Checking the box again guards against a click reaching a disabled button. With the
            // box unchecked nothing is saved and the dialog stays open.
            if (checkBox != null && checkBox.isChecked()) {
                // Each mode saves to its own preference file and reports under its own event
                // number, with 1 meaning agreed.
                if (this.mIsLocation) {
                    optionSpLocation(true);
                    PrivacyVivoUtils.reportData(getApplicationContext(), 1, 19500, this.mAddress);
                } else {
                    optionSpPrivacy(true);
                    PrivacyVivoUtils.reportData(getApplicationContext(), 1, 19501, this.mAddress);
                }
                TwsLog.info(TAG, "onClick, reportData, AGREE");
                setBackResult();
            }
        } else if (id == ViewIds.tv_cancel) {
            if (this.mIsLocation) {
                optionSpLocation(false);
                PrivacyVivoUtils.reportData(getApplicationContext(), 0, 19500, this.mAddress);
            } else {
                optionSpPrivacy(false);
                PrivacyVivoUtils.reportData(getApplicationContext(), 0, 19501, this.mAddress);
            }
            TwsLog.info(TAG, "onClick, reportData, NOT_AGREE");
            setBackResult();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TwsLog.info(TAG, "onCreate");
        Intent intent = getIntent();
        // Without an intent the dialog is never set up and no terms are loaded.
        if (intent == null) {
            TwsLog.debug(TAG, "intent == null");
            return;
        }
        this.mAddress = intent.getStringExtra(DEVICE);
        // A missing extra defaults to false, which shows the privacy terms.
        this.mIsLocation = intent.getBooleanExtra(ISLOCATION, false);
        setupDialog();
        showPrivacyTermsDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Example: a location answer of cancel sets mLocationPrivacy to false and returns code 3 with
     * LOCATIONPRIVACY false. A privacy answer returns code 2 with no extras.
     */
    public void setBackResult() {
        TwsLog.info(TAG, "setBackResult: " + this.mIsLocation);
        Intent intent = new Intent();
        if (this.mIsLocation) {
            setResult(3, intent);
            intent.putExtra(LOCATIONPRIVACY, this.mLocationPrivacy);
        } else {
            setResult(2, intent);
        }
        finish();
    }

    /**
     * Static and weakly referencing the activity, so a late message does nothing once the activity
     * is gone. Built on the main thread in onCreate, it runs updateView there. Only what == 1 is
     * handled.
     */
    private static class PrivacyHandler extends Handler {
        private WeakReference<PrivacyTermsDialogActivity> mWeakReference;

        public PrivacyHandler(PrivacyTermsDialogActivity privacyTermsDialogActivity) {
            this.mWeakReference = new WeakReference<>(privacyTermsDialogActivity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            PrivacyTermsDialogActivity privacyTermsDialogActivity = this.mWeakReference.get();
            if (message.what == 1 && privacyTermsDialogActivity != null) {
                privacyTermsDialogActivity.updateView();
            }
        }
    }
}
