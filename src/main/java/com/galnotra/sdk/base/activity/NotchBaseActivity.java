/*
 * Activity base that, in portrait only, keeps a container inside the display's safe area and
 * paints over the cutout regions. After attachToContainer, each safe-area change sets the
 * container's margins to the insets. It then removes any earlier NotchBaseView from the content
 * frame and adds one per cutout rectangle, sized and placed to cover it. The cutout color comes
 * from a static field shared by all instances.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import n.a.a.a.NotchHelper;

public class NotchBaseActivity extends BaseActivity implements n.a.a.b.NotchArea.Listener {
    public static int colorResId;
    public NotchHelper notchHelper;
    public Bundle savedState;
    public Configuration configuration;
    public int orientation;
    public ViewGroup container;

    public static class NotchBaseView extends View {
        public NotchBaseView(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(getColorResId()));
        }
    }

    /**
     * The container's params are cast straight to FrameLayout.LayoutParams; any other type throws,
     * is logged, and also skips the cutout views. A null inset rect skips only the margins, and
     * the cutout views are still rebuilt.
     */
    private void applyNotchInsets() {
        try {
            Rect rect = this.notchHelper.getArea(n.a.a.b.NotchArea.SAFE_AREA).getInsets();
            if (rect != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
                layoutParams.leftMargin = rect.left;
                layoutParams.topMargin = rect.top;
                layoutParams.rightMargin = rect.right;
                layoutParams.bottomMargin = rect.bottom;
                this.container.setLayoutParams(layoutParams);
            }
            // replace the views that cover the display cutouts
            FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
            int childCount = frameLayout.getChildCount();
            // Old views are collected first and removed afterwards, so removing them does not
            // shift the indices being walked.
            ArrayList<NotchBaseView> cutoutViews = new ArrayList();
            for (int i = 0; i < childCount; i++) {
                View child = frameLayout.getChildAt(i);
                if (child instanceof NotchBaseView) {
                    cutoutViews.add((NotchBaseView) child);
                }
            }
            if (!cutoutViews.isEmpty()) {
                for (NotchBaseView notchBaseView : cutoutViews) {
                    frameLayout.removeView(notchBaseView);
                }
            }
            List<Rect> cutoutRects = this.notchHelper.getArea(n.a.a.b.NotchArea.SAFE_AREA).getCutouts();
            if (cutoutRects != null && !cutoutRects.isEmpty()) {
                // A cutout at Rect(400, 0, 680, 90), for example, gets a 280 by 90 view whose left
                // and top margins are 400 and 0.
                for (Rect cutoutRect : cutoutRects) {
                    NotchBaseView cutoutView = new NotchBaseView(this);
                    FrameLayout.LayoutParams cutoutParams = new FrameLayout.LayoutParams(cutoutRect.width(), cutoutRect.height());
                    cutoutParams.gravity = 51;
                    cutoutParams.leftMargin = cutoutRect.left;
                    cutoutParams.topMargin = cutoutRect.top;
                    frameLayout.addView(cutoutView, cutoutParams);
                }
            }
        } catch (Exception e) {
            LLog.e("NotchBaseActivity", e.toString());
        }
    }

    public static int getColorResId() {
        return colorResId;
    }

    @Override
    public Set<String> getDisabledBrands() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved for attachToContainer; the orientation recorded here decides whether notch
        // handling is set up at all.
        this.savedState = savedInstanceState;
        this.configuration = getResources().getConfiguration();
        this.orientation = this.configuration.orientation;
    }

    @Override
    public void onSafeAreaInsetsChanged(Rect rect, List<Rect> list) {
        applyNotchInsets();
    }

    public void attachToContainer(ViewGroup container, int colorResId) {
        // Outside portrait no helper is created, so no safe-area callbacks arrive and the layout
        // is left as it is. colorResId is static, so setting it changes the color of every
        // NotchBaseView built afterwards, in any instance.
        if (this.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        NotchHelper.Builder builder = new NotchHelper.Builder(this);
        builder.addListener(n.a.a.b.NotchArea.SAFE_AREA, this);
        this.notchHelper = builder.build();
        this.notchHelper.attach(this, this.savedState);
        this.container = container;
        NotchBaseActivity.colorResId = colorResId;
    }
}
