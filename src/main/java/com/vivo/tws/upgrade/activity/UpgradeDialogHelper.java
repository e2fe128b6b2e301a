/*
 * Builds and shows the upgrade flow's alert dialogs on top of NormalDialog and turns their button
 * presses into calls on one UpgradeDialogListener. Each kind of dialog has its own field. The
 * instance is created on first use and then reused, so later calls overwrite the title, message
 * and button texts of the same object. The confirm dialog and the retry dialog share
 * mUpgradeDialog, so showing one replaces the other. Several button handlers end in
 * cancelUpgradeDialog, which closes whatever that shared dialog is showing at the moment.
 */
package com.vivo.tws.upgrade.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.DialogStyleUtils;
import app.util2.TwsLog;

import app.dialog.NormalDialog;

import vipc.RequestSender;
import request.ResponseCallback;

public class UpgradeDialogHelper {

    private Context mContext = null;
    private NormalDialog mUpgradeDialog = null;
    private NormalDialog mNetworkDialog;
    private NormalDialog mConnectionDialog = null;
    private NormalDialog mOtherDialog = null;
    private NormalDialog mDownloadDialog = null;
    private NormalDialog mInstallDialog = null;
    private NormalDialog mSmartUpgradeDialog = null;
    private NormalDialog mProgressDialog = null;

    /**
     * Only the smart-upgrade dialog checks this for null, so every other button handler needs a
     * non-null listener passed to the constructor.
     */
    private UpgradeDialogListener mListener;

    /**
     * Callbacks fired from dialog buttons; each show method decides which button leads to which
     * callback.
     */
    public interface UpgradeDialogListener {
        void onReconnect();

        void onUpgradeCancelled();

        void onUpgradeConfirmed();

        void onRetry();

        void onSmartUpgradeSkipped();

        void onDialogCancelled();
    }

    /**
     * Wired to the install dialog's positive button, so pressing "stop upgrade" there reaches the
     * listener as onDialogCancelled.
     */
    private void invokeCancelListener() {
        mListener.onDialogCancelled();
    }

    public UpgradeDialogHelper(Context context, UpgradeDialogListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Uses cancel() where dismissUpgradeDialog uses dismiss(). Both do nothing when the dialog was
     * never created or is already hidden.
     */
    public void cancelUpgradeDialog() {
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.cancel();
        }
    }

    /**
     * Like the other dismiss methods, it hides the dialog but keeps the instance so the next show
     * call can reuse it.
     */
    public void dismissConnectionDialog() {
        if (mConnectionDialog != null && mConnectionDialog.isShowing()) {
            mConnectionDialog.dismiss();
        }
    }

    public void dismissNetworkDialog() {
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }
    }

    public void dismissInstallDialog() {
        if (mInstallDialog != null && mInstallDialog.isShowing()) {
            mInstallDialog.dismiss();
        }
    }

    public void dismissUpgradeDialog() {
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
        }
    }

    /**
     * Shared body of showUpgradeConfirm. It hides the current upgrade dialog, refills the same
     * instance and shows it again. A resource id of -1 or lower skips that button's text, so the
     * text from an earlier call stays. Any exception while building or showing is only logged, and
     * the dialog may then stay hidden.
     */
    private void showDialogSafely(String title, String message, int positiveResId, int negativeResId,
                                  NormalDialog.ButtonListener listener) {
        try {
            dismissUpgradeDialog();
            if (mUpgradeDialog == null) {
                mUpgradeDialog = new NormalDialog(mContext);
            }
            mUpgradeDialog.setTitle(title);
            mUpgradeDialog.setMessage(message);
            if (positiveResId > -1) {
                mUpgradeDialog.setPositiveText(mContext.getString(positiveResId));
            }
            if (negativeResId > -1) {
                mUpgradeDialog.setNegativeText(mContext.getString(negativeResId));
            }
            mUpgradeDialog.show();
            // Replaces whatever button listener an earlier call left on the reused dialog.
            mUpgradeDialog.setButtonListener(listener);
            // After a successful show() the dialog is already showing, so this only shows it again
            // if it is hidden.
            resumeUpgradeDialog();

        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "showUpgradeError", e);
        }
    }

    /**
     * Puts the device name into the disconnect message. Only one button remains: the "got it" text
     * goes on the negative button, and the positive button is hidden after show(). Pressing it
     * first cancels the shared upgrade dialog and then asks the listener to reconnect.
     */
    public void showConnectionError(String name) {
        int positiveResId = StringRes.got_it;// 我知道了
        String title = mContext.getString(StringRes.vivo_bluetooth_disconnected);// 蓝牙连接已断开
        String message = mContext.getString(StringRes.vivo_bluetooth_disconnected_desc_new, name);

        try {
            dismissConnectionDialog();
            if (mConnectionDialog == null) {
                mConnectionDialog = new NormalDialog(mContext);
            }
            mConnectionDialog.setTitle(title);
            mConnectionDialog.setMessage(message);
            mConnectionDialog.setNegativeText(mContext.getString(positiveResId));// 我知道了
            mConnectionDialog.setNegativeListener(new NormalDialog.NegativeListener() {
                @Override
                public void onNegative() {
                    cancelUpgradeDialog();
                    mListener.onReconnect();
                }
            });
            mConnectionDialog.show();
            mConnectionDialog.hidePositiveButton();

        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "showConnectionErrorDialog", e);
        }
    }

    /**
     * Shows only when both resource ids are positive. For example, showPositive = 0 logs both
     * values and shows nothing. Positive calls onUpgradeConfirmed and leaves the dialog open,
     * while negative cancels it.
     */
    public void showDownloadError(String title, String message, int showPositive, int showNegative) {
        try {
            if (showPositive > 0 && showNegative > 0) {
                if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                    mDownloadDialog.dismiss();
                }
                if (mDownloadDialog == null) {
                    mDownloadDialog = new NormalDialog(mContext);
                }
                mDownloadDialog.setTitle(title);
                mDownloadDialog.setMessage(message);
                mDownloadDialog.setNegativeText(mContext.getString(showNegative));
                mDownloadDialog.setPositiveText(mContext.getString(showPositive));
                mDownloadDialog.setButtonListener(new NormalDialog.ButtonListener() {
                    @Override
                    public void onPositive() {
                        mListener.onUpgradeConfirmed();
                    }

                    @Override
                    public void onNegative() {
                        mDownloadDialog.cancel();
                    }
                });
                mDownloadDialog.show();
            } else {
                TwsLog.error("UpgradeActivity", "showDownloadError==> showPositive: " + showPositive + " showNegative: "
                        + showNegative);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "showDownloadError", e);
        }
    }

    /**
     * Returns at once while the progress dialog is showing, so a second call doesn't update its
     * title or text. A positive showNegativeText leaves a single negative button whose press calls
     * cancelUpgradeDialog, which acts on mUpgradeDialog. With 0 the buttons stay as an earlier
     * call or NormalDialog left them.
     */
    public void showProgressDialog(String content, String title, int showNegativeText) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new NormalDialog(mContext);
        }
        mProgressDialog.show();
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(content);
        if (showNegativeText > 0) {
            mProgressDialog.setNegativeText(mContext.getString(showNegativeText));
            mProgressDialog.hidePositiveButton();
            mProgressDialog.setNegativeListener(new NormalDialog.NegativeListener() {
                @Override
                public void onNegative() {
                    cancelUpgradeDialog();
                }
            });
        }
    }

    /**
     * Returns unchanged while already showing. The strings come from the context argument, while
     * the dialog itself is built on mContext. Positive opens the network settings screen through
     * mContext. If that start throws, the wireless settings screen is tried through the context
     * argument, and a second failure is only logged.
     */
    public void showNetworkUnavailableDialog(Context context) {
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            return;
        }
        if (mNetworkDialog == null) {
            mNetworkDialog = new NormalDialog(mContext);
        }
        mNetworkDialog.setTitle(context.getString(StringRes.network_disconnect));
        mNetworkDialog.setMessage(context.getString(StringRes.network_setting_now));
        mNetworkDialog.setButtonListener(new NormalDialog.ButtonListener() {
            @Override
            public void onPositive() {
                try {
                    Intent intent = new Intent("android.settings.NETWORK_SETTINGS");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // fall back to the wireless settings screen
                    try {
                        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                        context.startActivity(intent);
                    } catch (Exception e2) {
                        TwsLog.errorWithThrowable("UpgradeActivity", "showNetWorkUnavailableDialog -> onClick",
                                e2);
                    }
                }
            }

            @Override
            public void onNegative() {
                if (mNetworkDialog != null) {
                    mNetworkDialog.dismiss();
                }
            }
        });
        mNetworkDialog.setNegativeText(mContext.getString(StringRes.dialog_cancel));// 取消
        mNetworkDialog.setPositiveText(mContext.getString(StringRes.network_setting));// 设置网络
        mNetworkDialog.show();
    }

    /**
     * Positive calls onUpgradeConfirmed without closing the dialog. Negative cancels the dialog
     * and calls onUpgradeCancelled only if the dialog was showing.
     */
    public void showUpgradeConfirm(String message, String title, int positiveResId, int negativeResId) {
        showDialogSafely(title, message, positiveResId, negativeResId, new NormalDialog.ButtonListener() {
            @Override
            public void onPositive() {
                mListener.onUpgradeConfirmed();
            }

            @Override
            public void onNegative() {
                if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.cancel();
                    mListener.onUpgradeCancelled();
                }
            }
        });
    }

    /**
     * Returns silently for a null device or a null mContext. An open instance is dismissed, then
     * the same one is shown again with a checkbox layout added as content. The layout's own
     * message view is hidden, so the text from setMessage is what appears. Positive calls
     * onSmartUpgradeSkipped when a listener exists; negative only dismisses.
     */
    public void showSmartUpgradeDialog(final BluetoothDevice device, String productName) {
        CheckBox notifyCheck;
        TextView message;

        if (null == device) {
            return;
        }

        if (mContext == null) {
            TwsLog.debug("UpgradeActivity", "mContext is null");
            return;
        }

        if (mSmartUpgradeDialog == null) {
            mSmartUpgradeDialog = new NormalDialog(mContext);
        } else {
            if (mSmartUpgradeDialog.isShowing()) {
                mSmartUpgradeDialog.dismiss();
            }
        }

        mSmartUpgradeDialog.show();

        View v = LayoutInflater.from(mContext)
                .inflate(LayoutRes.dialog_with_checkbox_os2, null);
        mSmartUpgradeDialog.addContentView(v);
        mSmartUpgradeDialog.setTitle(mContext.getString(StringRes.smart_upgrade_title));
        mSmartUpgradeDialog.setMessage(
                mContext.getString(StringRes.vivo_smart_upgrade_recommend_new, productName));
        notifyCheck = (CheckBox) v.findViewById(ViewIds.not_notify);
        message = (TextView) v.findViewById(android.R.id.message);
        message.setVisibility(View.GONE);

        mSmartUpgradeDialog.setPositiveText(mContext.getString(StringRes.open_now));// 立即打开
        mSmartUpgradeDialog.setNegativeText(mContext.getString(StringRes.keep_close));// 保持关闭

        mSmartUpgradeDialog.setButtonListener(new NormalDialog.ButtonListener() {

            @Override
            public void onPositive() {
                if (mListener != null) {
                    mListener.onSmartUpgradeSkipped();
                }
            }

            @Override
            public void onNegative() {
                if (mSmartUpgradeDialog != null) {
                    mSmartUpgradeDialog.dismiss();
                }
            }
        });

        // the checkbox means "do not notify", so the stored notify flag is its inverse
        notifyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends the current choice at once, keyed by the device's address. The
                // callback ignores the response.
                RequestSender.sendRequest(RequestSender
                                .buildOtaRequest("switch_smart_ota_notify",
                                        device.getAddress(),
                                        Boolean.toString(!notifyCheck.isChecked())),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String resp) {
                            }
                        });
            }
        });
        // Touches outside the dialog don't close it, so it ends only through its buttons or a
        // dismiss call.
        mSmartUpgradeDialog.setCanceledOnTouchOutside(false);
        DialogStyleUtils.applyNormalButtonStyle(mSmartUpgradeDialog);
    }

    /**
     * While the install dialog is showing, a call returns without touching it, so the productName
     * of a later call only applies once the dialog is hidden. The dialog has a single positive
     * button; the negative one is hidden.
     */
    public void showInstallInBoxDialog(String productName) {
        if (mInstallDialog != null) {
            if (mInstallDialog.isShowing()) {
                return;
            }
        } else {
            mInstallDialog = new NormalDialog(mContext);
        }
        mInstallDialog.setTitle(mContext.getString(StringRes.dialog_tip));
        mInstallDialog.setMessage(mContext.getString(StringRes.vivo_install_in_box_title, productName));
        mInstallDialog.show();
        mInstallDialog.setSubMessage(mContext.getString(StringRes.vivo_install_in_box_title_desc));
        mInstallDialog.setPositiveText(mContext.getString(StringRes.vivo_install_in_box_stop));// 停止升级
        mInstallDialog.setPositiveListener(() -> invokeCancelListener());
        mInstallDialog.hideNegativeButton();
    }

    /**
     * Refills the shared upgrade dialog for an error, with an optional retry. negativeResId is
     * always resolved, so it must be a valid string id. With positiveResId > 0, positive calls
     * onRetry and negative cancels. Otherwise the positive button is hidden and no new button
     * listener is attached, so the one from the previous use of this instance stays. Errors are
     * only logged.
     */
    public void showUpgradeDialogWithRetry(String title, String message, int positiveResId, int negativeResId) {
        try {
            dismissUpgradeDialog();

            if (mUpgradeDialog == null) {
                mUpgradeDialog = new NormalDialog(mContext);
            }

            resumeUpgradeDialog();
            mUpgradeDialog.setTitle(title);
            mUpgradeDialog.setMessage(message);

            mUpgradeDialog.setNegativeText(mContext.getString(negativeResId));
            mUpgradeDialog.show();

            if (positiveResId > 0) {
                mUpgradeDialog.setPositiveText(mContext.getString(positiveResId));
                mUpgradeDialog.setButtonListener(new NormalDialog.ButtonListener() {
                    @Override
                    public void onPositive() {
                        mListener.onRetry();
                    }

                    @Override
                    public void onNegative() {
                        cancelUpgradeDialog();
                    }
                });
            } else {
                mUpgradeDialog.hidePositiveButton();
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "showUpgradeError", e);
        }
    }

    /**
     * Shows the upgrade dialog again only if it exists and is hidden; it does nothing before the
     * first creation.
     */
    public void resumeUpgradeDialog() {
        if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
            mUpgradeDialog.show();
        }
    }
}
