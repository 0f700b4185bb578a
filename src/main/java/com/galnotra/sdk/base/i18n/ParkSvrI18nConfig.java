/*
 * Supplies the base CDN path, primary or alternate, and the name of the bundled asset file of
 * localized texts.
 */
package com.galnotra.sdk.base.i18n;

public interface ParkSvrI18nConfig {
  String getCdnPath(boolean useAltCdn);

  String getAssetsConfigName();
}
