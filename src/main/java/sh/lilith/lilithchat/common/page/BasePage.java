package sh.lilith.lilithchat.common.page;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InsertPageLayoutByName;

import sh.lilith.lilithchat.R;

/** A page listing things to choose from, with an optional search box over the list and a title. */
@InsertPageLayoutByName(value = "lilithchat_sdk_page_list", parent = "lilithchat_sdk_layout_content_container")
public class BasePage extends ToolbarPage implements AdapterView.OnItemClickListener {
    public BasePage(PageActivity activity) {
        super(activity);
        // The page hears its own list's taps, which go to onItemClick.
        getContentList().setOnItemClickListener(this);
        // Called from the constructor, before a subclass's own fields are set, so an override must
        // not rely on them.
        onInflateSearchBox((ViewStub) findViewById(R.id.lilithchat_sdk_vs_search_box));
    }

    protected ListView getContentList() {
        return (ListView) findViewById(R.id.lilithchat_sdk_lv_content);
    }

    /** a page with a search box inflates its layout into the stub */
    protected void onInflateSearchBox(ViewStub searchBoxStub) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void setPageTitle(String title) {
        getToolbar().setTitle(title);
    }
}
