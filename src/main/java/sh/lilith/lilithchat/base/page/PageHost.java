package sh.lilith.lilithchat.base.page;

import net.neevek.android.lib.paginize.PageActivity;

/** A screen that shows chat pages. */
public interface PageHost {
    /**
     * The activity that the chat pages are shown in.
     */
    PageActivity getPageActivity();
}
