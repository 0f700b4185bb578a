/*
 * Re-exposes the SDK's R.id view ids of the support screens (toolbar, home FAQ list and search,
 * ticket inputs, image browser) as constants, so the screens' code refers to this class rather
 * than to R directly.
 */
package app.resources.values;

import com.galnotra.sdk.R;

/** The ids of the support screens' views. */
public final class Ids {
    public static final int dk__toolbar = R.id.dk__toolbar;
    /**
     * Same name as Layouts.dk__menu_submit, but this one is the menu item's view id from R.id,
     * while that one is the menu resource from R.menu.
     */
    public static final int dk__menu_submit = R.id.dk__menu_submit;
    public static final int dk__home_faq_container = R.id.dk__home_faq_container;
    public static final int dk__home_loading_container = R.id.dk__home_loading_container;
    public static final int dk__home_refresh_container = R.id.dk__home_refresh_container;
    public static final int dk__home_search_input = R.id.dk__home_search_input;
    public static final int dk__home_search_clear = R.id.dk__home_search_clear;
    public static final int dk__home_search_no_result_container = R.id.dk__home_search_no_result_container;
    public static final int dk__home_faq_list = R.id.dk__home_faq_list;
    public static final int dk__home_chat_with_us = R.id.dk__home_chat_with_us;
    public static final int dk__bottom_powered_text = R.id.dk__bottom_powered_text;
    public static final int dk__ticket_problem_input = R.id.dk__ticket_problem_input;
    public static final int dk__ticket_email_input = R.id.dk__ticket_email_input;
    public static final int dk__ticket_name_input = R.id.dk__ticket_name_input;
    public static final int dk__ticket_recycler_view = R.id.dk__ticket_recycler_view;
    public static final int dk__image_browse_progress = R.id.dk__image_browse_progress;
    public static final int dk__image_browser = R.id.dk__image_browser;

    /**
     * Not instantiable: the class only holds constants.
     */
    private Ids() {
    }
}
