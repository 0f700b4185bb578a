/*
 * Default config that picks the CDN base by app mode and by the primary or alternate flag, unless
 * an app setting names a host. For example, DEBUG with useAltCdn false and no host gives
 * DEBUG_CDN_PATH.
 */
package com.galnotra.sdk.base.i18n;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.AppUtils;

public class ParkSvrI18nSDKConfig implements ParkSvrI18nConfig {
  public final String RELEASE_CDN_PATH = "https://imv2-gl.primary-cdn.example/park/i18n/p";
  public final String DEBUG_CDN_PATH = "https://imv2-gl.primary-cdn.example/park/i18n/d";
  public final String RELEASE_CDN_PATH_FAR_LIGHT = "https://imv2-gl.secondary-cdn.example/park/i18n/p";
  public final String DEBUG_CDN_PATH_FAR_LIGHT = "https://imv2-gl.secondary-cdn.example/park/i18n/d";
  public final String DEFAULT_CONFIG_NAME = "park_svr_i18n_config.json";

  private ParkSvrI18nMananger.AppMode mAppMode;

  public ParkSvrI18nSDKConfig(ParkSvrI18nMananger.AppMode appMode) {
    this.mAppMode = appMode;
  }

  @Override
  public String getCdnPath(boolean useAltCdn) {
    // the setting lilith_sdk_i18n_cdn_host, when set, serves both CDNs
    String host = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_i18n_cdn_host", "");
    if (!TextUtils.isEmpty(host)) {
      // A host value H in RELEASE mode gives "H/park/i18n/p" whatever useAltCdn is. Any mode other
      // than DEBUG, including null, takes the "p" path.
      return host + "/park/i18n/" + (mAppMode == ParkSvrI18nMananger.AppMode.DEBUG ? "d" : "p");
    }
    if (useAltCdn) {
      // Here too, only DEBUG selects the debug path.
      return mAppMode == ParkSvrI18nMananger.AppMode.DEBUG ? DEBUG_CDN_PATH_FAR_LIGHT
          : RELEASE_CDN_PATH_FAR_LIGHT;
    } else {
      return mAppMode == ParkSvrI18nMananger.AppMode.DEBUG ? DEBUG_CDN_PATH : RELEASE_CDN_PATH;
    }
  }

  @Override
  public String getAssetsConfigName() {
    return DEFAULT_CONFIG_NAME;
  }
}
