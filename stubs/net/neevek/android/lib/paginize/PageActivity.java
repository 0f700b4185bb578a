/*
 * Stand-in for Paginize's PageActivity (the Paginize library is not served by the registry): an
 * activity showing a stack of pages. Only the top page's view is in the activity; back pops it;
 * once the last page is gone the activity finishes.
 */
package net.neevek.android.lib.paginize;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class PageActivity extends AppCompatActivity {
    private final List<Page> pages = new ArrayList<Page>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    void pushPage(Page page) {
        if (pages.contains(page)) {
            return;
        }
        if (!pages.isEmpty()) {
            container.removeView(pages.get(pages.size() - 1).getView());
        }
        pages.add(page);
        container.addView(page.getView());
        page.onShow();
        page.onShown();
    }

    void popPage(Page page) {
        int index = pages.indexOf(page);
        if (index < 0) {
            return;
        }
        pages.remove(index);
        container.removeView(page.getView());
        page.onHidden();
        if (pages.isEmpty()) {
            // after the page's own callbacks, which may still set the activity's result
            container.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if (index == pages.size()) {
            Page top = pages.get(index - 1);
            container.addView(top.getView());
            top.onUncover(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (pages.isEmpty()) {
            super.onBackPressed();
        } else {
            popPage(pages.get(pages.size() - 1));
        }
    }
}
