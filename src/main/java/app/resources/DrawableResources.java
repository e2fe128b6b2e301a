/*
 * Holds named int values, one per drawable, as public static fields on a class that cannot be
 * instantiated, so other code reads them as plain field references. Almost every field is a
 * constant variable set from a literal, and the Java compiler copies such values into each class
 * that reads them. Two fields are blank finals filled in by the static block at the end, so
 * readers fetch those from this class at run time, which triggers its initialization. Values rise
 * strictly in declaration order, with gaps between runs, so no two fields share a value. There are
 * no methods and no mutable state, so call order never matters, except that the two blank finals
 * read 0 until the static block has run.
 */
package app.resources;

/**
 * Resource class for drawable resources.
 */
public final class DrawableResources {

    /**
     * This private constructor is the only one, so no instance can be made from outside, and none
     * is needed because every member is static. Deleting it would give the class an implicit
     * public no-argument constructor.
     */
    private DrawableResources() {}

    /**
     * Each literal here is a compile-time constant, so a class that uses the field stores the
     * number itself rather than a reference to it. Changing a value here therefore has no effect
     * on such classes until they are recompiled too. This first run climbs by one per line, from
     * 2131231338 to 2131231416.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231338;
    public static final int abc_action_bar_item_background_material = 2131231339;
    public static final int abc_btn_borderless_material = 2131231340;
    public static final int abc_btn_check_material = 2131231341;
    public static final int abc_btn_check_material_anim = 2131231342;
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
     * The values restart at 2131231421 after 2131231416, which leaves the four numbers 2131231417
     * to 2131231420 with no name in this class. Stepping by one from the previous field would land
     * on one of them, so code has to use the field names rather than arithmetic on the values.
     */
    public static final int avd_hide_password = 2131231421;
    public static final int avd_show_password = 2131231422;
    /**
     * Values 2131231424 to 2131231432 are consecutive, and 2131231423, between this run and the
     * previous field, is not given to any name here.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231424;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231425;
    public static final int btn_checkbox_select_os2 = 2131231426;
    public static final int btn_checkbox_unchecked_mtrl = 2131231427;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231428;
    public static final int btn_radio_off_mtrl = 2131231429;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231430;
    public static final int btn_radio_on_mtrl = 2131231431;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231432;
    /**
     * From 2131231432 the next value is 2131231460, so the 27 numbers in between have no field in
     * this class.
     */
    public static final int design_bottom_navigation_item_background = 2131231460;
    public static final int design_fab_background = 2131231461;
    public static final int design_ic_visibility = 2131231462;
    public static final int design_ic_visibility_off = 2131231463;
    public static final int design_password_eye = 2131231464;
    public static final int design_snackbar_background = 2131231465;
    /**
     * 2131231469 follows 2131231465, and the next field takes 2131231470, so this entry joins the
     * run below without a gap.
     */
    public static final int dialog_shape_os2 = 2131231469;
    /**
     * The dm_noti_ fields run unbroken from 2131231470 through 2131231504, 35 values in all. The
     * indexed _0 to _4 names take five consecutive values in each of their three series, so within
     * one series the entry with suffix n equals the _0 entry plus n; for example 2131231470 + 4 =
     * 2131231474.
     */
    public static final int dm_noti_download_anim_color_0 = 2131231470;
    public static final int dm_noti_download_anim_color_1 = 2131231471;
    public static final int dm_noti_download_anim_color_2 = 2131231472;
    public static final int dm_noti_download_anim_color_3 = 2131231473;
    public static final int dm_noti_download_anim_color_4 = 2131231474;
    /**
     * This series starts at 2131231475, exactly one past the last indexed entry above, so its _0
     * to _4 members hold 2131231475 to 2131231479.
     */
    public static final int dm_noti_download_anim_color_ard8_0 = 2131231475;
    public static final int dm_noti_download_anim_color_ard8_1 = 2131231476;
    public static final int dm_noti_download_anim_color_ard8_2 = 2131231477;
    public static final int dm_noti_download_anim_color_ard8_3 = 2131231478;
    public static final int dm_noti_download_anim_color_ard8_4 = 2131231479;
    /**
     * This third indexed series holds 2131231480 to 2131231484, and the plain names that follow
     * continue consecutively from 2131231485.
     */
    public static final int dm_noti_download_anim_white_0 = 2131231480;
    public static final int dm_noti_download_anim_white_1 = 2131231481;
    public static final int dm_noti_download_anim_white_2 = 2131231482;
    public static final int dm_noti_download_anim_white_3 = 2131231483;
    public static final int dm_noti_download_anim_white_4 = 2131231484;
    public static final int dm_noti_download_cancel_color = 2131231485;
    public static final int dm_noti_download_cancel_white = 2131231486;
    public static final int dm_noti_download_color = 2131231487;
    public static final int dm_noti_download_color_ard8 = 2131231488;
    public static final int dm_noti_download_done_color_ard8 = 2131231489;
    public static final int dm_noti_download_error_color = 2131231490;
    public static final int dm_noti_download_error_color_ard8 = 2131231491;
    public static final int dm_noti_download_error_white = 2131231492;
    public static final int dm_noti_download_finish_color = 2131231493;
    public static final int dm_noti_download_finish_white = 2131231494;
    public static final int dm_noti_download_warning_color_ard8 = 2131231495;
    public static final int dm_noti_download_white = 2131231496;
    public static final int dm_noti_icon_done = 2131231497;
    public static final int dm_noti_icon_download = 2131231498;
    public static final int dm_noti_icon_error = 2131231499;
    public static final int dm_noti_icon_warning = 2131231500;
    public static final int dm_noti_stat_sys_complete = 2131231501;
    public static final int dm_noti_stat_sys_download = 2131231502;
    public static final int dm_noti_stat_sys_error = 2131231503;
    public static final int dm_noti_stat_sys_warning = 2131231504;
    /**
     * This field has no initializer, so it is a blank final rather than a constant variable. It
     * holds 0 until class initialization runs the static block, and it cannot serve as a switch
     * case label or an annotation element value. The value it later receives still fits the
     * ascending order, between 2131231504 above and 2131231578 below.
     */
    public static final int ic_app_icon;
    /**
     * After 2131231504 above, the literal values resume at 2131231578, and the blank final above
     * takes 2131231564, which falls inside that gap.
     */
    public static final int ic_checkbox_selected_os2 = 2131231578;
    public static final int ic_checkbox_unselected_os2 = 2131231579;
    public static final int ic_clock_black_24dp = 2131231580;
    /**
     * The steps here vary in size, from 2131231580 to 2131231602 and then to 2131231611, so an
     * entry in this stretch cannot be found by its offset from a neighbour.
     */
    public static final int ic_feiyu_os2 = 2131231602;
    public static final int ic_keyboard_black_24dp = 2131231611;
    public static final int ic_left = 2131231612;
    public static final int ic_mtrl_checked_circle = 2131231614;
    public static final int ic_mtrl_chip_checked_black = 2131231615;
    public static final int ic_mtrl_chip_checked_circle = 2131231616;
    public static final int ic_mtrl_chip_close_circle = 2131231617;
    /**
     * 2131231627 skips ahead from 2131231617, and 2131231631, 2131231633 and 2131231635 follow in
     * steps of two or four.
     */
    public static final int ic_right = 2131231627;
    public static final int ic_tws1_box_os2 = 2131231631;
    public static final int ic_tws2_box_os2 = 2131231633;
    public static final int ic_tws_neo_box_os2 = 2131231635;
    public static final int ic_tws_small_icon_24dp = 2131231636;
    public static final int ic_vivo_earphone = 2131231643;
    /**
     * Like the earlier blank final, this one is left unassigned here and gets 2131231645 in the
     * static block, reading 0 until then. Each class that uses it loads the value from this class
     * at run time instead of keeping its own copy, so changing that assignment takes effect
     * without recompiling those users.
     */
    public static final int ic_vivo_earphone_top;
    public static final int ic_wireliss_os2 = 2131231652;
    public static final int icon_more = 2131231653;
    public static final int indicator = 2131231654;
    public static final int indicator_center_text_button = 2131231655;
    /**
     * From 2131231672 to 2131231692 the values are consecutive, one per line, for 21 entries
     * ending at the navigation entry.
     */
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
    /**
     * Another consecutive run of 12 entries begins here, covering 2131231696 to 2131231707.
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
    /**
     * The spacing widens again: 2131231710, then 2131231719 and 2131231720, then 2131231723.
     */
    public static final int round_rect_background = 2131231710;
    public static final int shape_round_corner = 2131231719;
    public static final int shape_round_corner_disable = 2131231720;
    public static final int tab_indicator = 2131231723;
    public static final int tab_indicator_text_button = 2131231724;
    public static final int test_custom_background = 2131231725;
    /**
     * These four entries hold the consecutive values 2131231728 to 2131231731.
     */
    public static final int third_ic_left_ear_circle = 2131231728;
    public static final int third_ic_right_ear_circle = 2131231729;
    public static final int tooltip_frame_dark = 2131231730;
    public static final int tooltip_frame_light = 2131231731;
    /**
     * Nine consecutive values, 2131231748 to 2131231756, cover three button variants, and each
     * variant has a background, a normal and a pressed entry, grouped by state name.
     */
    public static final int vigour_alert_dialog_btn_background_cancel = 2131231748;
    public static final int vigour_alert_dialog_btn_background_del = 2131231749;
    public static final int vigour_alert_dialog_btn_background_ok = 2131231750;
    public static final int vigour_alert_dialog_btn_normal_cancel = 2131231751;
    public static final int vigour_alert_dialog_btn_normal_del = 2131231752;
    public static final int vigour_alert_dialog_btn_normal_ok = 2131231753;
    public static final int vigour_alert_dialog_btn_pressed_cancel = 2131231754;
    public static final int vigour_alert_dialog_btn_pressed_del = 2131231755;
    public static final int vigour_alert_dialog_btn_pressed_ok = 2131231756;
    /**
     * The check-button entries run unbroken from 2131231760 to 2131231799, 40 values, before the
     * next gap up to 2131231808.
     */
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
    /**
     * Four consecutive values, 2131231808 to 2131231811, then a gap of two numbers before the
     * radio entries start at 2131231814.
     */
    public static final int vigour_btn_hightlight_background = 2131231808;
    public static final int vigour_btn_hightlight_background_normal = 2131231809;
    public static final int vigour_btn_hightlight_background_pressed = 2131231810;
    public static final int vigour_btn_normal_background = 2131231811;
    /**
     * The radio entries fill 2131231814 to 2131231826, 13 consecutive values, one per line.
     */
    public static final int vigour_btn_radio_light = 2131231814;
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
    /**
     * These two edit-text entries sit at 2131231857 and 2131231858, well past the previous run,
     * which ends at 2131231826.
     */
    public static final int vigour_edittext_bold_line_background = 2131231857;
    public static final int vigour_edittext_line_background = 2131231858;
    public static final int vigour_progress_light = 2131231873;
    /**
     * Four consecutive values follow, 2131231878 to 2131231881, after the single entry at
     * 2131231873.
     */
    public static final int vigour_seekbar_level_horizontal_light = 2131231878;
    public static final int vigour_seekbar_level_thumb_light = 2131231879;
    public static final int vigour_seekbar_level_thumb_normal_light = 2131231880;
    public static final int vigour_seekbar_level_tick_mark = 2131231881;
    /**
     * From here the values step unevenly, by 3, 2, 4, 3 and 2, and then by 3 each up to
     * 2131231921, so the numbers between these entries belong to no field here.
     */
    public static final int vigour_switch_state_check_ainm_os2_0 = 2131231886;
    public static final int vigour_switch_state_check_disable_os2_0 = 2131231889;
    public static final int vigour_switch_state_check_os2_0 = 2131231891;
    public static final int vigour_switch_state_uncheck_anim_os2_0 = 2131231895;
    public static final int vigour_switch_state_uncheck_disable_os2_0 = 2131231898;
    public static final int vigour_switch_state_uncheck_os2_0 = 2131231900;
    public static final int vigour_switch_thumb_os2_0 = 2131231903;
    public static final int vigour_switch_thumb_state_off_os2_0 = 2131231906;
    public static final int vigour_switch_thumb_state_on_os2_0 = 2131231909;
    public static final int vigour_switch_track_os2_0 = 2131231912;
    public static final int vigour_switch_track_state_disable_light_os2_0 = 2131231915;
    public static final int vigour_switch_track_state_off_light_os2_0 = 2131231918;
    /**
     * This is the largest value in the class, and the first field holds the smallest, 2131231338,
     * so every value here lies in that span.
     */
    public static final int vigour_switch_track_state_on_light_os2_0 = 2131231921;

    // Assigned here rather than inline so these are not compile-time constants.
    static {
        // This block runs once, when the class is initialized, and this is the only assignment of
        // this blank final. The language requires exactly one assignment, so removing this line or
        // adding a second one fails compilation. Code that reads the field before the block
        // finishes, such as during a circular initialization, sees 0.
        ic_app_icon = 2131231564;
        // The same single-assignment rule applies to the second blank final. Its value,
        // 2131231645, keeps the ascending order, falling between its declared neighbours at
        // 2131231643 and 2131231652.
        ic_vivo_earphone_top = 2131231645;
    }
}
