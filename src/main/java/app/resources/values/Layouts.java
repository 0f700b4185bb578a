/*
 * Re-exposes the SDK's R.layout ids of the four support activities and one R.menu id, so the
 * screens inflate through this class.
 */
package app.resources.values;

import com.galnotra.sdk.R;

/** The layouts and menus of the support screens. */
public final class Layouts {
    public static final int dk__activity_home = R.layout.dk__activity_home;
    public static final int dk__activity_ticket = R.layout.dk__activity_ticket;
    public static final int dk__activity_image_browse = R.layout.dk__activity_image_browse;
    public static final int dk__activity_chat = R.layout.dk__activity_chat;
    /**
     * Comes from R.menu, not R.layout, though it sits with the layouts.
     */
    public static final int dk__menu_submit = R.menu.dk__menu_submit;

    private Layouts() {
    }
}
