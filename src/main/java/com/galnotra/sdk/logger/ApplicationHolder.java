/*
 * Lazily created singleton for the whole process, which is a Holder of the Application object.
 */
package com.galnotra.sdk.logger;

import android.app.Application;

public class ApplicationHolder extends Holder<Application>{
    private static volatile ApplicationHolder sInstance = null;

    private ApplicationHolder(){}

    public static ApplicationHolder getInstance(){
        if(sInstance == null) {
            synchronized (ApplicationHolder.class) {
                // A second null check under the class lock stops two racing threads from each
                // creating an instance.
                if(sInstance == null) {
                    sInstance = new ApplicationHolder();
                }
            }
        }
        return sInstance;
    }
}
