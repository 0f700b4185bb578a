/*
 * Stand-in for Helpshift's API provider (its Support.getInstance()), which this build does not
 * carry: HelpShiftCore.init takes it, as Helpshift's Core.init does.
 */
package com.galnotra.sdk;

public class AppContextProvider {
    private static final AppContextProvider INSTANCE = new AppContextProvider();

    public static AppContextProvider getInstance() {
        return INSTANCE;
    }
}
