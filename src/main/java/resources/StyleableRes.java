/*
 * Gives the declare-styleable data for two custom views. Each int[] lists that styleable's
 * attribute ids, and each Name_attr constant is an index into that array. A view passes the array
 * to obtainStyledAttributes and reads each value from the returned TypedArray at the matching
 * index.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Styleable resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class StyleableRes {
    private StyleableRes() {
    }

    /**
     * The attribute ids that CustomSettingPreference reads. The _checked, _enabled, _summary and
     * _title constants below are positions in this array, not attribute ids.
     */
    public static final int[] CustomSettingPreference = R.styleable.CustomSettingPreference;
    public static final int CustomSettingPreference_checked = R.styleable.CustomSettingPreference_checked;
    public static final int CustomSettingPreference_enabled = R.styleable.CustomSettingPreference_enabled;
    public static final int CustomSettingPreference_summary = R.styleable.CustomSettingPreference_summary;
    public static final int CustomSettingPreference_title = R.styleable.CustomSettingPreference_title;
    /**
     * The attribute ids of DownloadProgressButton. Each DownloadProgressButton_ constant below is
     * a position in this array, and keeps its attribute name exactly as it is spelled in the
     * resources.
     */
    public static final int[] DownloadProgressButton = R.styleable.DownloadProgressButton;
    public static final int DownloadProgressButton_progress_btn_background_color = R.styleable.DownloadProgressButton_progress_btn_background_color;
    public static final int DownloadProgressButton_progress_btn_background_first_end_color = R.styleable.DownloadProgressButton_progress_btn_background_first_end_color;
    public static final int DownloadProgressButton_progress_btn_background_second_color = R.styleable.DownloadProgressButton_progress_btn_background_second_color;
    public static final int DownloadProgressButton_progress_btn_radius = R.styleable.DownloadProgressButton_progress_btn_radius;
    public static final int DownloadProgressButton_progress_btn_stoke_color = R.styleable.DownloadProgressButton_progress_btn_stoke_color;
    public static final int DownloadProgressButton_progress_btn_stoke_width = R.styleable.DownloadProgressButton_progress_btn_stoke_width;
    public static final int DownloadProgressButton_progress_btn_stroke_enable = R.styleable.DownloadProgressButton_progress_btn_stroke_enable;
    public static final int DownloadProgressButton_progress_btn_text_color = R.styleable.DownloadProgressButton_progress_btn_text_color;
    public static final int DownloadProgressButton_progress_btn_text_size = R.styleable.DownloadProgressButton_progress_btn_text_size;
}
