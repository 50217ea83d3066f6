// Stand-in for the CAReward SDK's controller: the launch notice is logged with the settings the
// app put in the static fields, instead of being sent.
package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CARController {

    public static String appkey;
    public static String cid;
    public static String pid;
    public static String cpi;
    public static boolean mcwait;
    public static int nor;

    public static void notifyAppLaunch(Context context, Intent intent) {
        Log.i("CARController", "app launch: appkey=" + appkey + " cid=" + cid + " pid=" + pid
                + " cpi=" + cpi + " mcwait=" + mcwait + " nor=" + nor);
    }
}
