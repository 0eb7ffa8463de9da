/*
 * Holds integer identifiers, one per named string entry, as static fields read by other code; the
 * class only groups them and cannot be instantiated. The fields are not final, so any value can be
 * reassigned at run time and every reader sees the change, and nothing here checks for duplicates.
 * The values rise in declaration order, with gaps between some groups.
 */
package app.res;

public final class StringResources {
    /**
     * Private and empty so the class serves only as a holder for the static fields.
     */
    private StringResources() {
        // no-op
    }

    /**
     * The abc_ entries from here to the toolbar collapse entry take consecutive values, each one
     * more than the previous.
     */
    public static int abc_action_bar_home_description = 2131886081;

    public static int abc_action_bar_up_description = 2131886082;

    public static int abc_action_menu_overflow_description = 2131886083;

    public static int abc_action_mode_done = 2131886084;

    public static int abc_activity_chooser_view_see_all = 2131886085;

    public static int abc_activitychooserview_choose_application = 2131886086;

    public static int abc_capital_off = 2131886087;

    public static int abc_capital_on = 2131886088;

    public static int abc_menu_alt_shortcut_label = 2131886089;

    public static int abc_menu_ctrl_shortcut_label = 2131886090;

    public static int abc_menu_delete_shortcut_label = 2131886091;

    public static int abc_menu_enter_shortcut_label = 2131886092;

    public static int abc_menu_function_shortcut_label = 2131886093;

    public static int abc_menu_meta_shortcut_label = 2131886094;

    public static int abc_menu_shift_shortcut_label = 2131886095;

    public static int abc_menu_space_shortcut_label = 2131886096;

    public static int abc_menu_sym_shortcut_label = 2131886097;

    public static int abc_prepend_shortcut_label = 2131886098;

    public static int abc_search_hint = 2131886099;

    public static int abc_searchview_description_clear = 2131886100;

    public static int abc_searchview_description_query = 2131886101;

    public static int abc_searchview_description_search = 2131886102;

    public static int abc_searchview_description_submit = 2131886103;

    public static int abc_searchview_description_voice = 2131886104;

    public static int abc_shareactionprovider_share_with = 2131886105;

    public static int abc_shareactionprovider_share_with_application = 2131886106;

    public static int abc_toolbar_collapse_description = 2131886107;

    /**
     * Breaks the run: its value lies far above the previous entry, so values are not dense across
     * groups and code must not compute one identifier from another.
     */
    public static int androidx_startup = 2131886257;

    /**
     * The common_ entries run consecutively from the enable button to the long sign-in text, and
     * copy_toast_msg after them skips one value.
     */
    public static int common_google_play_services_enable_button = 2131886346;

    public static int common_google_play_services_enable_text = 2131886347;

    public static int common_google_play_services_enable_title = 2131886348;

    public static int common_google_play_services_install_button = 2131886349;

    public static int common_google_play_services_install_text = 2131886350;

    public static int common_google_play_services_install_title = 2131886351;

    public static int common_google_play_services_notification_channel_name = 2131886352;

    public static int common_google_play_services_notification_ticker = 2131886353;

    public static int common_google_play_services_unknown_issue = 2131886354;

    public static int common_google_play_services_unsupported_text = 2131886355;

    public static int common_google_play_services_update_button = 2131886356;

    public static int common_google_play_services_update_text = 2131886357;

    public static int common_google_play_services_update_title = 2131886358;

    public static int common_google_play_services_updating_text = 2131886359;

    public static int common_google_play_services_wear_update_text = 2131886360;

    public static int common_open_on_phone = 2131886361;

    public static int common_signin_button_text = 2131886362;

    public static int common_signin_button_text_long = 2131886363;

    public static int copy_toast_msg = 2131886365;

    /**
     * The three fallback menu entries are consecutive, and the notification channel label after
     * them skips one value.
     */
    public static int fallback_menu_item_copy_link = 2131886546;

    public static int fallback_menu_item_open_in_browser = 2131886547;

    public static int fallback_menu_item_share_link = 2131886548;

    public static int fcm_fallback_notification_channel_label = 2131886550;

    /**
     * Permission-related entries appear in short consecutive runs of two or three values, with
     * gaps between the runs.
     */
    public static int location_permission_missing_message = 2131886619;

    public static int location_permission_missing_title = 2131886620;

    public static int notification_permission_name_for_title = 2131886771;

    public static int notification_permission_settings_message = 2131886772;

    public static int permission_not_available_message = 2131886832;

    public static int permission_not_available_open_settings_option = 2131886833;

    public static int permission_not_available_title = 2131886834;

    /**
     * The final two entries sit apart in value, like the other groups.
     */
    public static int search_menu_title = 2131886936;

    public static int status_bar_notification_info_overflow = 2131886953;
}
