/*
 * Gives each of several hundred names a fixed int identifier through public static final int
 * fields, and offers callers no instances and no methods. Most fields are constant variables whose
 * value sits in an initializer on the declaration. The rest are blank finals that the static block
 * fills in, so the two kinds read alike but differ in when Java resolves them and where it lets
 * them be used. Taken together, initializer values and static-block values form one sequence that
 * rises down the list in field-name order, with a few values held by no field.
 */
package app.resources2;

/**
 * Because the class is final and its only constructor is private, no subclass or outside instance
 * can exist, and every field is read through the class name; for example, DrawableRes.ic_arrow
 * yields 2131231565. The values run from 2131231338 to 2131231950, all positive. That leaves
 * 16251697 of headroom below Integer.MAX_VALUE, and the widest gap between two of them is 612, so
 * storing them in an int or comparing two by subtraction cannot overflow.
 */
public final class DrawableRes {

    /**
     * Opens a dense run: the 79 fields from here through abc_vector_test take 2131231338 to
     * 2131231416, one apart, since 2131231416 minus 2131231338 is 78. Callers should still name
     * each field rather than step from this one. Further down, the sequence is broken by values no
     * field holds and by values set in the static block, so offsets that work here do not carry
     * over.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231338;
    public static final int abc_action_bar_item_background_material = 2131231339;
    public static final int abc_btn_borderless_material = 2131231340;
    public static final int abc_btn_check_material = 2131231341;
    public static final int abc_btn_check_material_anim = 2131231342;
    /**
     * This field (2131231343) and the _015 field below it (2131231344) are adjacent in value only
     * because their names sort next to each other. The 000 and 015 suffixes play no part in the
     * value, so a frame number cannot be turned into an identifier by arithmetic.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231343;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231344;
    public static final int abc_btn_colored_material = 2131231345;
    public static final int abc_btn_default_mtrl_shape = 2131231346;
    public static final int abc_btn_radio_material = 2131231347;
    public static final int abc_btn_radio_material_anim = 2131231348;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231349;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231350;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231351;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231352;
    public static final int abc_cab_background_internal_bg = 2131231353;
    public static final int abc_cab_background_top_material = 2131231354;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231355;
    public static final int abc_control_background_material = 2131231356;
    public static final int abc_dialog_material_background = 2131231357;
    public static final int abc_edit_text_material = 2131231358;
    public static final int abc_ic_ab_back_material = 2131231359;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231360;
    public static final int abc_ic_clear_material = 2131231361;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231362;
    public static final int abc_ic_go_search_api_material = 2131231363;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231364;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231365;
    public static final int abc_ic_menu_overflow_material = 2131231366;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231367;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231368;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231369;
    public static final int abc_ic_search_api_material = 2131231370;
    public static final int abc_ic_voice_search_api_material = 2131231371;
    public static final int abc_item_background_holo_dark = 2131231372;
    public static final int abc_item_background_holo_light = 2131231373;
    public static final int abc_list_divider_material = 2131231374;
    public static final int abc_list_divider_mtrl_alpha = 2131231375;
    public static final int abc_list_focused_holo = 2131231376;
    public static final int abc_list_longpressed_holo = 2131231377;
    public static final int abc_list_pressed_holo_dark = 2131231378;
    public static final int abc_list_pressed_holo_light = 2131231379;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231380;
    public static final int abc_list_selector_background_transition_holo_light = 2131231381;
    public static final int abc_list_selector_disabled_holo_dark = 2131231382;
    public static final int abc_list_selector_disabled_holo_light = 2131231383;
    public static final int abc_list_selector_holo_dark = 2131231384;
    public static final int abc_list_selector_holo_light = 2131231385;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231386;
    public static final int abc_popup_background_mtrl_mult = 2131231387;
    public static final int abc_ratingbar_indicator_material = 2131231388;
    public static final int abc_ratingbar_material = 2131231389;
    public static final int abc_ratingbar_small_material = 2131231390;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231391;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231392;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231393;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231394;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231395;
    public static final int abc_seekbar_thumb_material = 2131231396;
    public static final int abc_seekbar_tick_mark_material = 2131231397;
    public static final int abc_seekbar_track_material = 2131231398;
    public static final int abc_spinner_mtrl_am_alpha = 2131231399;
    public static final int abc_spinner_textfield_background_material = 2131231400;
    public static final int abc_star_black_48dp = 2131231401;
    public static final int abc_star_half_black_48dp = 2131231402;
    public static final int abc_switch_thumb_material = 2131231403;
    public static final int abc_switch_track_mtrl_alpha = 2131231404;
    public static final int abc_tab_indicator_material = 2131231405;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231406;
    public static final int abc_text_cursor_material = 2131231407;
    public static final int abc_text_select_handle_left_mtrl = 2131231408;
    public static final int abc_text_select_handle_middle_mtrl = 2131231409;
    public static final int abc_text_select_handle_right_mtrl = 2131231410;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231411;
    public static final int abc_textfield_default_mtrl_alpha = 2131231412;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231413;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231414;
    public static final int abc_textfield_search_material = 2131231415;
    public static final int abc_vector_test = 2131231416;
    /**
     * Blank final; the static block assigns 2131231417, the one value between abc_vector_test
     * (2131231416) and animbutton_enable (2131231418). Since it is not a constant variable, it
     * cannot serve as a case label in a switch or as an annotation element value, while both of
     * its neighbours can.
     */
    public static final int anim_voice;
    public static final int animbutton_enable = 2131231418;
    public static final int animbutton_normal = 2131231419;
    public static final int animbutton_pressed = 2131231420;
    public static final int avd_hide_password = 2131231421;
    public static final int avd_show_password = 2131231422;
    public static final int bg_fast_learning_dialog_white = 2131231423;
    public static final int btn_checkbox_checked_mtrl = 2131231424;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231425;
    public static final int btn_checkbox_select_os2 = 2131231426;
    public static final int btn_checkbox_unchecked_mtrl = 2131231427;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231428;
    /**
     * The off and on images here, 2131231429 and 2131231431, are two apart because
     * btn_radio_off_to_on_mtrl_animation sorts between them and takes 2131231430. The two
     * animation fields are likewise 2131231430 and 2131231432. A pair like this therefore has to
     * be looked up by name, not by adding 1.
     */
    public static final int btn_radio_off_mtrl = 2131231429;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231430;
    public static final int btn_radio_on_mtrl = 2131231431;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231432;
    public static final int button_normal = 2131231433;
    public static final int button_pressed = 2131231434;
    public static final int circle_btn = 2131231435;
    public static final int circle_btn_disable = 2131231436;
    public static final int circle_btn_normal = 2131231437;
    public static final int circle_btn_pressed = 2131231438;
    /**
     * Two fields that sit one apart in value also differ in kind. continue_btn (2131231439 from
     * the static block) is read at run time: the first read from another class makes the JVM
     * initialize DrawableRes. continue_btn_rom12 (2131231440) is compiled straight into any class
     * that reads it, so only the latter can be a switch case label.
     */
    public static final int continue_btn;
    public static final int continue_btn_rom12 = 2131231440;
    public static final int cover_auto_fit_eq_dpd2205 = 2131231441;
    public static final int cover_ear_monitor = 2131231442;
    public static final int cover_ear_monitor_dpd2205 = 2131231443;
    public static final int cover_ear_monitor_twsdpd2039_moment = 2131231444;
    public static final int cover_ear_phone_sound_effect_dpd2205 = 2131231445;
    public static final int cover_ear_phone_sound_effect_twsdpd2039_moment = 2131231446;
    public static final int cover_ear_phone_sound_effect_twsneo = 2131231447;
    public static final int cover_find_earphone = 2131231448;
    public static final int cover_find_earphone_dpd2205 = 2131231449;
    public static final int cover_headphone_adjust_volume_dpd2205 = 2131231450;
    public static final int cover_headphone_adjust_volume_preess2039 = 2131231451;
    public static final int cover_headphone_touch = 2131231452;
    public static final int cover_headphone_touch_press2039 = 2131231453;
    public static final int cover_headphone_touch_press_dpd2205 = 2131231454;
    public static final int cover_jovi_voice = 2131231455;
    public static final int cover_play_pause = 2131231456;
    public static final int cover_translation_mode = 2131231457;
    public static final int cover_volume_adjust_gesture = 2131231458;
    public static final int custom_indicator_bottom_line = 2131231459;
    public static final int design_bottom_navigation_item_background = 2131231460;
    public static final int design_fab_background = 2131231461;
    public static final int design_ic_visibility = 2131231462;
    public static final int design_ic_visibility_off = 2131231463;
    public static final int design_password_eye = 2131231464;
    public static final int design_snackbar_background = 2131231465;
    public static final int device_48 = 2131231466;
    public static final int dialog_privilege_shape = 2131231467;
    public static final int dialog_shape = 2131231468;
    public static final int dialog_shape_os2 = 2131231469;
    /**
     * Blank final, set to 2131231505 by the static block. That is 36 above dialog_shape_os2
     * (2131231469), and no field in this class holds any of the 35 values from 2131231470 to
     * 2131231504. The identifiers here are therefore not one dense range, and counting fields does
     * not give a value.
     */
    public static final int dot_selector;
    /**
     * Resumes directly after dot_selector: the 20 initialized fields from here onward take
     * 2131231506 to 2131231525, one apart, ending just before ear_adaptor_curve_bg at 2131231526.
     */
    public static final int drawable_dpd2038_basic_operation_cover = 2131231506;
    public static final int drawable_dpd2038_basic_operation_cover_overseas_fos = 2131231507;
    public static final int drawable_dpd2038_jovi_report_cover = 2131231508;
    public static final int drawable_dpd2038_wakeup_cover = 2131231509;
    public static final int drawable_dpd2038_wakeup_cover_overseas_fos = 2131231510;
    public static final int drawable_dpd2038b_jovi_report_cover = 2131231511;
    public static final int drawable_dpd2038b_wakeup_cover = 2131231512;
    public static final int drawable_dpd2136_basic_operation_cover = 2131231513;
    public static final int drawable_dpd2136b_jovi_report_cover = 2131231514;
    public static final int drawable_dpd2136b_wakeup_cover = 2131231515;
    public static final int drawable_exp1911_basic_operation_cover = 2131231516;
    public static final int drawable_exp1911_basic_operation_cover_overseas = 2131231517;
    public static final int drawable_exp1911_collect_operation_cover = 2131231518;
    public static final int drawable_exp1911_jovi_report_cover = 2131231519;
    public static final int drawable_exp1911_translate_cover = 2131231520;
    public static final int drawable_exp1911_wakeup_cover = 2131231521;
    public static final int drawable_exp1911_wakeup_cover_overseas = 2131231522;
    public static final int drawable_feiyu_function = 2131231523;
    public static final int drawable_feiyu_shutter = 2131231524;
    public static final int drawable_feiyu_trigger = 2131231525;
    /**
     * The ear_ names sort ahead of every earbuds_ name because '_' (code 95) is below 'b' (code
     * 98). So this group of seven takes 2131231526 to 2131231532, and earbuds_16_new follows at
     * 2131231533.
     */
    public static final int ear_adaptor_curve_bg = 2131231526;
    public static final int ear_adaptor_seekbar_bg = 2131231527;
    public static final int ear_monitor_sa = 2131231528;
    public static final int ear_nosie_control_dpd2205 = 2131231529;
    public static final int ear_nosie_control_twsdpd2039_moment = 2131231530;
    public static final int ear_phone_anc_twsneo_sa = 2131231531;
    public static final int ear_phone_sound_effect_twsdpd2135_moment = 2131231532;
    /**
     * earbuds_16_new (2131231533) and earbuds_17_new (2131231534) come before earbuds_1_new
     * (2131231535), because digits sort below '_'. The number inside a name is not an index:
     * earbuds_1_new has the largest value of the three. earbuds_17_new, being blank, gets its
     * value only once the static block has run.
     */
    public static final int earbuds_16_new = 2131231533;
    public static final int earbuds_17_new;
    public static final int earbuds_1_new = 2131231535;
    public static final int earbuds_28_new = 2131231536;
    public static final int earbuds_32_new = 2131231537;
    /**
     * Starts seven blank finals in a row. The static block gives them 2131231538 to 2131231544 in
     * the same order they are declared, filling the space between earbuds_32_new (2131231537) and
     * the next initialized field (2131231545). None of these seven can be used where Java demands
     * a constant expression.
     */
    public static final int earbuds_in_base;
    public static final int earbuds_in_base_dpd2039;
    public static final int earbuds_in_base_dpd2039b;
    public static final int earbuds_in_base_dpd2135a;
    public static final int earbuds_in_base_dpd2135a_blue;
    public static final int earbuds_in_base_neo;
    public static final int earbuds_in_base_neo_africa;
    public static final int earphone_adjust_volume_twsdpd2039_moment = 2131231545;
    public static final int earphone_adjust_volume_twsneo_moment = 2131231546;
    public static final int earphone_adjust_volume_twsneo_sa = 2131231547;
    public static final int earphone_double_connect_dpd2205 = 2131231548;
    public static final int earphone_double_connect_twsdpd2039_moment = 2131231549;
    /**
     * These three blank finals get 2131231550, 2131231551 and 2131231552 from the static block. A
     * reader in another thread that touches one of them first waits while the JVM runs the static
     * block once under its class-initialization lock. The reader therefore sees the assigned value
     * rather than the default 0.
     */
    public static final int earphone_fit_test;
    public static final int earphone_touch_press_twsdpd2039_moment;
    public static final int earphone_touch_slide_twsdpd2039_moment;
    public static final int earphone_touch_twsdpd2039_moment = 2131231553;
    public static final int earphone_touch_twsdpd2039b_moment_press = 2131231554;
    public static final int earphone_touch_twsdpd2135_moment_press = 2131231555;
    public static final int earphone_touch_twsneo_moment = 2131231556;
    public static final int earphone_touch_twsneo_sa = 2131231557;
    public static final int earphone_translate_dpd2205 = 2131231558;
    public static final int earphone_translate_moment = 2131231559;
    public static final int earphone_translate_twsdpd2039_moment = 2131231560;
    public static final int earphone_translate_twsdpd2135_moment = 2131231561;
    public static final int edit_text_cursor_bg = 2131231562;
    public static final int ic_44dp_placeholder = 2131231563;
    /**
     * Takes 2131231565, two above ic_44dp_placeholder (2131231563). No field in this class holds
     * 2131231564, so a value computed as some field plus an offset may name nothing at all.
     */
    public static final int ic_arrow = 2131231565;
    public static final int ic_arrow_down_24dp = 2131231566;
    public static final int ic_arrow_os2 = 2131231567;
    public static final int ic_back = 2131231568;
    public static final int ic_back_rom13 = 2131231569;
    public static final int ic_battery = 2131231570;
    public static final int ic_battery_background;
    public static final int ic_battery_charging;
    public static final int ic_bt_headphones_a2dp = 2131231573;
    public static final int ic_bt_headset_hfp = 2131231574;
    public static final int ic_bt_misc_hid_default = 2131231575;
    public static final int ic_bt_pointing_hid = 2131231576;
    public static final int ic_btn_select_pre = 2131231577;
    public static final int ic_checkbox_selected_os2 = 2131231578;
    public static final int ic_checkbox_unselected_os2 = 2131231579;
    public static final int ic_clock_black_24dp = 2131231580;
    public static final int ic_connect_os2;
    public static final int ic_control_icon = 2131231582;
    /**
     * This colour set mixes kinds. ic_earbuds_default, ic_earbuds_left, ic_earbuds_right and
     * ic_earphone_gray (2131231583 to 2131231586) are fetched from this class at run time.
     * ic_earphone_green and ic_earphone_yellow (2131231587, 2131231588) are copied into callers at
     * compile time. If the latter two values change, classes that read them keep the old number
     * until they are recompiled, while readers of the first four pick up the new value at once.
     */
    public static final int ic_earbuds_default;
    public static final int ic_earbuds_left;
    public static final int ic_earbuds_right;
    public static final int ic_earphone_gray;
    public static final int ic_earphone_green = 2131231587;
    public static final int ic_earphone_yellow = 2131231588;
    public static final int ic_edit = 2131231589;
    public static final int ic_edit_rom13;
    public static final int ic_edittext_bold_line_background = 2131231591;
    public static final int ic_exp1911_collect = 2131231592;
    public static final int ic_exp1911_jovi_report = 2131231593;
    public static final int ic_exp1911_translate = 2131231594;
    public static final int ic_exp1911_wakeup = 2131231595;
    public static final int ic_fast_learning_finish = 2131231596;
    /**
     * These four blank finals take 2131231597 to 2131231600 in name order. The two left fields
     * therefore come before the two right fields, and on each side default comes before enabled.
     */
    public static final int ic_fast_learning_left_small_default;
    public static final int ic_fast_learning_left_small_enabled;
    public static final int ic_fast_learning_right_small_default;
    public static final int ic_fast_learning_right_small_enabled;
    public static final int ic_feiyu;
    public static final int ic_feiyu_os2 = 2131231602;
    public static final int ic_fit_test_ear_rom13 = 2131231603;
    public static final int ic_fit_test_noise_rom13 = 2131231604;
    public static final int ic_fit_test_secure_rom13 = 2131231605;
    public static final int ic_headphone_touch = 2131231606;
    public static final int ic_headphone_volume = 2131231607;
    public static final int ic_help = 2131231608;
    public static final int ic_help_rom13;
    public static final int ic_jovi_voice = 2131231610;
    public static final int ic_keyboard_black_24dp = 2131231611;
    /**
     * ic_left (2131231612) and ic_right (2131231627) are 15 apart, because every name from
     * ic_lockscreen_ime to ic_radiobutton_unselected sorts between them. A left variant and its
     * right counterpart are not related by any fixed offset.
     */
    public static final int ic_left;
    public static final int ic_lockscreen_ime = 2131231613;
    public static final int ic_mtrl_checked_circle = 2131231614;
    public static final int ic_mtrl_chip_checked_black = 2131231615;
    public static final int ic_mtrl_chip_checked_circle = 2131231616;
    public static final int ic_mtrl_chip_close_circle = 2131231617;
    /**
     * All six ic_noise_ fields are blank and take 2131231618 to 2131231623. Each base name is
     * followed by its _os2 form, so within this group the _os2 value is the base plus 1
     * (2131231618 and 2131231619 for the close pair). That pattern holds only for these six
     * fields.
     */
    public static final int ic_noise_close;
    public static final int ic_noise_close_os2;
    public static final int ic_noise_reduction;
    public static final int ic_noise_reduction_os2;
    public static final int ic_noise_trans;
    public static final int ic_noise_trans_os2;
    public static final int ic_play_pause = 2131231624;
    public static final int ic_radiobutton_selected = 2131231625;
    public static final int ic_radiobutton_unselected = 2131231626;
    public static final int ic_right;
    public static final int ic_settings;
    public static final int ic_smart_upgrade_rom13 = 2131231629;
    /**
     * ic_tws1_box is blank and set to 2131231630, while ic_tws1_box_os2 carries 2131231631
     * directly. The next two pairs split the same way (2131231632 with 2131231633, and 2131231634
     * with 2131231635). In each pair, only the _os2 form is a compile-time constant usable as a
     * case label.
     */
    public static final int ic_tws1_box;
    public static final int ic_tws1_box_os2 = 2131231631;
    public static final int ic_tws2_box;
    public static final int ic_tws2_box_os2 = 2131231633;
    public static final int ic_tws_neo_box;
    public static final int ic_tws_neo_box_os2 = 2131231635;
    public static final int ic_unconnect_os2;
    /**
     * Takes 2131231638, one above ic_unconnect_os2 (2131231637 from the static block). No field in
     * this class holds 2131231636, which lies between ic_tws_neo_box_os2 (2131231635) and
     * ic_unconnect_os2.
     */
    public static final int ic_unpair_os2 = 2131231638;
    public static final int ic_vibrate_mode = 2131231639;
    public static final int ic_vivo_adjust_volume_twsneo_rom13 = 2131231640;
    public static final int ic_vivo_auto_fit_eq = 2131231641;
    public static final int ic_vivo_double_connect_mode_twsdpd2039_rom13 = 2131231642;
    public static final int ic_vivo_earphone;
    public static final int ic_vivo_earphone_audio_effect_twsneo_rom13 = 2131231644;
    public static final int ic_vivo_earphone_top;
    public static final int ic_vivo_headphone_touch_twsneo_rom13 = 2131231646;
    public static final int ic_vivo_noise_control_mode_twsdpd2039_rom13 = 2131231647;
    public static final int ic_vivo_search_earphone_twsneo_rom13 = 2131231648;
    public static final int ic_vivo_translate_mode_twsneo_rom13 = 2131231649;
    public static final int ic_vivo_wear_monitor_twsneo_rom13 = 2131231650;
    public static final int ic_wireliss;
    public static final int ic_wireliss_os2 = 2131231652;
    public static final int icon_more = 2131231653;
    public static final int indicator = 2131231654;
    public static final int indicator_center_text_button = 2131231655;
    public static final int indicator_selected_off = 2131231656;
    public static final int indicator_selected_on = 2131231657;
    public static final int ll_customer_normal = 2131231658;
    public static final int ll_customer_selected = 2131231659;
    public static final int ll_text_check_selector = 2131231660;
    /**
     * The map_ group alternates kinds. The blank fields take 2131231661, 2131231664, 2131231666,
     * 2131231667, 2131231668 and 2131231671, and initialized fields hold 2131231662, 2131231663,
     * 2131231665, 2131231669 and 2131231670. A switch over map identifiers can use only the
     * initialized ones as case labels; the blank ones need an if-else chain.
     */
    public static final int map_headset_mark;
    public static final int map_location_close_rom13 = 2131231662;
    public static final int map_location_icon_enable = 2131231663;
    public static final int map_location_icon_rom13;
    public static final int map_location_open_rom13 = 2131231665;
    public static final int map_phone_headset_mark;
    public static final int map_phone_mark;
    public static final int map_refresh_icon_rom13;
    public static final int map_sound_close_rom13 = 2131231669;
    public static final int map_sound_open_rom13 = 2131231670;
    public static final int map_sound_rom13;
    public static final int material_cursor_drawable = 2131231672;
    public static final int material_ic_calendar_black_24dp = 2131231673;
    public static final int material_ic_clear_black_24dp = 2131231674;
    public static final int material_ic_edit_black_24dp = 2131231675;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231676;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231677;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231678;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231679;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231680;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231681;
    public static final int moveboolbutton_on_off = 2131231682;
    public static final int mtrl_dialog_background = 2131231683;
    public static final int mtrl_dropdown_arrow = 2131231684;
    public static final int mtrl_ic_arrow_drop_down = 2131231685;
    public static final int mtrl_ic_arrow_drop_up = 2131231686;
    public static final int mtrl_ic_cancel = 2131231687;
    public static final int mtrl_ic_error = 2131231688;
    public static final int mtrl_popupmenu_background = 2131231689;
    public static final int mtrl_popupmenu_background_dark = 2131231690;
    public static final int mtrl_tabs_default_indicator = 2131231691;
    public static final int navigation_empty_icon = 2131231692;
    public static final int network_button = 2131231693;
    public static final int network_error;
    public static final int network_failed;
    /**
     * The notification_ names sort ahead of notify_ because 'i' is below 'y'. These eleven fields
     * therefore take 2131231696 to 2131231706, and notify_panel_notification_icon_bg follows at
     * 2131231707.
     */
    public static final int notification_action_background = 2131231696;
    public static final int notification_bg = 2131231697;
    public static final int notification_bg_low = 2131231698;
    public static final int notification_bg_low_normal = 2131231699;
    public static final int notification_bg_low_pressed = 2131231700;
    public static final int notification_bg_normal = 2131231701;
    public static final int notification_bg_normal_pressed = 2131231702;
    public static final int notification_icon_background = 2131231703;
    public static final int notification_template_icon_bg = 2131231704;
    public static final int notification_template_icon_low_bg = 2131231705;
    public static final int notification_tile_bg = 2131231706;
    public static final int notify_panel_notification_icon_bg = 2131231707;
    public static final int preference_highlight = 2131231708;
    public static final int preference_list_divider_material = 2131231709;
    public static final int round_rect_background = 2131231710;
    public static final int seekbar_track_vigour = 2131231711;
    public static final int shape_corner = 2131231712;
    /**
     * Six blank finals, each base name followed by its _os2 form. The static block gives them
     * 2131231713 to 2131231718, between shape_corner (2131231712) and shape_round_corner
     * (2131231719). Center comes first, then left, then right, following name order rather than
     * any on-screen layout.
     */
    public static final int shape_corner_center;
    public static final int shape_corner_center_os2;
    public static final int shape_corner_left;
    public static final int shape_corner_left_os2;
    public static final int shape_corner_right;
    public static final int shape_corner_right_os2;
    public static final int shape_round_corner = 2131231719;
    public static final int shape_round_corner_disable = 2131231720;
    public static final int spinner_20_circle = 2131231721;
    public static final int spinner_44_circle = 2131231722;
    public static final int tab_indicator = 2131231723;
    public static final int tab_indicator_text_button = 2131231724;
    public static final int test_custom_background = 2131231725;
    public static final int testing_background = 2131231726;
    public static final int textview_pressed_selector = 2131231727;
    public static final int third_ic_left_ear_circle = 2131231728;
    public static final int third_ic_right_ear_circle = 2131231729;
    public static final int tooltip_frame_dark = 2131231730;
    public static final int tooltip_frame_light = 2131231731;
    /**
     * Takes 2131231736, five above tooltip_frame_light (2131231731). No field here holds any of
     * the four values 2131231732 to 2131231735.
     */
    public static final int upgrade_version_bg_shape = 2131231736;
    /**
     * From here to the toolbar divider entry, 197 fields cover 2131231737 to 2131231933 with no
     * value skipped, since 2131231933 minus 2131231737 plus 1 is 197. Two of them, 2131231811 and
     * 2131231814, are supplied by the static block instead of by an initializer.
     */
    public static final int vigour_abc_btn_check_material_anim = 2131231737;
    public static final int vigour_abc_btn_check_picture_material_anim = 2131231738;
    public static final int vigour_abc_btn_radio_material_anim = 2131231739;
    public static final int vigour_abc_btn_switch_anim = 2131231740;
    public static final int vigour_abc_ic_clear_material = 2131231741;
    public static final int vigour_abc_ic_go_search_api_material = 2131231742;
    public static final int vigour_abc_ic_search_api_material = 2131231743;
    public static final int vigour_abc_ic_search_hint_api_material = 2131231744;
    public static final int vigour_abc_ic_voice_search_api_material = 2131231745;
    public static final int vigour_actionbar_divider = 2131231746;
    public static final int vigour_activity_title_bar_bg_light = 2131231747;
    public static final int vigour_alert_dialog_btn_background_cancel = 2131231748;
    public static final int vigour_alert_dialog_btn_background_del = 2131231749;
    public static final int vigour_alert_dialog_btn_background_ok = 2131231750;
    public static final int vigour_alert_dialog_btn_normal_cancel = 2131231751;
    public static final int vigour_alert_dialog_btn_normal_del = 2131231752;
    public static final int vigour_alert_dialog_btn_normal_ok = 2131231753;
    public static final int vigour_alert_dialog_btn_pressed_cancel = 2131231754;
    public static final int vigour_alert_dialog_btn_pressed_del = 2131231755;
    public static final int vigour_alert_dialog_btn_pressed_ok = 2131231756;
    public static final int vigour_back_icon = 2131231757;
    public static final int vigour_bottom_navigation_divider = 2131231758;
    public static final int vigour_bottom_navigation_divider_with_corners = 2131231759;
    public static final int vigour_btn_check_all_none_picture_light = 2131231760;
    public static final int vigour_btn_check_all_none_picture_light_anim_off = 2131231761;
    public static final int vigour_btn_check_all_none_picture_light_anim_on = 2131231762;
    public static final int vigour_btn_check_all_none_picture_off_normal_light = 2131231763;
    public static final int vigour_btn_check_all_none_picture_on_normal_light = 2131231764;
    public static final int vigour_btn_check_light = 2131231765;
    public static final int vigour_btn_check_light_anim_off = 2131231766;
    public static final int vigour_btn_check_light_anim_off_svgcolor = 2131231767;
    public static final int vigour_btn_check_light_anim_on = 2131231768;
    public static final int vigour_btn_check_light_anim_on_svgcolor = 2131231769;
    public static final int vigour_btn_check_off_disable_light = 2131231770;
    public static final int vigour_btn_check_off_disable_light_svgcolor = 2131231771;
    public static final int vigour_btn_check_off_normal_light = 2131231772;
    public static final int vigour_btn_check_off_normal_light_svgcolor = 2131231773;
    public static final int vigour_btn_check_on_disable_light = 2131231774;
    public static final int vigour_btn_check_on_disable_light_svgcolor = 2131231775;
    public static final int vigour_btn_check_on_normal_light = 2131231776;
    public static final int vigour_btn_check_on_normal_light_svgcolor = 2131231777;
    public static final int vigour_btn_check_part_all_light = 2131231778;
    public static final int vigour_btn_check_part_all_light_anim_off = 2131231779;
    public static final int vigour_btn_check_part_all_light_anim_on = 2131231780;
    public static final int vigour_btn_check_part_all_off_disable_light = 2131231781;
    public static final int vigour_btn_check_part_all_off_normal_light = 2131231782;
    public static final int vigour_btn_check_part_all_on_disable_light = 2131231783;
    public static final int vigour_btn_check_part_all_on_normal_light = 2131231784;
    public static final int vigour_btn_check_part_all_picture_light = 2131231785;
    public static final int vigour_btn_check_part_all_picture_light_anim_off = 2131231786;
    public static final int vigour_btn_check_part_all_picture_light_anim_on = 2131231787;
    public static final int vigour_btn_check_part_all_picture_off_normal_light = 2131231788;
    public static final int vigour_btn_check_part_all_picture_on_normal_light = 2131231789;
    public static final int vigour_btn_check_part_none_light = 2131231790;
    public static final int vigour_btn_check_part_none_light_anim_off = 2131231791;
    public static final int vigour_btn_check_part_none_light_anim_on = 2131231792;
    public static final int vigour_btn_check_part_none_off_normal_light = 2131231793;
    public static final int vigour_btn_check_part_none_on_normal_light = 2131231794;
    public static final int vigour_btn_check_part_none_picture_light = 2131231795;
    public static final int vigour_btn_check_part_none_picture_light_anim_off = 2131231796;
    public static final int vigour_btn_check_part_none_picture_light_anim_on = 2131231797;
    public static final int vigour_btn_check_part_none_picture_off_normal_light = 2131231798;
    public static final int vigour_btn_check_part_none_picture_on_normal_light = 2131231799;
    public static final int vigour_btn_checkbox_checked_mtrl = 2131231800;
    public static final int vigour_btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231801;
    public static final int vigour_btn_checkbox_picture_checked_mtrl = 2131231802;
    public static final int vigour_btn_checkbox_picture_checked_to_unchecked_mtrl_animation = 2131231803;
    public static final int vigour_btn_checkbox_picture_unchecked_mtrl = 2131231804;
    public static final int vigour_btn_checkbox_picture_unchecked_to_checked_mtrl_animation = 2131231805;
    public static final int vigour_btn_checkbox_unchecked_mtrl = 2131231806;
    public static final int vigour_btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231807;
    public static final int vigour_btn_hightlight_background = 2131231808;
    public static final int vigour_btn_hightlight_background_normal = 2131231809;
    public static final int vigour_btn_hightlight_background_pressed = 2131231810;
    /**
     * Blank final holding 2131231811, between the pressed highlight background (2131231810) and
     * the checked radio image (2131231812). Unlike those two neighbours, it is not inlined into
     * callers.
     */
    public static final int vigour_btn_normal_background;
    public static final int vigour_btn_radio_checked_mtrl = 2131231812;
    public static final int vigour_btn_radio_checked_to_unchecked_mtrl_animation = 2131231813;
    /**
     * Blank final holding 2131231814. The twelve state images that follow, from the anim_off form
     * to the on_normal_svgcolor form, take 2131231815 to 2131231826 in name order.
     */
    public static final int vigour_btn_radio_light;
    public static final int vigour_btn_radio_light_anim_off = 2131231815;
    public static final int vigour_btn_radio_light_anim_off_svgcolor = 2131231816;
    public static final int vigour_btn_radio_light_anim_on = 2131231817;
    public static final int vigour_btn_radio_light_anim_on_svgcolor = 2131231818;
    public static final int vigour_btn_radio_off_disable_light = 2131231819;
    public static final int vigour_btn_radio_off_disable_light_svgcolor = 2131231820;
    public static final int vigour_btn_radio_off_normal_light = 2131231821;
    public static final int vigour_btn_radio_off_normal_light_svgcolor = 2131231822;
    public static final int vigour_btn_radio_on_disable_light = 2131231823;
    public static final int vigour_btn_radio_on_disable_light_svgcolor = 2131231824;
    public static final int vigour_btn_radio_on_normal_light = 2131231825;
    public static final int vigour_btn_radio_on_normal_light_svgcolor = 2131231826;
    public static final int vigour_btn_radio_unchecked_mtrl = 2131231827;
    public static final int vigour_btn_radio_unchecked_to_checked_mtrl_animation = 2131231828;
    public static final int vigour_btn_switch_thumb = 2131231829;
    public static final int vigour_btn_switch_track_checked = 2131231830;
    public static final int vigour_btn_switch_track_checked_anim = 2131231831;
    public static final int vigour_btn_switch_track_checked_disable = 2131231832;
    public static final int vigour_btn_switch_track_unchecked = 2131231833;
    public static final int vigour_btn_switch_track_unchecked_anim = 2131231834;
    public static final int vigour_btn_switch_track_unchecked_disable = 2131231835;
    public static final int vigour_btn_title_back = 2131231836;
    public static final int vigour_btn_title_create = 2131231837;
    public static final int vigour_btn_title_default = 2131231838;
    public static final int vigour_btn_title_new = 2131231839;
    public static final int vigour_btn_title_normal = 2131231840;
    public static final int vigour_btn_title_pressed = 2131231841;
    public static final int vigour_btn_title_tab_left_center_internet = 2131231842;
    public static final int vigour_btn_title_tab_left_center_internet_normal = 2131231843;
    public static final int vigour_btn_title_tab_left_center_personal_light = 2131231844;
    public static final int vigour_btn_title_tab_left_center_personal_normal_light = 2131231845;
    public static final int vigour_btn_title_tab_left_center_personal_pressed_light = 2131231846;
    public static final int vigour_btn_title_tab_mid_center_internet = 2131231847;
    public static final int vigour_btn_title_tab_mid_center_internet_normal = 2131231848;
    public static final int vigour_btn_title_tab_mid_center_personal = 2131231849;
    public static final int vigour_btn_title_tab_mid_center_personal_normal = 2131231850;
    public static final int vigour_btn_title_tab_mid_center_personal_pressed = 2131231851;
    public static final int vigour_btn_title_tab_right_center_internet = 2131231852;
    public static final int vigour_btn_title_tab_right_center_internet_normal = 2131231853;
    public static final int vigour_btn_title_tab_right_center_personal_light = 2131231854;
    public static final int vigour_btn_title_tab_right_center_personal_normal_light = 2131231855;
    public static final int vigour_btn_title_tab_right_center_personal_pressed_light = 2131231856;
    public static final int vigour_edittext_bold_line_background = 2131231857;
    public static final int vigour_edittext_line_background = 2131231858;
    public static final int vigour_ic_btn_clock = 2131231859;
    public static final int vigour_ic_btn_keyboard_key = 2131231860;
    public static final int vigour_linear_view_divider = 2131231861;
    public static final int vigour_more_icon = 2131231862;
    public static final int vigour_picker_dialog_background = 2131231863;
    public static final int vigour_popup_background = 2131231864;
    public static final int vigour_popupmenu_background = 2131231865;
    public static final int vigour_preference_list_divider = 2131231866;
    public static final int vigour_preference_list_divider_os2 = 2131231867;
    public static final int vigour_progress_circle = 2131231868;
    public static final int vigour_progress_circle_background = 2131231869;
    public static final int vigour_progress_circle_progress = 2131231870;
    public static final int vigour_progress_circle_secondaryprogress = 2131231871;
    public static final int vigour_progress_horizontal_material = 2131231872;
    public static final int vigour_progress_light = 2131231873;
    public static final int vigour_progress_normal = 2131231874;
    public static final int vigour_progress_small = 2131231875;
    public static final int vigour_scrollbar_handle = 2131231876;
    public static final int vigour_searchview_bg = 2131231877;
    public static final int vigour_seekbar_level_horizontal_light = 2131231878;
    public static final int vigour_seekbar_level_thumb_light = 2131231879;
    public static final int vigour_seekbar_level_thumb_normal_light = 2131231880;
    public static final int vigour_seekbar_level_tick_mark = 2131231881;
    public static final int vigour_snackbar_background = 2131231882;
    /**
     * Shows why offsets between variants are unsafe. The _os2 form of this field is 2131231890,
     * seven above its 2131231883, because the ainm, disable and os2_0 names sort in between. The
     * thumb fields further down, 2131231901 and its _os2 form 2131231902, differ by 1.
     */
    public static final int vigour_switch_state_check = 2131231883;
    public static final int vigour_switch_state_check_ainm = 2131231884;
    public static final int vigour_switch_state_check_ainm_os2 = 2131231885;
    public static final int vigour_switch_state_check_ainm_os2_0 = 2131231886;
    public static final int vigour_switch_state_check_disable = 2131231887;
    public static final int vigour_switch_state_check_disable_os2 = 2131231888;
    public static final int vigour_switch_state_check_disable_os2_0 = 2131231889;
    public static final int vigour_switch_state_check_os2 = 2131231890;
    public static final int vigour_switch_state_check_os2_0 = 2131231891;
    public static final int vigour_switch_state_uncheck = 2131231892;
    public static final int vigour_switch_state_uncheck_anim = 2131231893;
    public static final int vigour_switch_state_uncheck_anim_os2 = 2131231894;
    public static final int vigour_switch_state_uncheck_anim_os2_0 = 2131231895;
    public static final int vigour_switch_state_uncheck_disable = 2131231896;
    public static final int vigour_switch_state_uncheck_disable_os2 = 2131231897;
    public static final int vigour_switch_state_uncheck_disable_os2_0 = 2131231898;
    public static final int vigour_switch_state_uncheck_os2 = 2131231899;
    public static final int vigour_switch_state_uncheck_os2_0 = 2131231900;
    public static final int vigour_switch_thumb = 2131231901;
    public static final int vigour_switch_thumb_os2 = 2131231902;
    public static final int vigour_switch_thumb_os2_0 = 2131231903;
    public static final int vigour_switch_thumb_state_off = 2131231904;
    public static final int vigour_switch_thumb_state_off_os2 = 2131231905;
    public static final int vigour_switch_thumb_state_off_os2_0 = 2131231906;
    public static final int vigour_switch_thumb_state_on = 2131231907;
    public static final int vigour_switch_thumb_state_on_os2 = 2131231908;
    public static final int vigour_switch_thumb_state_on_os2_0 = 2131231909;
    public static final int vigour_switch_track = 2131231910;
    public static final int vigour_switch_track_os2 = 2131231911;
    public static final int vigour_switch_track_os2_0 = 2131231912;
    public static final int vigour_switch_track_state_disable_light = 2131231913;
    public static final int vigour_switch_track_state_disable_light_os2 = 2131231914;
    public static final int vigour_switch_track_state_disable_light_os2_0 = 2131231915;
    public static final int vigour_switch_track_state_off_light = 2131231916;
    public static final int vigour_switch_track_state_off_light_os2 = 2131231917;
    public static final int vigour_switch_track_state_off_light_os2_0 = 2131231918;
    public static final int vigour_switch_track_state_on_light = 2131231919;
    public static final int vigour_switch_track_state_on_light_os2 = 2131231920;
    public static final int vigour_switch_track_state_on_light_os2_0 = 2131231921;
    public static final int vigour_tablayout_bottom_divider = 2131231922;
    public static final int vigour_tabselector_backgroud_layerlist = 2131231923;
    public static final int vigour_tabselector_background = 2131231924;
    public static final int vigour_time_picker_editable_background = 2131231925;
    public static final int vigour_tips_background = 2131231926;
    public static final int vigour_title_back_dark = 2131231927;
    public static final int vigour_title_back_light = 2131231928;
    public static final int vigour_title_create_dark = 2131231929;
    public static final int vigour_title_create_light = 2131231930;
    public static final int vigour_title_new_dark = 2131231931;
    public static final int vigour_title_new_light = 2131231932;
    public static final int vigour_toolbar_divider = 2131231933;
    public static final int vivo_left_earphone;
    public static final int vivo_right_earphone;
    /**
     * Values follow string order, not the numeric suffix. voice_1 is 2131231936, voice_10 through
     * voice_15 take 2131231937 to 2131231942, and voice_2 through voice_9 take 2131231943 to
     * 2131231950. A loop that adds n-1 to voice_1 gets the wrong field: voice_1 + 1 is 2131231937,
     * which is voice_10, while voice_2 is voice_1 + 7.
     */
    public static final int voice_1 = 2131231936;
    public static final int voice_10 = 2131231937;
    public static final int voice_11 = 2131231938;
    public static final int voice_12 = 2131231939;
    public static final int voice_13 = 2131231940;
    public static final int voice_14 = 2131231941;
    public static final int voice_15 = 2131231942;
    public static final int voice_2 = 2131231943;
    public static final int voice_3 = 2131231944;
    public static final int voice_4 = 2131231945;
    public static final int voice_5 = 2131231946;
    public static final int voice_6 = 2131231947;
    public static final int voice_7 = 2131231948;
    public static final int voice_8 = 2131231949;
    public static final int voice_9 = 2131231950;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // The 62 assignments run once, when the JVM first initializes DrawableRes. Java requires
        // every blank static final to be definitely assigned exactly once in this block. Dropping
        // a line, or assigning a field twice, therefore fails compilation instead of leaving a
        // field at 0. No assignment reads another field, so their order has no effect on the
        // results; they are listed in declaration order.
        anim_voice = 2131231417;
        continue_btn = 2131231439;
        dot_selector = 2131231505;
        earbuds_17_new = 2131231534;
        earbuds_in_base = 2131231538;
        earbuds_in_base_dpd2039 = 2131231539;
        earbuds_in_base_dpd2039b = 2131231540;
        earbuds_in_base_dpd2135a = 2131231541;
        earbuds_in_base_dpd2135a_blue = 2131231542;
        earbuds_in_base_neo = 2131231543;
        earbuds_in_base_neo_africa = 2131231544;
        earphone_fit_test = 2131231550;
        earphone_touch_press_twsdpd2039_moment = 2131231551;
        earphone_touch_slide_twsdpd2039_moment = 2131231552;
        ic_battery_background = 2131231571;
        ic_battery_charging = 2131231572;
        ic_connect_os2 = 2131231581;
        ic_earbuds_default = 2131231583;
        ic_earbuds_left = 2131231584;
        ic_earbuds_right = 2131231585;
        ic_earphone_gray = 2131231586;
        ic_edit_rom13 = 2131231590;
        ic_fast_learning_left_small_default = 2131231597;
        ic_fast_learning_left_small_enabled = 2131231598;
        // Moving an entry from this block to an initializer on its declaration turns that field
        // into a compile-time constant. Callers compiled afterwards then inline the number and may
        // use it as a case label. Moving an entry the other way makes existing case labels on that
        // field stop compiling. Either move has to be matched by removing or adding exactly one
        // assignment here.
        ic_fast_learning_right_small_default = 2131231599;
        ic_fast_learning_right_small_enabled = 2131231600;
        ic_feiyu = 2131231601;
        ic_help_rom13 = 2131231609;
        ic_left = 2131231612;
        ic_noise_close = 2131231618;
        ic_noise_close_os2 = 2131231619;
        ic_noise_reduction = 2131231620;
        ic_noise_reduction_os2 = 2131231621;
        ic_noise_trans = 2131231622;
        ic_noise_trans_os2 = 2131231623;
        ic_right = 2131231627;
        ic_settings = 2131231628;
        ic_tws1_box = 2131231630;
        ic_tws2_box = 2131231632;
        ic_tws_neo_box = 2131231634;
        ic_unconnect_os2 = 2131231637;
        ic_vivo_earphone = 2131231643;
        ic_vivo_earphone_top = 2131231645;
        ic_wireliss = 2131231651;
        map_headset_mark = 2131231661;
        map_location_icon_rom13 = 2131231664;
        map_phone_headset_mark = 2131231666;
        map_phone_mark = 2131231667;
        map_refresh_icon_rom13 = 2131231668;
        map_sound_rom13 = 2131231671;
        network_error = 2131231694;
        network_failed = 2131231695;
        shape_corner_center = 2131231713;
        shape_corner_center_os2 = 2131231714;
        shape_corner_left = 2131231715;
        shape_corner_left_os2 = 2131231716;
        shape_corner_right = 2131231717;
        shape_corner_right_os2 = 2131231718;
        // The two values set here, 2131231811 and 2131231814, fall inside the otherwise
        // initialized run from 2131231737 to 2131231933. A search of initializers alone shows
        // holes at those two numbers that this block fills.
        vigour_btn_normal_background = 2131231811;
        vigour_btn_radio_light = 2131231814;
        vivo_left_earphone = 2131231934;
        vivo_right_earphone = 2131231935;
    }

    /**
     * Being private, the constructor can be called only from inside this class, and nothing here
     * calls it. No object of this type is ever created, and the fields are reached only through
     * the class itself.
     */
    private DrawableRes() {
        // utility class
    }
}
