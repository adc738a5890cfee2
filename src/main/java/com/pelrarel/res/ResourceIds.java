/*
 * Maps resource names to fixed int identifiers, grouped by kind into four nested holder classes:
 * strings, layouts, views and drawables. Nothing here runs logic beyond static initialization;
 * callers read the fields to pass an id where one is expected. Most fields are compile-time
 * constants, so their values are copied into the callers' bytecode when those callers are
 * compiled. A few are blank finals set in static blocks, so callers read them at run time, and
 * that first read initializes the holder class. The four groups use non-overlapping numeric
 * ranges, so an id from one group never equals an id from another.
 */
package com.pelrarel.res;

/**
 * Holds only nested classes and no state of its own; a name must be qualified with its group, as
 * in ResourceIds.ViewIds.slider.
 */
public final class ResourceIds {
	
	/**
	 * String ids run from 2131296256 to 2131296535 and are not contiguous, so code cannot step
	 * from one string to the next by adding one.
	 */
	public static final class StringIds {
		
		/**
		 * Each initialized field is a constant, so a caller using this name compiles in 2131296256
		 * directly; changing the value here has no effect on that caller until it is recompiled
		 * too.
		 */
		public static final int abc_action_bar_home_description = 2131296256;
		public static final int abc_action_bar_home_description_format = 2131296257;
		public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
		public static final int abc_action_bar_up_description = 2131296259;
		public static final int abc_action_menu_overflow_description = 2131296260;
		public static final int abc_action_mode_done = 2131296261;
		public static final int abc_activity_chooser_view_see_all = 2131296262;
		public static final int abc_activitychooserview_choose_application = 2131296263;
		/**
		 * The values jump from 2131296263 to 2131296267, so the three ids in between have no field
		 * in this class.
		 */
		public static final int abc_searchview_description_clear = 2131296267;
		public static final int abc_searchview_description_query = 2131296268;
		public static final int abc_searchview_description_search = 2131296269;
		public static final int abc_searchview_description_submit = 2131296270;
		public static final int abc_searchview_description_voice = 2131296271;
		public static final int abc_shareactionprovider_share_with = 2131296272;
		public static final int abc_shareactionprovider_share_with_application = 2131296273;
		public static final int abc_toolbar_collapse_description = 2131296274;
		/**
		 * Declaration order does not follow numeric order; for example yes (2131296488) is
		 * declared before slider (2131296460).
		 */
		public static final int date_time_title = 2131296343;
		public static final int no = 2131296408;
		public static final int selection = 2131296439;
		public static final int yes = 2131296488;
		/**
		 * This slider (2131296460) is a string id and differs from ViewIds.slider (2131689850);
		 * both are plain ints, so picking the wrong group still compiles.
		 */
		public static final int slider = 2131296460;
		public static final int color = 2131296336;
		public static final int hex_code = 2131296381;
		public static final int select_color = 2131296434;
		public static final int date_format = 2131296514;
		/**
		 * Declared blank and given exactly once in the static block below; Java rejects the class
		 * if either field is left unassigned or assigned twice.
		 */
		public static final int color_preview;
		public static final int log_tag;
		
		// Assigned here so these ids are not compile-time constants.
		static {
			// Because these values are read at run time, they cannot serve as switch case labels
			// or annotation values, unlike the constants above.
			color_preview = 2131296337;
			log_tag = 2131296535;
		}
	}
	
	/**
	 * Layout ids fall between 2130968576 and 2130968675, below every string and view id and above
	 * every drawable id.
	 */
	public static final class LayoutIds {
		
		public static final int abc_action_bar_title_item = 2130968576;
		public static final int abc_action_bar_up_container = 2130968577;
		public static final int abc_action_bar_view_list_nav_layout = 2130968578;
		public static final int abc_action_menu_item_layout = 2130968579;
		public static final int abc_action_menu_layout = 2130968580;
		public static final int abc_action_mode_bar = 2130968581;
		public static final int abc_action_mode_close_item_material = 2130968582;
		public static final int abc_activity_chooser_view = 2130968583;
		public static final int abc_activity_chooser_view_list_item = 2130968584;
		public static final int abc_expanded_menu_layout = 2130968588;
		public static final int abc_list_menu_item_checkbox = 2130968589;
		public static final int abc_list_menu_item_icon = 2130968590;
		public static final int abc_list_menu_item_layout = 2130968591;
		public static final int abc_list_menu_item_radio = 2130968592;
		public static final int abc_popup_menu_item_layout = 2130968593;
		public static final int abc_screen_content_include = 2130968594;
		public static final int abc_screen_simple = 2130968595;
		public static final int abc_screen_simple_overlay_action_mode = 2130968596;
		public static final int abc_screen_toolbar = 2130968597;
		public static final int abc_search_dropdown_item_icons_2line = 2130968598;
		public static final int abc_search_view = 2130968599;
		public static final int support_simple_spinner_dropdown_item = 2130968675;
		/**
		 * A constant, unlike the two color layouts below, so callers inline 2130968669.
		 */
		public static final int slider_preference_layout = 2130968669;
		/**
		 * Blank final, assigned in the static block; callers get 2130968610 by a field read that
		 * initializes LayoutIds on first use.
		 */
		public static final int color_preference_layout;
		public static final int color_picker_layout;
		
		static {
			// The two assignments may come in any order, since nothing in this class reads either
			// field before both are set.
			color_picker_layout = 2130968609;
			color_preference_layout = 2130968610;
		}
	}
	
	/**
	 * View ids span 2131689472 to 2131689850; about a dozen of them are blank finals set in the
	 * static block at the end of this class.
	 */
	public static final class ViewIds {
		
		public static final int progress_circular = 2131689481;
		public static final int progress_horizontal = 2131689482;
		public static final int split_action_bar = 2131689483;
		public static final int action_bar_activity_content = 2131689472;
		public static final int action_menu_presenter = 2131689475;
		/**
		 * Left blank here and assigned 2131689651 in the static block, so it sits next to
		 * color_selection_box (2131689652) and color_selection_wheel (2131689650) in value, not in
		 * declaration order.
		 */
		public static final int detailed_color_selection_box;
		public static final int action_mode_bar = 2131689601;
		public static final int action_mode_bar_stub = 2131689600;
		public static final int decor_content_parent = 2131689602;
		public static final int action_mode_close_button = 2131689574;
		public static final int activity_chooser_view_content = 2131689575;
		public static final int expand_activities_button = 2131689576;
		public static final int image = 2131689577;
		public static final int default_activity_button = 2131689578;
		public static final int list_item = 2131689579;
		public static final int icon = 2131689580;
		public static final int title = 2131689581;
		public static final int action_bar_subtitle = 2131689573;
		public static final int action_bar_title = 2131689572;
		public static final int edit_query = 2131689606;
		public static final int radio = 2131689598;
		public static final int shortcut = 2131689597;
		public static final int action_bar_container = 2131689603;
		public static final int checkbox = 2131689596;
		public static final int expanded_menu = 2131689595;
		public static final int action_context_bar = 2131689605;
		public static final int submit_area = 2131689615;
		public static final int up = 2131689484;
		public static final int action_bar = 2131689604;
		public static final int hex_text_entry;
		public static final int action_bar_spinner = 2131689473;
		public static final int action_bar_root = 2131689599;
		public static final int search_bar = 2131689607;
		public static final int hex_text = 2131689662;
		public static final int action_menu_divider = 2131689474;
		public static final int selection_text = 2131689661;
		/**
		 * Same name as LayoutIds.color_picker_layout but a different value (2131689648 against
		 * 2130968609); the view id and the layout id cannot be swapped.
		 */
		public static final int color_picker_layout = 2131689648;
		public static final int color_selection_box;
		public static final int slider = 2131689850;
		/**
		 * The eight quick color ids are consecutive in name order: one is 2131689653 and each
		 * later one adds one, so quick_color_one + 7 equals quick_color_eight (2131689660).
		 */
		public static final int quick_color_eight;
		public static final int quick_color_five;
		public static final int quick_color_four;
		public static final int quick_color_one;
		public static final int quick_color_seven;
		public static final int quick_color_six;
		public static final int quick_color_three;
		public static final int quick_color_two;
		public static final int color_swatch;
		public static final int slider_preference_title = 2131689848;
		public static final int slider_preference_summary = 2131689849;
		public static final int search_src_text = 2131689613;
		public static final int search_close_btn = 2131689614;
		public static final int search_go_btn = 2131689616;
		public static final int search_voice_btn = 2131689617;
		public static final int search_mag_icon = 2131689611;
		public static final int search_plate = 2131689612;
		public static final int search_edit_frame = 2131689610;
		public static final int search_button = 2131689609;
		public static final int search_badge = 2131689608;
		public static final int color_preference_text = 2131689649;
		public static final int color_preference_title;
		/**
		 * These fields have the same type and group as the widget ids above, but their values
		 * (2131689479 to 2131689545) fall in the lower part of the range, below most of the widget
		 * ids.
		 */
		public static final int none = 2131689491;
		public static final int middle = 2131689526;
		public static final int homeAsUp = 2131689490;
		public static final int beginning = 2131689525;
		public static final int color_selection_wheel;
		public static final int disableHome = 2131689489;
		public static final int tabMode = 2131689488;
		public static final int listMode = 2131689486;
		public static final int end = 2131689507;
		public static final int useLogo = 2131689495;
		public static final int normal = 2131689487;
		public static final int showTitle = 2131689494;
		public static final int wrap_content = 2131689545;
		public static final int never = 2131689535;
		public static final int showCustom = 2131689492;
		public static final int withText = 2131689536;
		public static final int home = 2131689479;
		public static final int ifRoom = 2131689534;
		public static final int always = 2131689532;
		public static final int showHome = 2131689493;
		public static final int collapseActionView = 2131689533;
		
		static {
			// The assignments run in alphabetical order rather than declaration order, which is
			// allowed because each blank final is set exactly once here and nothing reads them in
			// between.
			color_preference_title = 2131689664;
			color_selection_box = 2131689652;
			color_selection_wheel = 2131689650;
			color_swatch = 2131689665;
			detailed_color_selection_box = 2131689651;
			hex_text_entry = 2131689663;
			// Values assigned here keep the one-to-eight sequence from 2131689653 to 2131689660
			// noted at the declarations.
			quick_color_eight = 2131689660;
			quick_color_five = 2131689657;
			quick_color_four = 2131689656;
			quick_color_one = 2131689653;
			quick_color_seven = 2131689659;
			quick_color_six = 2131689658;
			quick_color_three = 2131689655;
			quick_color_two = 2131689654;
		}
	}
	
	/**
	 * Drawable ids span 2130837509 to 2130837629, the lowest range of the four groups.
	 */
	public static final class DrawableIds {
		
		public static final int abc_btn_check_material = 2130837509;
		/**
		 * The check and radio animation frames come in consecutive pairs, for example 2130837510
		 * and 2130837511 here, and 2130837515 and 2130837516 for the radio frames.
		 */
		public static final int abc_btn_check_to_on_mtrl_000 = 2130837510;
		public static final int abc_btn_check_to_on_mtrl_015 = 2130837511;
		public static final int abc_btn_radio_material = 2130837514;
		public static final int abc_btn_radio_to_on_mtrl_000 = 2130837515;
		public static final int abc_btn_radio_to_on_mtrl_015 = 2130837516;
		/**
		 * The switch frames are also adjacent: 2130837519 for the first and 2130837520 for the
		 * second.
		 */
		public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837519;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837520;
		public static final int abc_cab_background_internal_bg = 2130837521;
		public static final int abc_cab_background_top_material = 2130837522;
		public static final int abc_cab_background_top_mtrl_alpha = 2130837523;
		public static final int abc_edit_text_material = 2130837527;
		public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837528;
		public static final int abc_ic_clear_mtrl_alpha = 2130837529;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837530;
		public static final int abc_ic_go_search_api_mtrl_alpha = 2130837531;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837532;
		public static final int abc_ic_menu_cut_mtrl_alpha = 2130837533;
		public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837534;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837535;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837536;
		public static final int abc_ic_menu_share_mtrl_alpha = 2130837537;
		public static final int abc_ic_search_api_mtrl_alpha = 2130837538;
		public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837539;
		public static final int abc_item_background_holo_dark = 2130837540;
		public static final int abc_item_background_holo_light = 2130837541;
		public static final int abc_list_divider_mtrl_alpha = 2130837542;
		public static final int abc_list_focused_holo = 2130837543;
		public static final int abc_list_longpressed_holo = 2130837544;
		public static final int abc_list_pressed_holo_dark = 2130837545;
		public static final int abc_list_pressed_holo_light = 2130837546;
		public static final int abc_list_selector_background_transition_holo_dark = 2130837547;
		public static final int abc_list_selector_background_transition_holo_light = 2130837548;
		public static final int abc_list_selector_disabled_holo_dark = 2130837549;
		public static final int abc_list_selector_disabled_holo_light = 2130837550;
		public static final int abc_list_selector_holo_dark = 2130837551;
		public static final int abc_list_selector_holo_light = 2130837552;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837553;
		public static final int abc_popup_background_mtrl_mult = 2130837554;
		public static final int abc_spinner_mtrl_am_alpha = 2130837563;
		public static final int abc_switch_thumb_material = 2130837565;
		public static final int abc_switch_track_mtrl_alpha = 2130837566;
		public static final int abc_tab_indicator_material = 2130837567;
		public static final int abc_tab_indicator_mtrl_alpha = 2130837568;
		public static final int abc_textfield_activated_mtrl_alpha = 2130837570;
		public static final int abc_textfield_default_mtrl_alpha = 2130837571;
		public static final int abc_textfield_search_activated_mtrl_alpha = 2130837572;
		public static final int abc_textfield_search_default_mtrl_alpha = 2130837573;
		public static final int abc_textfield_search_material = 2130837574;
		/**
		 * The only blank final in this group; every other drawable id is a compile-time constant.
		 */
		public static final int empty_photo;
		
		static {
			// Callers get 2130837629 through a run-time read, so changing this value takes effect
			// without recompiling them, unlike the constants above.
			empty_photo = 2130837629;
		}
	}
}
