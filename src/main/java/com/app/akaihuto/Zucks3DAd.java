/*
 * Caches one AdlibManager in static fields, tied to the Activity it was made for. zucks3DInit
 * returns the cached instance for the same Activity object; for a different one it builds a new
 * manager from the API key resource, calls onCreate and sets test mode from a boolean resource.
 */
package com.app.akaihuto;

import android.app.Activity;

import com.mocoplex.adlib.AdlibManager;

public class Zucks3DAd {
    
    private static AdlibManager zucksInstance = null;
    private static Activity contextActivity = null;
    private static Activity adlibActivity = null;

    Zucks3DAd(){}

    // Activityが変わったときはAdlibManagerを作り直して返す
    public static AdlibManager zucks3DInit(Activity mainAppcontext){
        // Compared by reference, so only the same Activity instance reuses the cache.
        if((null == contextActivity) || (contextActivity != mainAppcontext)){
            contextActivity = mainAppcontext;
            zucksInstance = null;
        }

        if(null == zucksInstance){
            zucksInstance = new AdlibManager(contextActivity.getResources().getString(R.string.adlibApiKey));
            zucksInstance.onCreate(contextActivity);
            zucksInstance.setAdlibTestMode(contextActivity.getResources().getBoolean(R.bool.zucks3DTest));
        }
        
        return zucksInstance;
    }
    
}
