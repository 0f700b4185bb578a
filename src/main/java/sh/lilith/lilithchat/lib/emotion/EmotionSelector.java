/*
 * A panel that shows emotion packs as a row of tab buttons above a paged grid of items, with a
 * page indicator and a send button. setEmotionPackList builds one tab per pack and posts a
 * selection of pack 0. selectPack swaps in that pack's pager adapter, which builds each page's
 * grid once and keeps it. Tapping an item in a text-input pack inserts or deletes at the cursor of
 * the bound EditText; other packs report the item to OnEmotionSelectedListener. bindEditText has
 * to be called before text-input items or the send button are used, and the shared text watcher
 * reapplies emotion spans over each changed range.
 */
package sh.lilith.lilithchat.lib.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.emoji.EmojiManager;
import sh.lilith.lilithchat.lib.ui.PageIndicator;
import sh.lilith.lilithchat.lib.util.PermissionUtils;

public class EmotionSelector extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private EditText editText;
    private ViewGroup packMenuContainer;
    private ViewPager viewPager;

    private PageIndicator pageIndicator;
    private Button sendButton;

    private List<EmotionPack> emotionPacks;
    /**
     * -1 means no pack has been selected yet, which tells selectPack there is no old tab to clear.
     */
    private int selectedPackIndex = -1;

    private EmotionTextWatcher textWatcher;

    private OnEmotionSelectedListener emotionSelectedListener;

    /**
     * Tab buttons keyed by pack index, filled by addPackTab only for selectable tabs; selectPack
     * looks them up here to toggle the selected state.
     */
    private SparseArray<View> packTabViews = new SparseArray<View>(5);

    /**
     * One pager adapter per pack index, created on first selection and reused afterwards, so pages
     * already built for a pack survive switching tabs.
     */
    private SparseArray<EmotionPagerAdapter> pagerAdapters = new SparseArray<EmotionPagerAdapter>(5);

    /**
     * Grid adapter for a single page of one pack; items whose name is null are blank filler cells
     * that take up space but stay invisible.
     */
    class EmotionItemAdapter extends BaseAdapter {
        private EmotionPack pack;
        private List<EmotionItem> items;

        EmotionItemAdapter(EmotionPack emotionPack, List<EmotionItem> items) {
            pack = emotionPack;
            this.items = items;
        }

        private ImageView createImageView() {
            int padding = pack.itemPadding;
            ImageView emotionItem = new ImageView(getContext());
            emotionItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, pack.itemHeight));
            emotionItem.setPadding(padding, padding, padding, padding);
            emotionItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            return emotionItem;
        }

        private TextView createTextView() {
            int padding = pack.itemPadding;
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, pack.itemHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PermissionUtils.dpToPx(getContext(), 8.0F));
            textView.setTextColor(0xFF000000);

            return textView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are never used: the click handler reads the item from the cell's tag.
            return 0;
        }

        /**
         * Type 1 draws the item as emoji text from EmojiManager and is used only on API 21 and up,
         * in EMOJI packs, and not for the delete item; every other cell is type 0, an ImageView.
         */
        @Override
        public int getItemViewType(int position) {
            if (Build.VERSION.SDK_INT < 21) {
                return 0;
            }

            if (pack.getType() != EmotionPack.Type.EMOJI) {
                return 0;
            }

            EmotionItem item = (EmotionItem) getItem(position);

            if ("@del@del=".equals(item.name)) {
                return 0;
            }

            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int viewType = getItemViewType(position);
            EmotionItem item = (EmotionItem) getItem(position);

            // The casts depend on convertView being recycled only within the same view type, which
            // getViewTypeCount declares.
            switch (viewType) {
                case 0:
                    if (view == null) {
                        view = createImageView();
                    }

                    bindImageItem((ImageView) view, item);
                    break;
                case 1:
                    if (view == null) {
                        view = createTextView();
                    }

                    bindTextItem((TextView) view, item);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every value getItemViewType can return: non-emoji packs only ever
            // produce type 0.
            if (pack.getType() != EmotionPack.Type.EMOJI) {
                return 1;
            }

            return 2;
        }

        private void bindImageItem(ImageView imageView, EmotionItem item) {
            // A filler cell is made INVISIBLE rather than GONE so it keeps its grid slot and the
            // delete item stays in the last cell.
            if (item.name != null) {
                if ("@del@del=".equals(item.name)) {
                    imageView.setImageResource(R.drawable.lilithchat_sdk_emotion_delete);
                } else {
                    imageView.setImageBitmap(item.getBitmap(getContext()));
                }
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(INVISIBLE);
            }

            // The tag carries the item to onItemClick, even for filler cells.
            imageView.setTag(item);
        }

        private void bindTextItem(TextView textView, EmotionItem item) {
            if (item.name != null) {
                textView.setText(EmojiManager.getInstance().getEmoji(item.emojiCode));
                textView.setVisibility(VISIBLE);
            } else {
                textView.setVisibility(INVISIBLE);
            }

            textView.setTag(item);
        }
    }

    public EmotionSelector(Context context) {
        super(context);

        initView(context);
    }

    public EmotionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EmotionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    @Override
    public void onClick(View v) {
        // Sending goes through the bound EditText's editor action with IME_ACTION_SEND, so
        // whatever handles that action on the EditText does the send.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the page indicator in step with the pager as pages are swiped.
        pageIndicator.setCurrentItem(index);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
        // The watcher is created in initView, which every constructor runs, so it is ready here;
        // binding a second EditText adds the same watcher to it as well.
        this.editText.addTextChangedListener(textWatcher);
    }

    /**
     * Tab i stands for packs.get(i); tapping the tab that is already selected does nothing.
     */
    public void setEmotionPackList(List<EmotionPack> packs) {
        this.emotionPacks = packs;
        for (int i = 0; i < packs.size(); i++) {
            final int packIndex = i;
            addPackTab(i, packs.get(i).getIcon(getContext()), true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPackIndex != packIndex) {
                        selectPack(packIndex);
                    }
                }
            });
        }

        // 模拟点击第一个表情包选项
        post(new Runnable() {
            @Override
            public void run() {
                selectPack(0);
            }
        });
    }

    public void setEmotionPackMenuVisibility(int visibility) {
        packMenuContainer.setVisibility(visibility);
        findViewById(R.id.lilithchat_sdk_view_divider).setVisibility(visibility);
    }

    public void setOnEmotionSelectedListener(OnEmotionSelectedListener listener) {
        this.emotionSelectedListener = listener;
    }

    /**
     * packIndex has to match a selectable tab added by setEmotionPackList and a position in
     * emotionPacks. The send button is shown only for text-input packs, and the indicator is reset
     * to the new pack's page count.
     */
    public void selectPack(int packIndex) {
        if (selectedPackIndex != -1) {
            View selectedTab = packTabViews.get(selectedPackIndex);
            if (selectedTab != null) {
                selectedTab.setSelected(false);
            }
        }
        selectedPackIndex = packIndex;
        packTabViews.get(selectedPackIndex).setSelected(true);

        EmotionPack emotionPack = emotionPacks.get(selectedPackIndex);
        EmotionPagerAdapter pagerAdapter = pagerAdapters.get(packIndex);
        if (pagerAdapter == null) {
            pagerAdapter = new EmotionPagerAdapter(emotionPack);
            pagerAdapters.put(packIndex, pagerAdapter);
        }

        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setItemCount(emotionPack.getPageCount());
        if (emotionPack.textInput) {
            sendButton.setVisibility(VISIBLE);
        } else {
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * Views are looked up only after the layout is inflated into this frame; this panel handles
     * both page changes and send clicks.
     */
    private void initView(Context context) {
        inflate(context, R.layout.lilithchat_sdk_emotion_selector, this);

        viewPager = (ViewPager) findViewById(R.id.lilithchat_sdk_vp_emotion);
        packMenuContainer = (ViewGroup) findViewById(R.id.lilithchat_sdk_layout_emotion_pack_menu_item_container);
        pageIndicator = (PageIndicator) findViewById(R.id.lilithchat_sdk_page_indicator);
        sendButton = (Button) findViewById(R.id.lilithchat_sdk_btn_send);

        viewPager.setOnPageChangeListener(this);
        sendButton.setOnClickListener(this);

        textWatcher = new EmotionTextWatcher();
    }

    private void addPackTab(int packIndex, Bitmap packThumb, boolean iconSelectable, OnClickListener onClickListener) {
        // Each tab is a sixth of the screen width, so a 1080-pixel-wide screen gives 180-pixel
        // tabs.
        int minPackViewWidth = getResources().getDisplayMetrics().widthPixels / 6;
        int padding = PermissionUtils.dpToPx(getContext(), 6.0F);
        ImageButton packThumbView = new ImageButton(getContext());
        packThumbView.setLayoutParams(new LinearLayout.LayoutParams(minPackViewWidth, LayoutParams.WRAP_CONTENT));
        packThumbView.setImageBitmap(packThumb);
        packThumbView.setBackgroundResource(R.drawable.lilithchat_sdk_white_item_selector);
        packThumbView.setPadding(padding, padding, padding, padding);
        packThumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        packThumbView.setTag(packIndex);
        if (iconSelectable) {
            packTabViews.put(packIndex, packThumbView);
        }
        packThumbView.setOnClickListener(onClickListener);
        packMenuContainer.addView(packThumbView);

        // A 1-pixel divider follows every tab, including the last one.
        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.lilithchat_sdk_color_dad);
        packMenuContainer.addView(divider);
    }

    class EmotionPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
        private EmotionPack emotionPack;
        /**
         * Pages are built once per position and kept; destroyItem only detaches the view, so
         * instantiateItem can add the same view again later.
         */
        private SparseArray<View> cachedViews = new SparseArray<View>();

        public EmotionPagerAdapter(EmotionPack emotionPack) {
            this.emotionPack = emotionPack;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return emotionPack != null ? emotionPack.getPageCount() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = cachedViews.get(position);
            if (view == null) {
                view = createPageView(getPageItems(position));
                cachedViews.put(position, view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmotionItem item = (EmotionItem) view.getTag();
            // Tags are set in the bind methods, so null means a blank filler cell.
            if (item == null || item.name == null) { // a blank filler cell
                return;
            }

            if (item.getPack().textInput) {
                // With no selection, selectionStart is -1, and the text goes in at the start
                // instead.
                int cursorPos = editText.getSelectionStart();
                if (cursorPos == -1) {
                    cursorPos = 0;
                }
                // Delete removes one unit before the cursor. For "ab[smile]" with the cursor at 9,
                // the char at 8 is "]", so pos moves to the "[" at 2 and the whole bracket span is
                // removed. If the two chars before the cursor form an emoji, pos becomes cursor
                // minus 2 instead, even when a bracket matched. At cursor 0, pos is -1 and nothing
                // is deleted.
                if (item.name.equals("@del@del=")) {
                    if (editText.length() > 0) {
                        int pos = cursorPos - 1;
                        CharSequence beforeText = editText.getText().subSequence(0, cursorPos);
                        String s = beforeText.toString();
                        if (s.lastIndexOf("]") == pos) {
                            int startBrackPos = s.lastIndexOf("[");
                            if (startBrackPos > -1) {
                                pos = startBrackPos;
                            }
                        }

                        if (cursorPos - 2 >= 0) {
                            String surrogatePair = s.substring(cursorPos - 2, cursorPos);
                            if (EmojiManager.getInstance().isEmoji(surrogatePair)) {
                                pos = cursorPos - 2;
                            }

                        }

                        if (pos >= 0 && cursorPos > pos) {
                            editText.getText().delete(pos, cursorPos);
                        }
                    }
                } else {
                    // Below API 21 the item's name is inserted; from 21 up the emoji character is
                    // inserted, matching what the text cells show. Either way the watcher then
                    // applies spans to the inserted range.
                    if (Build.VERSION.SDK_INT < 21) {
                        editText.getText().insert(cursorPos, item.name);
                    } else {
                        editText.getText().insert(cursorPos, EmojiManager.getInstance().getEmoji(item.emojiCode));

                    }
                }
            } else {
                if (emotionSelectedListener != null) {
                    // Items from GAME packs are passed whole; items from other packs are reported
                    // as pack id and name.
                    if ((item.getPack().getType() == EmotionPack.Type.GAME)) {
                        emotionSelectedListener.onExtEmotionSelected(item);
                    } else {
                        emotionSelectedListener.onEmotionSelected(item.getPack().id, item.name);
                    }
                }
            }
        }

        private View createPageView(List<EmotionItem> pageItems) {
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            GridView grid = new GridView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            grid.setLayoutParams(layoutParams);
            grid.setPadding(emotionPack.paddingLeft, emotionPack.paddingTop, emotionPack.paddingRight,
                    emotionPack.paddingBottom);
            grid.setVerticalSpacing(emotionPack.verticalSpacing);
            grid.setHorizontalSpacing(emotionPack.horizontalSpacing);
            grid.setNumColumns(emotionPack.numColumns);
            grid.setColumnWidth(emotionPack.columnWidth);
            // Columns stretch to fill the grid width left after the pack's padding and spacing.
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setSelector(R.drawable.lilithchat_sdk_emotion_grid_item_selector);
            grid.setHorizontalFadingEdgeEnabled(false);
            grid.setVerticalFadingEdgeEnabled(false);
            grid.setOnItemClickListener(this);
            grid.setAdapter(new EmotionItemAdapter(emotionPack, pageItems));

            layout.addView(grid);

            return layout;
        }

        /**
         * When a pack has a delete button, one slot per page is kept for it. With a page size of
         * 21 there are 20 emotions per page, and 45 emotions give pages 0..20, 20..40 and 40..45.
         * The last page is padded with 15 blank items, and the delete item is added as the 21st. A
         * pack without a delete button that has fewer emotions than a page gets its full list
         * back.
         */
        private List<EmotionItem> getPageItems(int page) {
            int pageItemNum = emotionPack.getPageSize();
            int packSize = emotionPack.getEmotionCount();
            boolean hasDeleteIcon = emotionPack.hasDeleteButton;

            if (hasDeleteIcon) {
                pageItemNum -= 1;
            }
            if (packSize < pageItemNum && !emotionPack.hasDeleteButton) {
                return emotionPack.getEmotions();
            }

            int itemsStartIndex = pageItemNum * page;
            int itemsEndIndex = itemsStartIndex + pageItemNum;
            // Clamps the last page to the end of the list.
            if (itemsEndIndex >= packSize) {
                itemsEndIndex = packSize;
            }

            List<EmotionItem> pageItems = new ArrayList<EmotionItem>(emotionPack.getEmotions().subList(itemsStartIndex,
                    itemsEndIndex));

            if (emotionPack.hasDeleteButton) {
                // Blank fillers push the delete item into the last cell of every page, even a
                // short last page.
                while (pageItems.size() < pageItemNum) {
                    pageItems.add(new EmotionItem());
                }
                pageItems.add(new EmotionItem(emotionPack, "@del@del=", null));
            }

            return pageItems;
        }
    }

    // 监听输入情况，以自动进行超级表情转换
    class EmotionTextWatcher implements TextWatcher {
        /**
         * onTextChanged records the start and inserted length of each edit, and afterTextChanged
         * then runs spans over start to start plus count for that same edit.
         */
        private int changeStart;
        private int changeCount;

        @Override
        public void afterTextChanged(Editable s) {
            EmotionSpanProcessor.getInstance().applySpans(s, changeStart, changeStart + changeCount);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
        }
    }

    // 表情选择监听及表情对象
    public static interface OnEmotionSelectedListener {
        /**
         * Called for items from packs that are neither text-input nor GAME packs.
         */
        void onEmotionSelected(int packId, String emotionName);

        void onExtEmotionSelected(EmotionItem emotionItem);
    }

}
