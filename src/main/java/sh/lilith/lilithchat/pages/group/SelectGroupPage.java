/*
 * Lists the names of the current user's groups. Each time the page is shown it switches to the
 * loading state and asks the server for the groups. On success it replaces the names and shows the
 * content. A failed request or an answer without "list" shows the error state and leaves the
 * earlier names in place.
 */
package sh.lilith.lilithchat.pages.group;

import android.widget.ArrayAdapter;

import net.neevek.android.lib.paginize.PageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.common.page.BasePage;
import sh.lilith.lilithchat.core.net.ApiClient;
import sh.lilith.lilithchat.core.net.ResponseCallback;
import sh.lilith.lilithchat.session.SessionManager;

/** The groups the player is in, from the chat server (the group chat a group would open is not in this tree). */
public class SelectGroupPage extends BasePage {
    private final List<String> names = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public SelectGroupPage(PageActivity activity) {
        super(activity);
        setPageTitle(activity.getString(R.string.lilithchat_sdk_select_group));
        // The adapter wraps the names list itself, so the list is changed in place and then
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names);
        getContentList().setAdapter(adapter);
    }

    @Override
    public void onShow() {
        super.onShow();
        showLoading();
        // The body is built as a JSON string around the current user's uid, for example {"uid":
        // 42}.
        ApiClient.post("/whmp/groups", "{\"uid\": " + SessionManager.getInstance().getCurrentUser().uid + "}", new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                JSONArray list = errCode == 0 ? jsonObject.optJSONArray("list") : null;
                if (list == null) {
                    showError();
                    return;
                }
                names.clear();
                for (int i = 0; i < list.length(); i++) {
                    names.add(list.optJSONObject(i).optString("name"));
                }
                adapter.notifyDataSetChanged();
                showContent();
            }
        });
    }
}
