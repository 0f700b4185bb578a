/*
 * Holds the log result codes and a backup server address kept in static fields, which
 * setBackupServer changes at run time for every caller.
 */
package com.galnotra.sdk.common;

import com.galnotra.sdk.common.util.HttpUtil;

import java.util.Map;

public final class Constant {

    public static final class LogConstants {
        public static final int ERR_SUCCESS = 0;
        public static final int ERR_UNKNOWN = -1;

        /**
         * The host starts empty and the port starts at 80 until setBackupServer is called.
         */
        private static String sBackupHost = "";
        private static int sBackupPort = 80;

        /**
         * Passes the params straight to HttpUtil.buildRequestParams.
         */
        public static String buildRequestParams(Map<String, String> params) {
            return HttpUtil.buildRequestParams(params);
        }

        public static String getBackupHost() {
            return sBackupHost;
        }

        public static int getBackupPort() {
            return sBackupPort;
        }

        /**
         * Sets the host and the port together, so neither keeps a value from an earlier server.
         */
        public static void setBackupServer(String host, int port) {
            sBackupHost = host;
            sBackupPort = port;
        }
    }
}
