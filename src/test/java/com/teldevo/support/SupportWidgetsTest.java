/*
 * Draws a ChatImageView into a bitmap and reads single pixels to check the bubble shape, then
 * checks that DKWebView.loadHtmlWithCss inserts a stylesheet link whose href is the faq_css_url
 * string. Both tests run in a bare activity with no server.
 */
package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.teldevo.support.widget.ChatImageView;
import com.teldevo.support.widget.DKWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SupportWidgetsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatImageIsCutToABubbleWithItsArrowOnTheSideItsAttributesSay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatImageView bubble = new ChatImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arrow_position, "0")
                .addAttribute(R.attr.arrow_height, "20px")
                .addAttribute(R.attr.rounded_radius, "8px")
                .build());
        // A solid red drawable makes every pixel inside the bubble red and every pixel that is cut
        // away transparent, which reads as 0.
        bubble.setImageDrawable(new ColorDrawable(Color.RED));
        bubble.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bubble.layout(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        // The method's NATIVE graphics mode is what lets draw produce real pixels to read back.
        bubble.draw(new Canvas(bitmap));

        // The middle, a left-edge point at mid-height and a right-edge point stay filled, while a
        // left-edge point higher up and a point in the top row are cut away, so the two sides are
        // shaped differently.
        assertEquals(Color.RED, bitmap.getPixel(50, 30));
        assertEquals(Color.RED, bitmap.getPixel(6, 30));
        assertEquals(0, bitmap.getPixel(4, 10));
        assertEquals(0, bitmap.getPixel(10, 1));
        assertEquals(Color.RED, bitmap.getPixel(98, 30));
    }

    @Test
    public void faqHtmlGetsTheStylesheetInItsHead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised with no settings before the web view is made.
        LilithSDK.getInstance().init(activity, null);
        DKWebView webView = new DKWebView(activity);
        // The link goes right after the opening head tag, ahead of the title.
        webView.loadHtmlWithCss("<html><head><title>FAQ</title></head><body>Answer</body></html>");

        String loaded = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded.startsWith("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\""
                + activity.getString(R.string.faq_css_url) + "\"><title>FAQ</title></head>"));

        String link = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + activity.getString(R.string.faq_css_url) + "\">";
        // A head tag with attributes still gets the link right after its closing bracket, and text
        // without any head tag gets the link put in front of the whole string.
        webView.loadHtmlWithCss("<html><head lang=\"en\"><title>FAQ</title></head><body>Answer</body></html>");
        assertTrue(Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data.startsWith("<html><head lang=\"en\">" + link + "<title>"));
        webView.loadHtmlWithCss("<p>Hi</p>");
        assertEquals(link + "<p>Hi</p>", Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
