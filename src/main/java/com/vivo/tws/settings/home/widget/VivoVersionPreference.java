/*
 * Shows a preference row with the current or new version and one description line for download and
 * install status. Each setter logs, stores its value and calls notifyChanged only when the value
 * really changes, which makes the preference rebind. onBindViewHolder then rebuilds the summary
 * and description from all stored fields, so the order of setter calls does not matter, only the
 * final state. The constructor picks one of two layout pairs depending on
 * ViewUtils.isSupportedDevice.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

public class VivoVersionPreference extends Preference {
    private static final String TAG = "VivoVersionPreference";
    private TextView summaryView;
    private TextView descView;
    private String currentVersion;
    private String newVersion;
    private boolean hasNewVersion = false;
    private boolean isDownloadFinished = false;
    private boolean isDownloading = false;
    private String versionProgress;
    private boolean isInstalling = false;
    private String installProgress;
    /**
     * Consumed by onBindViewHolder, which hides the description and resets this to false, so it
     * affects a single bind.
     */
    private boolean installDone = false;
    private boolean haveLocal = false;
    /**
     * Cleared during bind whenever installing or installDone is true, so its text is not shown on
     * later binds.
     */
    private String installingVersion;

    public VivoVersionPreference(Context context) {
        this(context, null);
    }

    public VivoVersionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VivoVersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The layout and arrow widget are fixed here, before any bind, based on the device check.
     */
    public VivoVersionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (ViewUtils.isSupportedDevice()) {
            setLayoutResource(LayoutRes.preference_version_layout_os2);
            setWidgetLayoutResource(LayoutRes.btn_arrow_os2);
        } else {
            setLayoutResource(LayoutRes.preference_version_layout);
            setWidgetLayoutResource(LayoutRes.btn_arrow);
        }
    }

    /**
     * Skips notifying only when the stored value is non-empty and equal; a stored null or empty
     * value always notifies, so setCurrentVersion(null) twice rebinds twice.
     */
    public void setCurrentVersion(String currentVersion) {
        TwsLog.info(TAG, "mCurrentVersion:" + this.currentVersion + ",text:" + currentVersion);
        if (!TextUtils.isEmpty(this.currentVersion)
                && this.currentVersion.equals(currentVersion)) {
            return;
        }
        this.currentVersion = currentVersion;
        notifyChanged();
    }

    public void setDownloadFinished(boolean downloadFinished) {
        TwsLog.info(TAG, "downloadFinished:" + downloadFinished
                + ",mIsDownloadFinished:" + this.isDownloadFinished);
        // Same as comparing downloadFinished == isDownloadFinished; only a real change triggers
        // notifyChanged and a rebind.
        if ((downloadFinished && this.isDownloadFinished) || (!downloadFinished && !this.isDownloadFinished)) {
            return;
        }
        this.isDownloadFinished = downloadFinished;
        notifyChanged();
    }

    public void setDownloading(boolean downloading) {
        TwsLog.info(TAG, "downloading:" + downloading
                + ",mIsDownloading:" + this.isDownloading);
        if ((downloading && this.isDownloading) || (!downloading && !this.isDownloading)) {
            return;
        }
        this.isDownloading = downloading;
        notifyChanged();
    }

    public void setHasNewVersion(boolean hasNew) {
        TwsLog.info(TAG, "mHasNewVersion:" + this.hasNewVersion + ",value:" + hasNew);
        if ((hasNew && this.hasNewVersion) || (!hasNew && !this.hasNewVersion)) {
            return;
        }
        this.hasNewVersion = hasNew;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        descView = (TextView) holder.findViewById(ViewIds.version_desc);
        summaryView = (TextView) holder.findViewById(ViewIds.summary_ex);
        RelativeLayout layout = (RelativeLayout) holder.findViewById(ViewIds.rl_version_container);
        summaryView.setVisibility(View.VISIBLE);
        // The views are already fetched and the summary made visible before this check, so a null
        // context leaves them with their previous text.
        if (getContext() == null) {
            return;
        }

        if (this.hasNewVersion) {
            descView.setVisibility(View.GONE);
            // newVersion is formatted into the string; setNewVersion stores a single space for
            // empty input, so that case shows a blank version.
            summaryView.setText(getContext().getString(StringRes.vivo_new_version, this.newVersion));
        } else {
            descView.setVisibility(View.GONE);
            descView.setText("");
            summaryView.setText(getContext().getString(StringRes.vivo_current_version, this.currentVersion));
        }
        // Each following state overrides the description set by the ones before it
        if (this.haveLocal) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(getContext().getString(StringRes.vivo_already_download));
        }
        if (!TextUtils.isEmpty(this.installingVersion)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(getContext().getString(StringRes.vivo_installing_version, this.installingVersion));
        }
        if (this.isDownloading) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(getContext().getString(StringRes.vivo_downloading_progress, this.versionProgress));
        }
        if (this.isDownloadFinished) {
            descView.setVisibility(View.VISIBLE);
            // The progress string is shown as is when the download has finished, not wrapped in
            // the downloading format.
            descView.setText(this.versionProgress);
        }
        if (this.isInstalling) {
            this.installingVersion = "";
            descView.setVisibility(View.VISIBLE);
            descView.setText(getContext().getString(StringRes.vivo_installing_version, this.installProgress));
        }
        if (this.installDone) {
            this.installingVersion = "";
            descView.setVisibility(View.GONE);
            descView.setText("");
            this.installDone = false;
        }
        // On foldable devices the container gets horizontal padding and a minimum height from
        // dimension resources.
        if(ViewUtils.isFoldableDevice()){
            Resources res = getContext().getResources();
            layout.setPadding(res.getDimensionPixelOffset(DimenRes.preference_margin_horizontal), 0, res.getDimensionPixelOffset(DimenRes.preference_margin_horizontal), 0);
            layout.setMinimumHeight(res.getDimensionPixelOffset(DimenRes.preference_version_height));
        }
    }

    public void setHaveLocal(boolean haveLocal) {
        TwsLog.info(TAG, "haveLocal:" + haveLocal + ",mHaveLocal:" + this.haveLocal);
        // Notifies only when the flag flips.
        if ((haveLocal && this.haveLocal) || (!haveLocal && !this.haveLocal)) {
            return;
        }
        this.haveLocal = haveLocal;
        notifyChanged();
    }

    public void setInstallProgress(String text) {
        TwsLog.info(TAG, "text:" + text + ",mInstallProgress:" + this.installProgress);
        // Like the other string setters, an empty stored value never counts as equal, so a
        // repeated empty text still rebinds.
        if (!TextUtils.isEmpty(this.installProgress)
                && this.installProgress.equals(text)) {
            return;
        }
        this.installProgress = text;
        notifyChanged();
    }

    public void setInstalling(boolean installing) {
        TwsLog.info(TAG, "isInstalling:" + installing + ",mIsInstalling:" + this.isInstalling);
        if ((installing && this.isInstalling) || (!installing && !this.isInstalling)) {
            return;
        }
        this.isInstalling = installing;
        notifyChanged();
    }

    public void setNewVersion(String newVer) {
        TwsLog.info(TAG, "mNewVersion:" + this.newVersion + ",version:" + newVer);
        if (!TextUtils.isEmpty(this.newVersion)
                && this.newVersion.equals(newVer)) {
            return;
        }
        // Empty input is stored as a single space. Because " " never equals "", calling
        // setNewVersion("") twice notifies both times.
        this.newVersion = TextUtils.isEmpty(newVer) ? " " : newVer;
        notifyChanged();
    }

    public void setVersionProgress(String progress) {
        TwsLog.info(TAG, "mVersionProgress:" + this.versionProgress
                + ",text:" + progress);
        // A null or empty stored progress never short-circuits, so the first real value and
        // repeated empty values all trigger a rebind.
        if (!TextUtils.isEmpty(this.versionProgress)
                && this.versionProgress.equals(progress)) {
            return;
        }
        this.versionProgress = progress;
        notifyChanged();
    }
}
