/*
 * Process-wide holder of localized message texts keyed by code. switchLanguage maps a Locale to a
 * language tag and, if the tag differs from the current one, starts a thread that loads the
 * bundled asset texts for that tag. The thread also fetches the tag's JSON file from the CDN,
 * falling back to the disk copy when the fetch fails. It swaps in the new maps under the manager's
 * lock only if no later switch happened. getMessageForMsg reads under the same lock and prefers
 * server texts, then bundled ones, then the code itself.
 */
package com.galnotra.sdk.base.i18n;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParkSvrI18nMananger {
    private ParkSvrI18nRepo mRepo;
    private ParkSvrI18nConfig mConfig;
    private static ParkSvrI18nMananger mInstance;
    /**
     * Holds the most recently requested tag, set before that tag's load completes.
     */
    private String curLang;
    private HashMap<Integer, String> curLangDefaultConfig = new HashMap<>();
    private HashMap<String, String> curLangSvrConfig = new HashMap<>();
    public final long LOCAL_CACHE_TIMESTAMP_DEFAULT = 0L;

    private ParkSvrI18nMananger(ParkSvrI18nConfig config, AppMode appMode) {
        // A null config falls back to the SDK default for the given mode.
        if (config == null) {
            this.mConfig = new ParkSvrI18nSDKConfig(appMode);
        } else {
            this.mConfig = config;
        }
        this.mRepo = new ParkSvrI18nRepo();
    }

    class GetCdnResp {
        public String cdnLmt;
        public String responseBody;
        public int code;
    }

    /**
     * The status code and Last-Modified header are recorded before the status check, so non-200
     * responses still carry them, but a body is read only for 200. On IOException the code stays 0
     * and the body stays null, which the loader treats as failure.
     */
    private GetCdnResp get(String url, String cdnLm) {
        GetCdnResp resp = new GetCdnResp();
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        try {
            URL propertyUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) propertyUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int status = httpURLConnection.getResponseCode();
            resp.code = status;
            String lmt = httpURLConnection.getHeaderField("last-modified");
            resp.cdnLmt = lmt;
            if (HttpURLConnection.HTTP_OK != status) {
                return resp;
            }

            reader = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8")
            );

            StringBuffer strBuffer = new StringBuffer();

            String line;
            // readLine drops line breaks, so the lines are joined without them.
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }

            reader.close();
            reader = null;
            resp.responseBody = strBuffer.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Only the first call uses config and appMode. Later calls return the same instance whatever
     * they pass.
     */
    public static ParkSvrI18nMananger getInstance(ParkSvrI18nConfig config, AppMode appMode) {
        if (mInstance == null) {
            synchronized (ParkSvrI18nMananger.class) {
                if (mInstance == null) {
                    mInstance = new ParkSvrI18nMananger(config, appMode);
                }
            }
        }
        return mInstance;
    }


    /**
     * For example, zh with no country gives "zh_CN", zh-TW gives "zh_TW", pt alone gives "pt_BR",
     * and en-US gives just "en".
     */
    private String localeToStr(Locale locale) {
        String lang = locale.getLanguage();
        if (lang.equals("zh")) {
            if (TextUtils.isEmpty(locale.getCountry())) {
                lang += "_CN";
            } else {
                lang += "_" + locale.getCountry();
            }
        }

        if (lang.equals("pt")) {
            if (TextUtils.isEmpty(locale.getCountry())) {
                lang += "_BR";
            } else {
                lang += "_" + locale.getCountry();
            }
        }
        return lang;
    }

    /**
     * Null or empty sources are skipped. The raw Map types let callers copy between maps with
     * different declared key types.
     */
    private void mapPutAll(Map dtn, Map resource) {
        if (resource == null) {
            return;
        }
        if (resource.size() == 0) {
            return;
        }
        dtn.putAll(resource);
    }

    /**
     * Unknown codes come back as the code itself, so a missing text shows its key instead of
     * failing.
     */
    public synchronized String getMessageForMsg(String code) {
        if (curLangSvrConfig.containsKey(code)) {
            return curLangSvrConfig.get(code);
        } else if (curLangDefaultConfig.containsKey(code)) {
            return curLangDefaultConfig.get(code);
        } else {
            return String.valueOf(code);
        }
    }

    public synchronized void switchLanguage(Context context, Locale locale, boolean useAltCdn) {
        if (context == null) {
            return;
        }

        if (locale == null) {
            return;
        }

        String currLang = localeToStr(locale);

        // Asking again for the current tag starts no reload, even if the previous load found
        // nothing.
        if (currLang.equals(this.curLang)) {
            return;
        }
        // Set before the thread starts, so repeat calls for the same tag are skipped and the
        // thread can tell whether it is still the latest request.
        curLang = currLang;
        // Each switch starts its own thread, so loads may overlap; only the one whose tag is still
        // current installs its maps.
        new Thread(new InternalInit(context, useAltCdn, currLang)).start();
    }

    private class InternalInit implements Runnable {
        private Context context;
        /**
         * Passed to getCdnPath as its useAltCdn flag.
         */
        private boolean isFarLight;
        // the language this load is for: the manager's curLang may change while it runs
        private String curLang;

        public InternalInit(Context context, boolean isFarLight, String curLang) {
            this.context = context;
            this.isFarLight = isFarLight;
            this.curLang = curLang;
        }

        @Override
        public void run() {
            HashMap<String, String> defaultConfigDataMap =
                    mRepo.loadDefaultConfig(context, curLang, mConfig.getAssetsConfigName());
            HashMap<Integer, String> langDefaultConfig = new HashMap<>();
            mapPutAll(langDefaultConfig, defaultConfigDataMap);

            String localCdnLM = SharedPreferencesParkUtil.getInstance(context).getString(curLang, "");

            String cdnPath = mConfig.getCdnPath(isFarLight);
            // For example, base ".../p" and tag "zh_CN" give ".../p/zh_CN.json".
            String langCdnPath = cdnPath + "/" + curLang + ".json";
            GetCdnResp resp = get(langCdnPath, localCdnLM);
            HashMap<String, String> langSvrConfig = new HashMap<>();
            // Success needs status 200 and a non-empty body. The response's Last-Modified is then
            // stored under the tag, the body is parsed, and the raw text is written to disk for
            // later fallback.
            if (!TextUtils.isEmpty(resp.responseBody) && resp.code == HttpURLConnection.HTTP_OK) {
                SharedPreferencesParkUtil.getInstance(context).putString(curLang, resp.cdnLmt);
                HashMap<String, String> langConfigSvr = mRepo.parserLangFileConfig(resp.responseBody);
                mapPutAll(langSvrConfig, langConfigSvr);
                mRepo.cacheConfigToDisk(context, curLang, resp.responseBody);
            } else {
                // Uses the last cached copy, or an empty map if none was ever saved.
                HashMap<String, String> langConfigSvr = mRepo.readConfigFromDisk(context, curLang);
                langSvrConfig = langConfigSvr;
            }
            // this language's texts take the place of the former language's, unless another switch came since
            synchronized (ParkSvrI18nMananger.this) {
                if (curLang.equals(ParkSvrI18nMananger.this.curLang)) {
                    curLangDefaultConfig = langDefaultConfig;
                    curLangSvrConfig = langSvrConfig;
                }
            }
        }
    }

    public enum AppMode {
        DEBUG,
        RELEASE
    }
}
