/*
 * Holds named int identifiers as static final fields of one class, for other code to reference by
 * name. Most fields are set by an initializer, which makes them compile-time constants that javac
 * copies into each class that reads them. defaultSharedPreferences is set in the static block
 * instead, so it is read from this class at run time.
 */
package app.strings;

/**
 * A value given by a field initializer takes effect in other classes only after they are
 * recompiled, because they carry their own copy of the number.
 */
public final class AppStringIds {
    /**
     * The values from here through abc_toolbar_collapse_description run without gaps, one higher
     * per field. All values in the class are distinct and rise in declaration order.
     */
    public static final int abc_action_bar_home_description = 2131820548;

    public static final int abc_action_bar_up_description = 2131820549;

    public static final int abc_action_menu_overflow_description = 2131820550;

    public static final int abc_action_mode_done = 2131820551;

    public static final int abc_activity_chooser_view_see_all = 2131820552;

    public static final int abc_activitychooserview_choose_application = 2131820553;

    public static final int abc_capital_off = 2131820554;

    public static final int abc_capital_on = 2131820555;

    public static final int abc_font_family_body_1_material = 2131820556;

    public static final int abc_font_family_body_2_material = 2131820557;

    public static final int abc_font_family_button_material = 2131820558;

    public static final int abc_font_family_caption_material = 2131820559;

    public static final int abc_font_family_display_1_material = 2131820560;

    public static final int abc_font_family_display_2_material = 2131820561;

    public static final int abc_font_family_display_3_material = 2131820562;

    public static final int abc_font_family_display_4_material = 2131820563;

    public static final int abc_font_family_headline_material = 2131820564;

    public static final int abc_font_family_menu_material = 2131820565;

    public static final int abc_font_family_subhead_material = 2131820566;

    public static final int abc_font_family_title_material = 2131820567;

    public static final int abc_menu_alt_shortcut_label = 2131820568;

    public static final int abc_menu_ctrl_shortcut_label = 2131820569;

    public static final int abc_menu_delete_shortcut_label = 2131820570;

    public static final int abc_menu_enter_shortcut_label = 2131820571;

    public static final int abc_menu_function_shortcut_label = 2131820572;

    public static final int abc_menu_meta_shortcut_label = 2131820573;

    public static final int abc_menu_shift_shortcut_label = 2131820574;

    public static final int abc_menu_space_shortcut_label = 2131820575;

    public static final int abc_menu_sym_shortcut_label = 2131820576;

    public static final int abc_prepend_shortcut_label = 2131820577;

    public static final int abc_search_hint = 2131820578;

    public static final int abc_searchview_description_clear = 2131820579;

    public static final int abc_searchview_description_query = 2131820580;

    public static final int abc_searchview_description_search = 2131820581;

    public static final int abc_searchview_description_submit = 2131820582;

    public static final int abc_searchview_description_voice = 2131820583;

    public static final int abc_shareactionprovider_share_with = 2131820584;

    public static final int abc_shareactionprovider_share_with_application = 2131820585;

    public static final int abc_toolbar_collapse_description = 2131820586;

    public static final int app_name = 2131820593;

    /**
     * This is a blank final, not a constant variable. It cannot be a switch case label, and
     * reading it triggers this class's initialization.
     */
    public static final int defaultSharedPreferences;

    public static final int search_menu_title = 2131820916;

    public static final int status_bar_notification_info_overflow = 2131820935;

    static {
        // The static initializer must assign this field exactly once or the class does not
        // compile. The value keeps the rising order, between app_name and search_menu_title.
        defaultSharedPreferences = 2131820659;
    }
}
