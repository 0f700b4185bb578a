package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The chat's list: it shows its edge effect whenever it is pulled past an end. */
public class OverScrollListView extends ListView {
    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any overScrollMode given in the layout.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
