/*
 * Holds named int constants grouped by name prefix and listed alphabetically, with hexadecimal
 * values that rise strictly from the first entry to the last and never repeat. Every member is a
 * static final int set from a literal, so each is a compile-time constant that javac copies into
 * any class reading it; changing a value here leaves already compiled readers holding the old
 * number until they are rebuilt.
 */
package com.vivo.vivotitleview;

public final class ResourceIds {
	/**
	 * The sole constructor is private, so no other class can create an instance. Together with
	 * final on the class, this makes the type only a holder of its static fields.
	 */
	private ResourceIds() {
	}

	/**
	 * From here through abc_vector_test, 79 values run without a gap, each one more than the entry
	 * above. They start at 0x7f08026a and end at 0x7f0802b8, since 0x26a plus 78 is 0x2b8.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08026a;
	/**
	 * Because each value is a constant expression, these fields can serve as switch case labels or
	 * annotation arguments. The compiler rejects duplicate case labels, and the distinct values
	 * here keep that from happening.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f08026b;
	public static final int abc_btn_borderless_material = 0x7f08026c;
	public static final int abc_btn_check_material = 0x7f08026d;
	public static final int abc_btn_check_material_anim = 0x7f08026e;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08026f;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080270;
	public static final int abc_btn_colored_material = 0x7f080271;
	public static final int abc_btn_default_mtrl_shape = 0x7f080272;
	public static final int abc_btn_radio_material = 0x7f080273;
	public static final int abc_btn_radio_material_anim = 0x7f080274;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080275;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080276;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080277;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080278;
	public static final int abc_cab_background_internal_bg = 0x7f080279;
	public static final int abc_cab_background_top_material = 0x7f08027a;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f08027b;
	public static final int abc_control_background_material = 0x7f08027c;
	public static final int abc_dialog_material_background = 0x7f08027d;
	public static final int abc_edit_text_material = 0x7f08027e;
	public static final int abc_ic_ab_back_material = 0x7f08027f;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080280;
	public static final int abc_ic_clear_material = 0x7f080281;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080282;
	public static final int abc_ic_go_search_api_material = 0x7f080283;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080284;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080285;
	public static final int abc_ic_menu_overflow_material = 0x7f080286;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080287;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080288;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080289;
	public static final int abc_ic_search_api_material = 0x7f08028a;
	public static final int abc_ic_voice_search_api_material = 0x7f08028b;
	public static final int abc_item_background_holo_dark = 0x7f08028c;
	public static final int abc_item_background_holo_light = 0x7f08028d;
	public static final int abc_list_divider_material = 0x7f08028e;
	public static final int abc_list_divider_mtrl_alpha = 0x7f08028f;
	public static final int abc_list_focused_holo = 0x7f080290;
	public static final int abc_list_longpressed_holo = 0x7f080291;
	public static final int abc_list_pressed_holo_dark = 0x7f080292;
	public static final int abc_list_pressed_holo_light = 0x7f080293;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f080294;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f080295;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f080296;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080297;
	public static final int abc_list_selector_holo_dark = 0x7f080298;
	public static final int abc_list_selector_holo_light = 0x7f080299;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08029a;
	public static final int abc_popup_background_mtrl_mult = 0x7f08029b;
	public static final int abc_ratingbar_indicator_material = 0x7f08029c;
	public static final int abc_ratingbar_material = 0x7f08029d;
	public static final int abc_ratingbar_small_material = 0x7f08029e;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08029f;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0802a0;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0802a1;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0802a2;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f0802a3;
	public static final int abc_seekbar_thumb_material = 0x7f0802a4;
	public static final int abc_seekbar_tick_mark_material = 0x7f0802a5;
	public static final int abc_seekbar_track_material = 0x7f0802a6;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f0802a7;
	public static final int abc_spinner_textfield_background_material = 0x7f0802a8;
	public static final int abc_star_black_48dp = 0x7f0802a9;
	public static final int abc_star_half_black_48dp = 0x7f0802aa;
	public static final int abc_switch_thumb_material = 0x7f0802ab;
	public static final int abc_switch_track_mtrl_alpha = 0x7f0802ac;
	public static final int abc_tab_indicator_material = 0x7f0802ad;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f0802ae;
	public static final int abc_text_cursor_material = 0x7f0802af;
	public static final int abc_text_select_handle_left_mtrl = 0x7f0802b0;
	public static final int abc_text_select_handle_middle_mtrl = 0x7f0802b1;
	public static final int abc_text_select_handle_right_mtrl = 0x7f0802b2;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f0802b3;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f0802b4;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0802b5;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0802b6;
	public static final int abc_textfield_search_material = 0x7f0802b7;
	/**
	 * abc_vector_test closes the unbroken run. The next value, 0x7f0802bd for avd_hide_password,
	 * skips 0x7f0802b9 through 0x7f0802bc, which no constant in this class uses.
	 */
	public static final int abc_vector_test = 0x7f0802b8;
	public static final int avd_hide_password = 0x7f0802bd;
	public static final int avd_show_password = 0x7f0802be;
	/**
	 * btn_checkbox_checked_mtrl at 0x7f0802c0 leaves 0x7f0802bf unused after avd_show_password.
	 * 0x7f0802c2 is likewise absent between the checked and unchecked checkbox pairs. From
	 * 0x7f0802c3, the six entries up to btn_radio_on_to_off_mtrl_animation are consecutive.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f0802c0;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0802c1;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f0802c3;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0802c4;
	public static final int btn_radio_off_mtrl = 0x7f0802c5;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0802c6;
	public static final int btn_radio_on_mtrl = 0x7f0802c7;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0802c8;
	/**
	 * The five design_ entries take 0x7f0802e5 through 0x7f0802e9 in name order.
	 */
	public static final int design_fab_background = 0x7f0802e5;
	public static final int design_ic_visibility = 0x7f0802e6;
	public static final int design_ic_visibility_off = 0x7f0802e7;
	public static final int design_password_eye = 0x7f0802e8;
	public static final int design_snackbar_background = 0x7f0802e9;
	/**
	 * ic_clock_black_24dp and ic_keyboard_black_24dp sit far apart, at 0x7f08035c and 0x7f08037b.
	 * The four ic_mtrl_ entries then run consecutively from 0x7f08037e.
	 */
	public static final int ic_clock_black_24dp = 0x7f08035c;
	public static final int ic_keyboard_black_24dp = 0x7f08037b;
	public static final int ic_mtrl_checked_circle = 0x7f08037e;
	public static final int ic_mtrl_chip_checked_black = 0x7f08037f;
	public static final int ic_mtrl_chip_checked_circle = 0x7f080380;
	public static final int ic_mtrl_chip_close_circle = 0x7f080381;
	/**
	 * The ten material_ entries are consecutive, 0x7f0803b8 through 0x7f0803c1. 0x7f0803c2 is
	 * skipped before mtrl_dialog_background.
	 */
	public static final int material_cursor_drawable = 0x7f0803b8;
	public static final int material_ic_calendar_black_24dp = 0x7f0803b9;
	public static final int material_ic_clear_black_24dp = 0x7f0803ba;
	public static final int material_ic_edit_black_24dp = 0x7f0803bb;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0803bc;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0803bd;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0803be;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0803bf;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0803c0;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0803c1;
	/**
	 * The nine mtrl_ entries and navigation_empty_icon continue one apart, from 0x7f0803c3 to
	 * 0x7f0803cc. Although the prefixes differ, they share the single ascending sequence of the
	 * whole class.
	 */
	public static final int mtrl_dialog_background = 0x7f0803c3;
	public static final int mtrl_dropdown_arrow = 0x7f0803c4;
	public static final int mtrl_ic_arrow_drop_down = 0x7f0803c5;
	public static final int mtrl_ic_arrow_drop_up = 0x7f0803c6;
	public static final int mtrl_ic_cancel = 0x7f0803c7;
	public static final int mtrl_ic_error = 0x7f0803c8;
	public static final int mtrl_popupmenu_background = 0x7f0803c9;
	public static final int mtrl_popupmenu_background_dark = 0x7f0803ca;
	public static final int mtrl_tabs_default_indicator = 0x7f0803cb;
	public static final int navigation_empty_icon = 0x7f0803cc;
	/**
	 * The notification_ and notify_ entries form one consecutive block of 12 values, 0x7f0803d0
	 * through 0x7f0803db.
	 */
	public static final int notification_action_background = 0x7f0803d0;
	public static final int notification_bg = 0x7f0803d1;
	public static final int notification_bg_low = 0x7f0803d2;
	public static final int notification_bg_low_normal = 0x7f0803d3;
	public static final int notification_bg_low_pressed = 0x7f0803d4;
	public static final int notification_bg_normal = 0x7f0803d5;
	public static final int notification_bg_normal_pressed = 0x7f0803d6;
	public static final int notification_icon_background = 0x7f0803d7;
	public static final int notification_template_icon_bg = 0x7f0803d8;
	public static final int notification_template_icon_low_bg = 0x7f0803d9;
	public static final int notification_tile_bg = 0x7f0803da;
	public static final int notify_panel_notification_icon_bg = 0x7f0803db;
	/**
	 * test_custom_background (0x7f0803ed) and the two tooltip_frame_ entries (0x7f0803f2,
	 * 0x7f0803f3) are the only constants between the notify_ block and the vigour_ group.
	 */
	public static final int test_custom_background = 0x7f0803ed;
	public static final int tooltip_frame_dark = 0x7f0803f2;
	public static final int tooltip_frame_light = 0x7f0803f3;
	/**
	 * The vigour_ group starts at 0x7f080403 and is the last prefix in the class. Its members keep
	 * the same alphabetical and ascending order as the rest.
	 */
	public static final int vigour_activity_title_bar_bg_light = 0x7f080403;
	/**
	 * From vigour_btn_title_back to vigour_btn_title_tab_right_center_personal_pressed_light, 21
	 * entries run one apart, 0x7f08045c to 0x7f080470.
	 */
	public static final int vigour_btn_title_back = 0x7f08045c;
	public static final int vigour_btn_title_create = 0x7f08045d;
	public static final int vigour_btn_title_default = 0x7f08045e;
	public static final int vigour_btn_title_new = 0x7f08045f;
	public static final int vigour_btn_title_normal = 0x7f080460;
	public static final int vigour_btn_title_pressed = 0x7f080461;
	/**
	 * The tab entries come in left, mid and right sets for internet and personal. Only the left
	 * and right personal names end in _light, while the mid personal ones do not, so references
	 * must use each name exactly as written.
	 */
	public static final int vigour_btn_title_tab_left_center_internet = 0x7f080462;
	public static final int vigour_btn_title_tab_left_center_internet_normal = 0x7f080463;
	public static final int vigour_btn_title_tab_left_center_personal_light = 0x7f080464;
	public static final int vigour_btn_title_tab_left_center_personal_normal_light = 0x7f080465;
	public static final int vigour_btn_title_tab_left_center_personal_pressed_light = 0x7f080466;
	public static final int vigour_btn_title_tab_mid_center_internet = 0x7f080467;
	public static final int vigour_btn_title_tab_mid_center_internet_normal = 0x7f080468;
	public static final int vigour_btn_title_tab_mid_center_personal = 0x7f080469;
	public static final int vigour_btn_title_tab_mid_center_personal_normal = 0x7f08046a;
	public static final int vigour_btn_title_tab_mid_center_personal_pressed = 0x7f08046b;
	public static final int vigour_btn_title_tab_right_center_internet = 0x7f08046c;
	public static final int vigour_btn_title_tab_right_center_internet_normal = 0x7f08046d;
	public static final int vigour_btn_title_tab_right_center_personal_light = 0x7f08046e;
	public static final int vigour_btn_title_tab_right_center_personal_normal_light = 0x7f08046f;
	public static final int vigour_btn_title_tab_right_center_personal_pressed_light = 0x7f080470;
	/**
	 * vigour_linear_view_divider (0x7f080475) and the two vigour_tabselector_ entries (0x7f0804b3,
	 * 0x7f0804b4) stand apart from the blocks around them.
	 */
	public static final int vigour_linear_view_divider = 0x7f080475;
	/**
	 * vigour_tabselector_backgroud_layerlist sorts before vigour_tabselector_background, because d
	 * comes before n at the first differing character. Its value is one lower, matching that
	 * order.
	 */
	public static final int vigour_tabselector_backgroud_layerlist = 0x7f0804b3;
	public static final int vigour_tabselector_background = 0x7f0804b4;
	/**
	 * The six title_ entries pair a _dark and a _light name for back, create and new, taking
	 * 0x7f0804b7 to 0x7f0804bc in that order. Nothing in this class selects between the two
	 * variants, so a reader must name the one it wants.
	 */
	public static final int vigour_title_back_dark = 0x7f0804b7;
	public static final int vigour_title_back_light = 0x7f0804b8;
	public static final int vigour_title_create_dark = 0x7f0804b9;
	public static final int vigour_title_create_light = 0x7f0804ba;
	public static final int vigour_title_new_dark = 0x7f0804bb;
	public static final int vigour_title_new_light = 0x7f0804bc;
}
