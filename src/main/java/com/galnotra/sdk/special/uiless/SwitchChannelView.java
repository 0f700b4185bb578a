/*
 * A channel row for the switch-or-link screen, configured from XML attributes. init reads the
 * icons, channel name, login type and view type, then inflates the layout chosen for the view type
 * into this view. It wires the clickable part to report the channel's login type to the registered
 * SwitchClickListener. View type 3 shows a single styled button, while types 1 and 2 show an icon
 * and title in a clickable root. setEnable and setDisable toggle that clickable part and the
 * linked label, so both need init to have inflated a layout.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.LoginType;

public class SwitchChannelView extends RelativeLayout {

    /**
     * Values of the switch_view_type attribute. VIEW_TYPE_LB is the only one above VIEW_TYPE_PW,
     * and that comparison is what selects the button layout.
     */
    public static final int VIEW_TYPE_PB = 1;
    public static final int VIEW_TYPE_PW = 2;
    public static final int VIEW_TYPE_LB = 3;

    /**
     * Chosen from viewType in init; it stays 0 when the view-type attribute is absent.
     */
    public int layoutRes;
    public int viewType;

    /**
     * Drawable ids read from XML that default to 0 when their attribute is missing. Only the
     * icon-and-title layouts use them: init shows the normal icon and setDisable swaps in the
     * disabled one.
     */
    public int disableIconRes;
    public int normalIconRes;

    public String channelName;

    /**
     * Parsed from the integer attribute with LoginType.parseValue. It is handed unchanged to the
     * click listener and compared with Facebook to choose the button background.
     */
    public LoginType channelType;

    /**
     * Found only in the icon-and-title layouts (view type up to 2), together with iconView and
     * titleView.
     */
    public RelativeLayout switchRootLayout;

    public ImageView iconView;
    public TextView titleView;

    /**
     * Found only in the button layout (view type above 2).
     */
    public Button contentButton;


    /**
     * Looked up in every layout; setEnable hides it and setDisable shows it.
     */
    public TextView linkedLabel;

    /**
     * May be null, in which case clicks do nothing.
     */
    public SwitchClickListener clickListener;

    public interface SwitchClickListener {
        void onChannelClick(View contentView, LoginType loginType);
    }

    public void setSwitchOnClickListener(SwitchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Without attributes init builds no children, so the view fields stay null and setEnable and
     * setDisable cannot be called.
     */
    public SwitchChannelView(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called once from each constructor. The loop visits only the attributes present in XML
     * (getIndexCount), so missing ones keep their field defaults. Attribute order does not matter,
     * because the layout is inflated only after the loop has read every value.
     */
    private void init(Context context, AttributeSet attributeSet) {
        if (context != null && attributeSet != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attributeSet, R.styleable.SwitchView);
            if (typedArray != null) {
                for (int i = 0; i < typedArray.getIndexCount(); i++) {
                    int attr = typedArray.getIndex(i);
                    if (attr == R.styleable.SwitchView_switch_disable_icon) {
                        disableIconRes = typedArray.getResourceId(attr, 0);
                    } else if (attr == R.styleable.SwitchView_switch_normal_icon) {
                        normalIconRes = typedArray.getResourceId(attr, 0);
                    } else if (attr == R.styleable.SwitchView_switch_channel_name) {
                        channelName = typedArray.getString(attr);
                    } else if (attr == R.styleable.SwitchView_switch_channel_type) {
                        channelType =
                                LoginType.parseValue(typedArray.getInt(attr, 0), -1);
                    } else if (attr == R.styleable.SwitchView_switch_view_type) {
                        viewType = typedArray.getInt(attr, 0);
                        switch (viewType) {
                            case VIEW_TYPE_PB:
                                layoutRes = R.layout.lilith_sdk_sp_uiless_switch_view_pb;
                                break;
                            case VIEW_TYPE_PW:
                                layoutRes = R.layout.lilith_sdk_sp_uiless_switch_view_pw;
                                break;
                            case VIEW_TYPE_LB:
                                layoutRes = R.layout.lilith_sdk_sp_uiless_switch_view_lb;
                                break;
                            // An unknown view type falls back to the PB layout, but viewType keeps
                            // the raw value, and the later comparisons use that raw value.
                            default:
                                layoutRes = R.layout.lilith_sdk_sp_uiless_switch_view_pb;
                                break;
                        }
                    }
                }
                // Recycled before inflating, because every parsed value is already held in a
                // field.
                typedArray.recycle();
            }
            // Inflating with this view as root attaches the layout as its children and returns
            // this view, so the lookups below search the new children.
            View view = RelativeLayout.inflate(context, layoutRes, this);
            // view types above VIEW_TYPE_PW use a single button layout
            if (viewType > VIEW_TYPE_PW) {
                contentButton = view.findViewById(R.id.btn_switch_content);
                contentButton
                        .setOnClickListener(
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (clickListener != null) {
                                            clickListener.onChannelClick(v, channelType);
                                        }
                                    }
                                });
                contentButton.setText(channelName);
                // Facebook gets its own background selector; every other channel type, including
                // null, uses the Google selector.
                if (channelType == LoginType.TYPE_FACEBOOK_LOGIN) {
                    contentButton.setBackground(
                            getResources()
                                    .getDrawable(
                                            R.drawable
                                                    .lilith_sdk_sp_uiless_bg_fb_selector));
                } else {
                    contentButton.setBackground(
                            getResources()
                                    .getDrawable(
                                            R.drawable
                                                    .lilith_sdk_sp_uiless_bg_google_selector));
                }
            } else {
                // The icon-and-title layouts make the whole root clickable rather than a button.
                switchRootLayout = view.findViewById(R.id.rl_switch_root);
                switchRootLayout
                        .setOnClickListener(
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (clickListener != null) {
                                            clickListener.onChannelClick(v, channelType);
                                        }
                                    }
                                });

                iconView = (ImageView) view.findViewById(R.id.iv_switch_icon);

                titleView = (TextView) view.findViewById(R.id.tv_switch_title);
                // With a resource id of 0, setImageResource leaves the icon empty.
                iconView.setImageResource(normalIconRes);
                titleView.setText(channelName);
            }

            linkedLabel = view.findViewById(R.id.tv_switch_linked_label);
            // A freshly built view always starts enabled, with the linked label hidden.
            setEnable();
        }
    }

    /**
     * Re-enables the clickable part and hides the linked label. In the icon-and-title layouts it
     * also sets the title colour: white for type 1 and black otherwise.
     */
    public void setEnable() {
        if (viewType > VIEW_TYPE_PW) {
            contentButton.setEnabled(true);
        } else {
            switchRootLayout.setEnabled(true);
            if (viewType == VIEW_TYPE_PB) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                titleView.setTextColor(Color.parseColor("#000000"));
            }
        }
        linkedLabel.setVisibility(View.GONE);
    }

    public void setDisable(String name) {
        linkedLabel.setVisibility(View.VISIBLE);
        // In the button layout only the button is disabled; the label text, title colour and icon
        // change only in the icon-and-title layouts.
        if (viewType > VIEW_TYPE_PW) {
            contentButton.setEnabled(false);
        } else {
            switchRootLayout.setEnabled(false);
            // Builds the bracketed label text: the generic linked string when name is null or
            // empty, otherwise the name itself.
            StringBuilder stringBuilder = new StringBuilder("(");
            stringBuilder.append(
                    getResources()
                            .getString(
                                    R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label));
            stringBuilder.append(")");
            // show the linked account name instead of the generic label, shortened when long
            if (!TextUtils.isEmpty(name)) {
                stringBuilder = new StringBuilder("(");
                // A name longer than 9 characters keeps its first 8 plus an ellipsis, so
                // PlayerNameLong (14) becomes (PlayerNa...). A name of exactly 9 characters is
                // shown whole.
                if (name.length() > 9) {
                    stringBuilder.append(name.substring(0, 8));
                    stringBuilder.append("...");
                } else {
                    stringBuilder.append(name);
                }
                stringBuilder.append(")");
            }
            linkedLabel.setText(stringBuilder.toString());
            // Black with alpha 0x60, which is 96/255 or about 38% opacity.
            titleView.setTextColor(Color.parseColor("#60000000"));
            // disableIconRes must have been set from XML for this layout, because resource id 0
            // names no drawable.
            iconView.setImageDrawable(getResources().getDrawable(disableIconRes));
        }
    }

    /**
     * Static accessors that read the fields of the given view; view must not be null.
     */
    public static LoginType getChannelType(SwitchChannelView view) {
        return view.channelType;
    }

    public static SwitchClickListener getClickListener(SwitchChannelView view) {
        return view.clickListener;
    }
}
