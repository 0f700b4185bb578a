/*
 * Gives each chat page a toolbar, its own argument Bundle and three state views (loading, error,
 * content), of which showOnly keeps exactly one visible. Subclasses call inflateMenu and override
 * onMenuItemSelected to handle menu taps, and override onDestroy, which onHidden triggers.
 */
package sh.lilith.lilithchat.common.page;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import net.neevek.android.lib.paginize.Page;
import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.PageLayoutName;

import sh.lilith.lilithchat.R;

/**
 * The chat pages' base: a toolbar with the page's menu over the page's content, which shows as
 * loading, failed or loaded. The page's arguments travel in its bundle.
 */
@PageLayoutName("lilithchat_sdk_page_base")
public class ToolbarPage extends Page {
    /**
     * Created empty with the page and never replaced, so every caller fills and reads the same
     * instance.
     */
    private final Bundle bundle = new Bundle();
    private final Toolbar toolbar;

    public ToolbarPage(PageActivity activity) {
        super(activity);
        toolbar = (Toolbar) findViewById(R.id.lilithchat_sdk_toolbar);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void inflateMenu(int menuRes) {
        toolbar.inflateMenu(menuRes);
        // A second call replaces this listener, which still routes taps to onMenuItemSelected.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItemSelected(item);
            }
        });
    }

    /**
     * Returning false reports the tap as unhandled; subclasses return true for the items they
     * handle.
     */
    protected boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public void finishPage() {
        hide(true);
    }

    public void showLoading() {
        showOnly(R.id.lilithchat_sdk_loading);
    }

    public void showError() {
        showOnly(R.id.lilithchat_sdk_error);
    }

    public void showContent() {
        showOnly(R.id.lilithchat_sdk_layout_content_container);
    }

    private void showOnly(int id) {
        // Each state view is visible only when it matches id and gone otherwise, so showError, for
        // example, hides both loading and content.
        for (int state : new int[]{R.id.lilithchat_sdk_loading, R.id.lilithchat_sdk_error, R.id.lilithchat_sdk_layout_content_container}) {
            findViewById(state).setVisibility(state == id ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onHidden() {
        // Every hide counts as closing, so onDestroy runs each time the page is hidden.
        onDestroy();
    }

    /** the page is closed for good */
    public void onDestroy() {
    }
}
