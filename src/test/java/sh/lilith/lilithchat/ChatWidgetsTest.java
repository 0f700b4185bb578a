/*
 * Robolectric tests that build each chat widget in code inside a plain activity and drive it the
 * way a screen would: through synthesized touches, layout height changes, drawing into bitmaps or
 * direct calls. A fresh activity comes from setUp before each test. Widget callbacks append short
 * strings to `heard` in the order they fire, and each test compares the list's toString against
 * the expected sequence. Widgets that act on timers are advanced by idling the main looper by
 * exact millisecond amounts, so the timing assertions rest on those amounts.
 */
package sh.lilith.lilithchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sh.lilith.lilithchat.lib.ui.ClickSpan;
import sh.lilith.lilithchat.lib.ui.ExpandableTextView;
import sh.lilith.lilithchat.lib.ui.FixedSideImageView;
import sh.lilith.lilithchat.lib.ui.KeyboardAwareLayout;
import sh.lilith.lilithchat.lib.ui.MultipleLineEditText;
import sh.lilith.lilithchat.lib.ui.NumberPicker;
import sh.lilith.lilithchat.pages.chat.voice.VoiceVolumeDisplay;
import sh.lilith.lilithchat.pages.chat.voice.ui.ContinuousButton;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordActions;

/** The chat widgets, each built from code in a screen as an app builds it. */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {
    /**
     * Built anew before each test; widgets that need layout are set as its content view so the
     * looper's layout passes reach them.
     */
    private Activity activity;
    /**
     * JUnit makes a new test instance per test, so this list starts empty each time; compared as a
     * string such as "[start, finish]", so both order and count matter.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so content views set later
        // are attached and get laid out when the looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Goes through dispatchTouchEvent rather than onTouchEvent, so touch listeners set on the view
     * see the event as a real touch would; down time and event time are both now, meta state 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void keyboardAwareLayoutTellsWhenItsHeightDropsOrComesBackByMoreThan200dp() {
        // The layout starts 400 px tall inside a frame; heights below are pixels that the test's
        // comment reads as dp.
        FrameLayout window = new FrameLayout(activity);
        KeyboardAwareLayout layout = new KeyboardAwareLayout(activity);
        window.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(window);
        // Idling before the listener is set lets the first 400 px layout settle, so the starting
        // height is never reported.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        layout.setOnKeyboardStateChangeListener(new KeyboardAwareLayout.OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                heard.add("shown " + keyboardHeight);
            }

            @Override
            public void onKeyboardHidden() {
                heard.add("hidden");
            }
        });
        // Traced from 400: 250 is 150 below, so nothing; 100 is 300 below, giving "shown 300";
        // back to 400 gives "hidden".
        int[] heights = {250, 100, 400}; // 150dp less is no keyboard; 300dp less is
        for (int height : heights) {
            // Changing the params alone does nothing until requestLayout and an idled looper run a
            // layout pass at the new height.
            layout.getLayoutParams().height = height;
            layout.requestLayout();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("[shown 300, hidden]", heard.toString());
    }

    /**
     * Sets the button as content, records start, finish and cancel, and presses at (10,10); the
     * finger stays down so each caller picks how long to hold.
     */
    private ContinuousButton holdToTalk() {
        ContinuousButton button = new ContinuousButton(activity);
        activity.setContentView(button);
        button.setTouchListener(new VoiceRecordActions() {
            @Override
            public void onRecordStart(View v) {
                heard.add("start");
            }

            @Override
            public void onRecordFinish(View v) {
                heard.add("finish");
            }

            @Override
            public void onRecordCancel(View v) {
                heard.add("cancel");
            }
        });
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        return button;
    }

    @Test
    public void continuousButtonStartsRecordingAfter200msAndFinishesOnRelease() {
        ContinuousButton button = holdToTalk();
        // At 199 ms nothing has fired; one more millisecond reaches 200 and start fires. The
        // release then fires finish at once, with no further idling.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertEquals("[]", heard.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("[start, finish]", heard.toString());
    }

    @Test
    public void aHoldShorterThan200msRecordsNothing() {
        ContinuousButton button = holdToTalk();
        // Released at 150 ms, then idled another 500 ms to show the start was dropped, not just
        // delayed.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[]", heard.toString());
        // A second press moves by (2,1) and lifts at once; this also records nothing.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10); // the finger slips a little
        touch(button, MotionEvent.ACTION_MOVE, 12, 11);
        touch(button, MotionEvent.ACTION_UP, 12, 11);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aDragAboveTheLimitCancelsTheRecording() {
        ContinuousButton button = holdToTalk();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The limit is the dimension negated, that many pixels above the button's top edge; one
        // pixel below it still counts as inside, one pixel above it is outside, and releasing
        // there gives cancel instead of finish.
        float limit = -activity.getResources().getDimension(R.dimen.lilithchat_sdk_input_bar_recorder_audio_outside_y);
        touch(button, MotionEvent.ACTION_MOVE, 10, limit + 1); // still inside
        touch(button, MotionEvent.ACTION_MOVE, 10, limit - 1);
        touch(button, MotionEvent.ACTION_UP, 10, limit - 1);
        assertEquals("[start, cancel]", heard.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceVolumeDisplayFillsItsMicrophoneUpToTheVolume() {
        // The fill colour comes in through the view's attribute, set here to opaque green.
        VoiceVolumeDisplay volume = new VoiceVolumeDisplay(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fill_color, "#ff00ff00").build());
        // The view is never attached, so measuring and laying it out by hand at 24 by 32 is what
        // gives it a size to draw in.
        volume.measure(View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
        volume.layout(0, 0, 24, 32);
        // Volume 50 fills half the mark: a pixel below the middle row is green, one above shows
        // the unfilled mark's grey, and a pixel in the corner stays fully transparent.
        volume.setVolume(50, false);
        Bitmap drawn = Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888);
        volume.draw(new Canvas(drawn));
        assertEquals(Color.GREEN, drawn.getPixel(12, 18)); // the lower half is filled
        assertEquals(0xff9e9e9e, drawn.getPixel(12, 14)); // the upper half shows the bare mark
        assertEquals(0, drawn.getPixel(1, 30)); // outside the mark stays clear
    }

    @Test
    public void clickSpanHandsItsTextToItsListener() {
        // The text sits inside a pressed row; clicking the span hands its text to the listener and
        // leaves the row no longer pressed.
        FrameLayout row = new FrameLayout(activity);
        TextView text = new TextView(activity);
        row.addView(text);
        row.setPressed(true);
        new ClickSpan("Bob", new ClickSpan.OnClickListener() {
            @Override
            public void onClick(String clicked) {
                heard.add(clicked);
            }
        }).onClick(text);
        assertEquals("[Bob]", heard.toString());
        assertFalse(row.isPressed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fixedSideImageViewScalesItsLongerSideToMinSideAndDarkensWhenPressed() {
        // min_side is 100 px: a 200 by 50 photo has its longer side brought to 100 and its shorter
        // to 25, keeping the 4:1 ratio.
        FixedSideImageView image = new FixedSideImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.min_side, "100px").build());
        // WRAP_CONTENT params are set first because the view writes the scaled width and height
        // into its own layout params.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setShouldApplyMask(true);
        Bitmap photo = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        image.setImageBitmap(photo);
        assertEquals(100, image.getLayoutParams().width);
        assertEquals(25, image.getLayoutParams().height);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(Color.WHITE, shown.getPixel(50, 12));
        // Pressing swaps in a darker bitmap, so the same centre pixel is no longer white.
        image.setPressed(true);
        assertNotEquals(Color.WHITE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 12));
    }

    /**
     * A square bitmap of one colour, used for images and masks.
     */
    private static Bitmap filled(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fixedSideImageViewPressesTheImageItShowsThroughItsMaskScaledToIt() {
        FixedSideImageView image = new FixedSideImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.min_side, "100px").build());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setShouldApplyMask(true);
        // A 10 by 10 mask, opaque in its left five columns and transparent in the rest.
        Bitmap mask = filled(10, Color.TRANSPARENT);
        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.clipRect(0, 0, 5, 10);
        maskCanvas.drawColor(Color.BLACK); // the left half lets the image through
        image.setMaskDrawable(new BitmapDrawable(activity.getResources(), mask));
        // The mask is scaled to the 100 by 100 image, so its boundary lands at x = 50: (7,5) stays
        // fully opaque and (70,50) becomes fully transparent.
        image.setImageBitmap(filled(100, Color.WHITE));
        image.setPressed(true);
        Bitmap pressed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(pressed.getPixel(7, 5)));
        assertEquals(0, Color.alpha(pressed.getPixel(70, 50)));

        // without mask or min side: pressed shows the new image, not the one pressed before
        FixedSideImageView plain = new FixedSideImageView(activity);
        plain.setShouldApplyMask(true);
        plain.setImageBitmap(filled(10, Color.WHITE));
        plain.setPressed(true);
        plain.setPressed(false);
        // The pressed image must be made from the image shown now; the black pixel shows the
        // earlier white one was not kept.
        plain.setImageBitmap(filled(10, Color.BLACK));
        plain.setPressed(true);
        assertEquals(Color.BLACK, ((BitmapDrawable) plain.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void expandableTextViewBuiltInCodeExpandsAndCollapsesAgainToItsMostLines() {
        // Two lines at most, five lines of text, 100 px wide: expanding must grow the height, and
        // collapsing must give back both two max lines and the first height.
        ExpandableTextView text = new ExpandableTextView(activity);
        text.setMostLines(2);
        text.setText("1\n2\n3\n4\n5");
        activity.setContentView(text, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        int collapsed = text.getHeight();
        text.setExpanded(true);
        ShadowLooper.idleMainLooper();
        assertTrue(text.getHeight() > collapsed);
        text.setExpanded(false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, text.getMaxLines());
        assertEquals(collapsed, text.getHeight());
        // Expanded before it is ever laid out, it must still show with no line limit, which is
        // Integer.MAX_VALUE.
        ExpandableTextView open = new ExpandableTextView(activity); // shown expanded from the start
        open.setMostLines(2);
        open.setText("1\n2\n3\n4\n5");
        open.setExpanded(true);
        activity.setContentView(open, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.MAX_VALUE, open.getMaxLines());
    }

    @Test
    public void multipleLineEditTextKeepsTheKeyboardsActionKey() {
        // The framework's TextView sets IME_FLAG_NO_ENTER_ACTION for multi-line input; the asserts
        // check that this widget keeps the SEND action and leaves that flag clear.
        MultipleLineEditText edit = new MultipleLineEditText(activity);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        EditorInfo info = new EditorInfo();
        edit.onCreateInputConnection(info);
        assertEquals(EditorInfo.IME_ACTION_SEND, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals(0, info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    @Test
    public void numberPickerTakesTapsOnItsArrows() {
        // Built with an empty attribute set, so every size comes from its defaults; it wraps to 46
        // px wide.
        NumberPicker picker = new NumberPicker(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(picker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        assertEquals(46, picker.getWidth()); // 46dp
        long now = SystemClock.uptimeMillis();
        // A touch at y = 5 lands on the up arrow and is taken; a touch at mid-height is not.
        assertTrue(picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0))); // the up arrow
        assertFalse(picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, picker.getHeight() / 2f, 0)));
        // The listener sees the number after the tap: 5 steps to 4 on the up arrow, within the
        // range 1 to 12.
        picker.setRange(1, 12);
        picker.setPickedNumber(5);
        picker.setOnPickerClickEventListener(new NumberPicker.OnPickerClickEventListener() {
            @Override
            public boolean onPickerClick(NumberPicker p) {
                heard.add("picked " + p.getPickedNumber());
                return true;
            }
        });
        touch(picker, MotionEvent.ACTION_DOWN, 20, 5);
        touch(picker, MotionEvent.ACTION_UP, 20, 5);
        assertEquals("[picked 4]", heard.toString());
        // a hold on the arrow that a parent takes over stops there
        touch(picker, MotionEvent.ACTION_DOWN, 20, 5);
        touch(picker, MotionEvent.ACTION_MOVE, 20, 6);
        touch(picker, MotionEvent.ACTION_CANCEL, 20, 6);
        // After a parent's cancel, a further second of idling must not step the number again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, picker.getPickedNumber());
    }
}
