/*
 * Maps each drawable resource name to the int ID that Android's resource lookup calls take, so
 * code can write R$drawable.name instead of a raw number. Every field is a public static final int
 * holding a constant, and the only other member is a private constructor, so the class holds no
 * state and is never instantiated. IDs follow the platform's 0xPPTTEEEE layout: package byte 0x7f,
 * type byte 0x07 for every field here, then a 16-bit entry index. In the shown order the names are
 * sorted by character code and each ID is exactly one more than the one above it, running from
 * 0x7f070006 to 0x7f0700d1.
 */
package com.telderex.watergun2;

/**
 * Final with a private constructor, so it works as a namespace: it cannot be subclassed and no
 * outside code can create an instance. Each field is a constant variable set from a literal, so
 * javac copies its value into every class that reads it; a changed ID here reaches those classes
 * only after they are recompiled. The same property lets these names be used as switch case
 * labels.
 */
public final class R$drawable {
    /**
     * Lowest ID in the class: 0x7f070006 splits into package 0x7f, type 0x07 and entry 0x0006, so
     * this is entry 6. Since each later field adds exactly one, a field's entry index equals 6
     * plus the number of fields declared above it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * IDs follow declaration order, not the digits inside a name: the suffixes 000 and 015 on this
     * pair get the adjacent entries 0x0b and 0x0c, a gap of one rather than fifteen.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    /**
     * The three full-star sizes take entries 0x27 to 0x29 in the order 16, 36, 48. The half-star
     * names that follow take 0x2a to 0x2c, because at the first differing character 'h' sorts
     * after 'b'.
     */
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    /**
     * Last field with the abc_ prefix, at entry 0x5b (91). The next prefix starts at 0x5c, so the
     * abc_ run covers 86 consecutive entries, 0x06 through 0x5b.
     */
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * Twelve fields share this prefix, from 0x5c to 0x67; 0x67 minus 0x5c is 11, plus one for the
     * first entry gives 12.
     */
    public static final int authsdk_bg_loading_dialog = 0x7f07005c;
    public static final int authsdk_checkbox_checked_bg = 0x7f07005d;
    public static final int authsdk_checkbox_uncheck_bg = 0x7f07005e;
    public static final int authsdk_dialog_login_btn_bg = 0x7f07005f;
    public static final int authsdk_dialog_shape_corner = 0x7f070060;
    public static final int authsdk_load_dot_white = 0x7f070061;
    public static final int authsdk_privacy_btn = 0x7f070062;
    public static final int authsdk_privacy_btn_normal = 0x7f070063;
    public static final int authsdk_privacy_btn_press = 0x7f070064;
    public static final int authsdk_privacyclose_bg = 0x7f070065;
    public static final int authsdk_return_bg = 0x7f070066;
    public static final int authsdk_waiting_icon = 0x7f070067;
    public static final int avd_hide_password = 0x7f070068;
    public static final int avd_show_password = 0x7f070069;
    public static final int background_login_btn = 0x7f07006a;
    public static final int btn_checkbox_checked_mtrl = 0x7f07006b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07006c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07006d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07006e;
    public static final int btn_login_base = 0x7f07006f;
    public static final int btn_login_disable = 0x7f070070;
    public static final int btn_login_press = 0x7f070071;
    public static final int btn_quit = 0x7f070072;
    public static final int btn_radio_off_mtrl = 0x7f070073;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070074;
    public static final int btn_radio_on_mtrl = 0x7f070075;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070076;
    /**
     * These three sort after the btn_ names because the second characters differ, 'u' following
     * 't'; they take entries 0x77 to 0x79, directly after btn_radio_on_to_off at 0x76.
     */
    public static final int button_01_disabled = 0x7f070077;
    public static final int button_01_normal = 0x7f070078;
    public static final int button_01_pressed = 0x7f070079;
    public static final int cb_btn_checked = 0x7f07007a;
    public static final int common_btn_background = 0x7f07007b;
    public static final int common_full_open_on_phone = 0x7f07007c;
    /**
     * Eighteen fields share this prefix, 0x7d to 0x8e. Within it the icon names precede the text
     * names, and in each group "dark" sorts before "disabled" and "disabled" before "light", so
     * the entry index alone cannot show which variant a value is.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f07007d;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f07007e;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f07007f;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070080;
    public static final int common_google_signin_btn_icon_disabled = 0x7f070081;
    public static final int common_google_signin_btn_icon_light = 0x7f070082;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f070083;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f070084;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070085;
    public static final int common_google_signin_btn_text_dark = 0x7f070086;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f070087;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f070088;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070089;
    public static final int common_google_signin_btn_text_disabled = 0x7f07008a;
    public static final int common_google_signin_btn_text_light = 0x7f07008b;
    public static final int common_google_signin_btn_text_light_focused = 0x7f07008c;
    public static final int common_google_signin_btn_text_light_normal = 0x7f07008d;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f07008e;
    public static final int design_bottom_navigation_item_background = 0x7f07008f;
    public static final int design_fab_background = 0x7f070090;
    public static final int design_ic_visibility = 0x7f070091;
    public static final int design_ic_visibility_off = 0x7f070092;
    public static final int design_password_eye = 0x7f070093;
    public static final int design_snackbar_background = 0x7f070094;
    public static final int friend_thumbnail = 0x7f070095;
    public static final int googleg_disabled_color_18 = 0x7f070096;
    public static final int googleg_standard_color_18 = 0x7f070097;
    public static final int group_thumbnail = 0x7f070098;
    public static final int ic_action_back = 0x7f070099;
    public static final int ic_easymobile_collapse = 0x7f07009a;
    public static final int ic_easymobile_expand = 0x7f07009b;
    public static final int ic_mtrl_chip_checked_black = 0x7f07009c;
    public static final int ic_mtrl_chip_checked_circle = 0x7f07009d;
    public static final int ic_mtrl_chip_close_circle = 0x7f07009e;
    public static final int ic_stat_easymobile_fallback = 0x7f07009f;
    /**
     * Every "ic_" name comes before every "icon_" name because '_' (0x5f) is lower than 'o'
     * (0x6f); that is why this field follows ic_stat_easymobile_fallback at 0x9f and takes 0xa0.
     */
    public static final int icon_right = 0x7f0700a0;
    public static final int icon_web_authorize_titlebar_back = 0x7f0700a1;
    public static final int img_x = 0x7f0700a2;
    public static final int list_checkbox_img = 0x7f0700a3;
    public static final int list_checkbox_img_normal = 0x7f0700a4;
    public static final int list_checkbox_img_normal_dark = 0x7f0700a5;
    public static final int list_checkbox_img_selected = 0x7f0700a6;
    public static final int mtrl_snackbar_background = 0x7f0700a7;
    public static final int mtrl_tabs_default_indicator = 0x7f0700a8;
    public static final int navigation_empty_icon = 0x7f0700a9;
    /**
     * "notice" sorts before "notification" because 'c' precedes 'f', and
     * notify_panel_notification_icon_bg lands at the end of this group, 0xb7, because 'y' follows
     * 'i' after the shared "notif".
     */
    public static final int notice_icon_l = 0x7f0700aa;
    public static final int notice_icon_s = 0x7f0700ab;
    public static final int notification_action_background = 0x7f0700ac;
    public static final int notification_bg = 0x7f0700ad;
    public static final int notification_bg_low = 0x7f0700ae;
    public static final int notification_bg_low_normal = 0x7f0700af;
    public static final int notification_bg_low_pressed = 0x7f0700b0;
    public static final int notification_bg_normal = 0x7f0700b1;
    public static final int notification_bg_normal_pressed = 0x7f0700b2;
    public static final int notification_icon_background = 0x7f0700b3;
    public static final int notification_template_icon_bg = 0x7f0700b4;
    public static final int notification_template_icon_low_bg = 0x7f0700b5;
    public static final int notification_tile_bg = 0x7f0700b6;
    public static final int notify_panel_notification_icon_bg = 0x7f0700b7;
    /**
     * The eight numbered load fields take 0xb8 to 0xbf in numeric order. loadbg and loading then
     * get 0xc0 and 0xc1, since the digit '0' (0x30) sorts before 'b' (0x62) and 'b' before 'i'
     * (0x69).
     */
    public static final int qk_game_load01 = 0x7f0700b8;
    public static final int qk_game_load02 = 0x7f0700b9;
    public static final int qk_game_load03 = 0x7f0700ba;
    public static final int qk_game_load04 = 0x7f0700bb;
    public static final int qk_game_load05 = 0x7f0700bc;
    public static final int qk_game_load06 = 0x7f0700bd;
    public static final int qk_game_load07 = 0x7f0700be;
    public static final int qk_game_load08 = 0x7f0700bf;
    public static final int qk_game_loadbg = 0x7f0700c0;
    public static final int qk_game_loading = 0x7f0700c1;
    public static final int retry_btn_default = 0x7f0700c2;
    public static final int retry_btn_press = 0x7f0700c3;
    public static final int retry_btn_selector = 0x7f0700c4;
    /**
     * select_btn_dialog precedes the two selector_ names because '_' sorts below 'o', giving it
     * 0xc5 and them 0xc6 and 0xc7.
     */
    public static final int select_btn_dialog = 0x7f0700c5;
    public static final int selector_pickerview_btn = 0x7f0700c6;
    public static final int selector_web_authorize_titlebar_back = 0x7f0700c7;
    public static final int tab_background = 0x7f0700c8;
    public static final int target_item_selector = 0x7f0700c9;
    public static final int toast_text_bg = 0x7f0700ca;
    public static final int tooltip_frame_dark = 0x7f0700cb;
    public static final int tooltip_frame_light = 0x7f0700cc;
    public static final int wallet = 0x7f0700cd;
    public static final int wechat = 0x7f0700ce;
    public static final int weibosdk_common_shadow_top = 0x7f0700cf;
    public static final int weibosdk_empty_failed = 0x7f0700d0;
    /**
     * Highest ID in the class, entry 0xd1 (209). With entries running from 6 to 209 and no gaps,
     * the class declares 209 minus 6 plus 1, or 204, constants.
     */
    public static final int zhifubao = 0x7f0700d1;

    /**
     * The only constructor, and private, so the class has no public or default constructor; all
     * use goes through the static fields, which need no instance.
     */
    private R$drawable() {
    }
}
