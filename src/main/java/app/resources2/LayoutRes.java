/*
 * Lists the layout resource ids used from code as constants read from R.layout. An id becomes a
 * view tree only when it is inflated, through LayoutInflater.inflate or Activity.setContentView,
 * which reads the layout file chosen for the current configuration; this class holds only the
 * numbers.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Layout resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class LayoutRes {
    /**
     * No instances; only the static ids are read.
     */
    private LayoutRes() {
    }

    /**
     * The activity_ ids are layouts by name only. Nothing here ties one to an activity, and any
     * inflater accepts any of them.
     */
    public static final int activity_bluetooth_detail = R.layout.activity_bluetooth_detail;
    public static final int activity_earphone_fit_test = R.layout.activity_earphone_fit_test;
    public static final int activity_fast_learning = R.layout.activity_fast_learning;
    public static final int activity_feedback = R.layout.activity_feedback;
    public static final int activity_find_phone = R.layout.activity_find_phone;
    public static final int activity_find_phone_google_map = R.layout.activity_find_phone_google_map;
    public static final int activity_human_ear = R.layout.activity_human_ear;
    public static final int activity_human_ear_custom = R.layout.activity_human_ear_custom;
    public static final int activity_human_ear_detail = R.layout.activity_human_ear_detail;
    /**
     * A _pad counterpart is a separate layout id, not a qualifier variant: files that share a name
     * across res/layout folders share one id, while differently named files each get their own.
     */
    public static final int activity_human_ear_detail_pad = R.layout.activity_human_ear_detail_pad;
    public static final int activity_privacy_terms = R.layout.activity_privacy_terms;
    public static final int activity_privacy_terms_dialog = R.layout.activity_privacy_terms_dialog;
    public static final int activity_profile_settings = R.layout.activity_profile_settings;
    public static final int activity_show_earbud_info = R.layout.activity_show_earbud_info;
    /**
     * The ids are untyped ints, so passing a string or color id where a layout id is expected
     * compiles and fails only when inflation looks it up.
     */
    public static final int activity_touch_operation_rom13 = R.layout.activity_touch_operation_rom13;
    public static final int activity_tws_application_upgrade_rom13 = R.layout.activity_tws_application_upgrade_rom13;
    public static final int activity_upgrade = R.layout.activity_upgrade;
    public static final int activity_upgrade_settings = R.layout.activity_upgrade_settings;
    public static final int activity_wear_detection = R.layout.activity_wear_detection;
    /**
     * Each plain and _os2 pair, such as btn_arrow and btn_arrow_os2, is two ids; picking between
     * them is left to the caller.
     */
    public static final int btn_arrow = R.layout.btn_arrow;
    public static final int btn_arrow_os2 = R.layout.btn_arrow_os2;
    public static final int custom_setting_layout = R.layout.custom_setting_layout;
    public static final int dialog_rename = R.layout.dialog_rename;
    public static final int dialog_with_checkbox = R.layout.dialog_with_checkbox;
    public static final int dialog_with_checkbox_os2 = R.layout.dialog_with_checkbox_os2;
    public static final int ear_adaptor_head = R.layout.ear_adaptor_head;
    public static final int ear_adaptor_hint_item = R.layout.ear_adaptor_hint_item;
    public static final int earbuds_battery_layout = R.layout.earbuds_battery_layout;
    /**
     * A fragment inflating one of these in onCreateView must pass attachToRoot false, because the
     * fragment manager attaches the returned view itself.
     */
    public static final int fragment_fast_learning_abnormal_wearing = R.layout.fragment_fast_learning_abnormal_wearing;
    public static final int fragment_fast_learning_continue_learning = R.layout.fragment_fast_learning_continue_learning;
    public static final int fragment_fast_learning_disconnected = R.layout.fragment_fast_learning_disconnected;
    public static final int fragment_fast_learning_exit = R.layout.fragment_fast_learning_exit;
    public static final int fragment_fast_learning_timeout = R.layout.fragment_fast_learning_timeout;
    public static final int fragment_fast_learning_wear_detection = R.layout.fragment_fast_learning_wear_detection;
    public static final int fragment_video_anc = R.layout.fragment_video_anc;
    public static final int fragment_video_default = R.layout.fragment_video_default;
    public static final int human_sound_example_item = R.layout.human_sound_example_item;
    public static final int introduce_fit_test_layout = R.layout.introduce_fit_test_layout;
    /**
     * Renaming a layout file in res renames its R field, so this line stops compiling until it is
     * updated as well.
     */
    public static final int layout_preference_frame = R.layout.layout_preference_frame;
    public static final int left_ear_phone_layout = R.layout.left_ear_phone_layout;
    public static final int preference_common_list_layout = R.layout.preference_common_list_layout;
    public static final int preference_common_list_layout_os2 = R.layout.preference_common_list_layout_os2;
    public static final int preference_noise_reduction_parent_layout_os2 = R.layout.preference_noise_reduction_parent_layout_os2;
    public static final int preference_profile_layout = R.layout.preference_profile_layout;
    public static final int preference_profile_layout_os2 = R.layout.preference_profile_layout_os2;
    public static final int preference_switch_layout = R.layout.preference_switch_layout;
    public static final int preference_switch_layout_os2 = R.layout.preference_switch_layout_os2;
    public static final int preference_version_layout = R.layout.preference_version_layout;
    public static final int preference_version_layout_os2 = R.layout.preference_version_layout_os2;
    /**
     * Inflating with a parent but with attachToRoot false keeps the layout params of the layout's
     * root, while a null parent drops them.
     */
    public static final int right_ear_phone_layout = R.layout.right_ear_phone_layout;
    public static final int single_ear_phone_layout = R.layout.single_ear_phone_layout;
    public static final int start_the_test_layout = R.layout.start_the_test_layout;
    public static final int test_result_layout = R.layout.test_result_layout;
    public static final int testing_layout = R.layout.testing_layout;
    /**
     * Resource ids are assigned per build and can change between builds, so an id saved by one app
     * version must not be reused by a later one.
     */
    public static final int tws_features_catalog_rom13 = R.layout.tws_features_catalog_rom13;
    public static final int tws_list_dialog_layout = R.layout.tws_list_dialog_layout;
    public static final int view_tws_device_info = R.layout.view_tws_device_info;
    public static final int view_tws_device_info_os2 = R.layout.view_tws_device_info_os2;
    /**
     * Entries are sorted by name only. Adding one anywhere leaves the other values unchanged,
     * because each value comes from R and not from its position.
     */
    public static final int vivo_swiper_content = R.layout.vivo_swiper_content;
    public static final int vivo_tws_catalog_item_rom13 = R.layout.vivo_tws_catalog_item_rom13;
    public static final int vivo_tws_feature_page = R.layout.vivo_tws_feature_page;
}
