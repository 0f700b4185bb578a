package sh.lilith.lilithchat.common.page;

import android.view.View;

import net.neevek.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.R;

/** A page with a menu whose content can fail to load: tapping the error asks the page to load again. */
public class MenuPage extends ToolbarPage {
    public MenuPage(PageActivity activity) {
        super(activity);
        findViewById(R.id.lilithchat_sdk_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned value is not used here: a tap on the error only makes the call.
                handleBackOrRefresh();
            }
        });
    }

    /** true when the base has handled it; else the page reloads */
    protected boolean handleBackOrRefresh() {
        return false;
    }
}
