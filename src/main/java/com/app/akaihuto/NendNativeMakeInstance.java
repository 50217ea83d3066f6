/*
 * Caches one NendAdNativeClient in static fields, tied to the last Activity that asked for it. The
 * same Activity gets the cached client back, even if it passes a different spotId or apiKey. A
 * different Activity gets a new client.
 */
package com.app.akaihuto;

import android.app.Activity;

import net.nend.android.NendAdNativeClient;

/**
 * NendNativeのインスタンスを生成するクラス
 */
public class NendNativeMakeInstance
{
    // NendAdNativeClient
    private static NendAdNativeClient nendClient = null;

    // コンテキストAcitivity
    private static Activity contextActivity = null;

    // シングルトン且つActivityごとにインスタンスを生成している
    public static NendAdNativeClient nendNativeShareInstance(Activity activity, int spotId, String apiKey)
    {
        // Activities are compared by reference.
        if(contextActivity == null || contextActivity != activity)
        {
            contextActivity = activity;

            if(nendClient != null)
            {
                // Clearing the client makes the next block build a fresh one for the new activity.
                nendClient = null;
            }
        }

        if(nendClient == null)
        {
            nendClient = new NendAdNativeClient(activity, spotId, apiKey);
        }
        return nendClient;
    }
}
