/*
 * Displays the user agreement text and a logo in one of two styles, chosen by the "protocol_style"
 * extra. In STYLE_PLAIN the title bar's left button is shown and back falls through to the base
 * behaviour. In STYLE_WITH_BUTTONS, confirm finishes with RESULT_OK, while cancel or back opens a
 * non-cancelable warning dialog. That dialog's exit button broadcasts type 2, finishes all
 * activities and asks SDKRuntime to exit after 300 ms. Text and logo are read on a short-task
 * thread, preferring override files, then applied on the main thread; an enabled protocol-en
 * feature switches the labels and the text to English.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResourceLoader;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolActivity extends CommonTitleActivity implements View.OnClickListener {

    /**
     * A missing extra gives STYLE_PLAIN; any other value matches neither branch in onCreate.
     */
    public static final String PROTOCOL_STYLE_KEY = "protocol_style";
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_WITH_BUTTONS = 1;

    /**
     * The override files are tried first through ResourceLoader; when one is empty or absent, the
     * bundled raw text or logo drawable is used instead.
     */
    public static final String OVERRIDE_LOGO_FILE = "lilith_sdk_override_protocol_logo.png";
    public static final String OVERRIDE_CONTENT_FILE = "lilith_sdk_override_protocol_content.txt";

    public TextView contentView;
    public View buttonGroup;
    public TextView titleView;
    public Button cancelButton;
    public Button confirmButton;
    public ImageView logoView;

    /**
     * Read once in onCreate; it decides both the visible controls and how onBackClick behaves.
     */
    public int protocolStyle;

    /**
     * Set by showDialog and cleared only by dismissDialog. The positive button dismisses the
     * dialog without clearing this field, which is why isDialogShowing also checks isShowing.
     */
    public AlertDialog confirmDialog;

    @Override
    public void onBackClick() {
        // In the button style, back toggles the warning dialog: it closes the dialog if shown and
        // opens it otherwise, so the base onBackClick is never called.
        if (protocolStyle == STYLE_WITH_BUTTONS) {
            if (isDialogShowing()) {
                dismissDialog();
            } else {
                showDialog();
            }
        } else {
            super.onBackClick();
        }
    }

    private void dismissDialog() {
        if (!isDialogShowing()) return;
        // An exception from dismiss is printed and ignored, and the field is cleared either way.
        try{
            confirmDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        confirmDialog = null;
    }

    private boolean isDialogShowing() {
        return confirmDialog != null && confirmDialog.isShowing();
    }

    private void showDialog() {
        // This guard prevents a second dialog from being built while one is visible.
        if (isDialogShowing()) return;

        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_abroad_protocol_warning)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog == null || ProtocolActivity.this.isFinishing()) return;
                        try{
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(R.string.lilith_sdk_abroad_common_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ProtocolActivity.this));
                intent.putExtra("type", 2);
                sendBroadcast(intent);

                // The exit order is fixed: broadcast first, then close every activity, then the
                // delayed runtime exit.
                BaseActivity.finishAllActivities();

                SDKRuntime.getInstance().exitDelayed(300L);
            }
        });

        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);

        DialogFactory.setupDialog(confirmDialog, null);

        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            showDialog();
        } else if (v == confirmButton) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            protocolStyle = intent.getIntExtra(PROTOCOL_STYLE_KEY, STYLE_PLAIN);
        }

        boolean isShowProtocol = AppUtils.getConfigValue(getApplicationContext(),
                "lilith_sdk_show_agreement", true);
        // When "lilith_sdk_show_agreement" is false, the result is set to RESULT_OK and finish is
        // requested immediately.
        if (!isShowProtocol) {
            setResult(RESULT_OK);
            finish();
        }

        setContentView(R.layout.lilith_sdk_abroad_activity_protocol);
        // A zero Rect removes the content margins around the layout.
        setContentMargins(new Rect(0, 0, 0, 0));

        contentView = (TextView) findViewById(R.id.protocol_content);
        buttonGroup = findViewById(R.id.btn_group);

        titleView = (TextView) findViewById(R.id.protocol_title_text);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        logoView = (ImageView) findViewById(R.id.iv_lilith_logo);

        // A style value matching neither branch leaves the back button and the button group as the
        // layout and base class set them.
        if (protocolStyle == STYLE_PLAIN) {
            setLeftButtonVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
        } else if (protocolStyle == STYLE_WITH_BUTTONS) {
            setLeftButtonVisibility(View.GONE);
            buttonGroup.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }

        if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_PROTOCOL_EN)) {
            titleView.setText(R.string.lilith_sdk_abroad_protocol_en_title);
            confirmButton.setText(R.string.lilith_sdk_abroad_common_accept);
            cancelButton.setText(R.string.lilith_sdk_abroad_common_decline);
        }

        // File and resource reads run on a worker thread; only setText, setImageDrawable and the
        // visibility change are posted back to the main looper, because views must be changed
        // there.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // An empty or missing override text falls back to the English or default raw
                // resource, picked by the same feature flag used for the title.
                String str = ResourceLoader.readText(ProtocolActivity.this, OVERRIDE_CONTENT_FILE);
                if (TextUtils.isEmpty(str)) {
                    if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_PROTOCOL_EN)) {
                        str = ResourceLoader.readRaw(ProtocolActivity.this, R.raw.lilith_sdk_abroad_en_protocol);
                    } else {
                        str = ResourceLoader.readRaw(ProtocolActivity.this, R.raw.lilith_sdk_abroad_protocol);
                    }
                }
                final String protocol = str;
                // The override logo is loaded at DENSITY_XXHIGH.
                Drawable drawable = ResourceLoader.loadDrawable(ProtocolActivity.this, OVERRIDE_LOGO_FILE, DisplayMetrics.DENSITY_XXHIGH);
                if (drawable == null) {
                    drawable = getResources().getDrawable(R.drawable.lilith_sdk_abroad_logo_title);
                }
                final Drawable logo = drawable;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(protocol);
                        logoView.setImageDrawable(logo);

                        // INVISIBLE hides the logo but keeps its space in the layout.
                        if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
                            logoView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

    }

}
