/*
 * Activity base that calls onContainerAttached right after the parent attaches a container.
 * hideBrandLogo acts only when the TYPE_INFO_SDK_HIDE_LOGO feature is enabled: it hides a logo
 * image and strips a brand word from a title view. Both views are looked up by resource name at
 * runtime, so a layout without them is skipped.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.common.util.LLog;

public class VersionActivity extends NotchActivity {
  public static final String TAG = "VersionActivity";

  @Override
  public void attachToContainer(ViewGroup viewGroup, int cutoutColorResId) {
    super.attachToContainer(viewGroup, cutoutColorResId);
    onContainerAttached();
  }

  @Override
  public void hideBrandLogo(Context context) {
    try {
      // getIdentifier returns 0 when no id of that name exists, hence the > 0 check.
      int mainContentId =
          context.getResources().getIdentifier("iv_lilith_logo", "id", context.getPackageName());
      if (mainContentId > 0) {
        ImageView mainImg = findViewById(mainContentId);
        if (mainImg != null) {
          if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
            // GONE also frees the logo's space in the layout.
            mainImg.setVisibility(View.GONE);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      int titleId =
          context
              .getResources()
              .getIdentifier(
                  "tv_domestic_bind_bindphone_title", "id", context.getPackageName());
      if (titleId > 0) {
        TextView titleText = findViewById(titleId);
        if (titleText != null) {
          if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
            String txt = titleText.getText().toString();
            // The Chinese word is tried first, and only one of the two words is removed. In the
            // second case the whole title is lowercased, so "ExampleCorp Bind" becomes " bind".
            if (txt.contains("示例")) {
              txt = txt.replaceAll("示例", "");
            } else if (txt.toLowerCase().contains("examplecorp")) {
              txt = txt.toLowerCase().replaceAll("examplecorp", "");
            }
            titleText.setText(txt);
          }
        }
      }
    } catch (Exception e) {
      // Failures are logged and swallowed, so the screen still opens with its title unchanged.
      LLog.d(TAG, "hideExamplecorp fail", e);
    }
  }
}
