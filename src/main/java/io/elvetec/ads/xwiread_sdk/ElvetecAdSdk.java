/*
 * Singleton entry point that reads up to four media IDs from the app's manifest meta-data and
 * starts ElvetecAdService with them as intent extras. When the service finishes, it posts a
 * completion event on the shared bus, and receiveValue stores that event's list in the ads field.
 * getAdList polls that field from a background thread and hands the result to a listener through
 * mHandler. initialize must run before any other call, because the context and IDs it sets are
 * read by every later step. The helpers open an ad's plain URL or its cushion page and queue
 * impression tasks on TaskQueue, once per ad ID.
 */
package io.elvetec.ads.xwiread_sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;

import io.elvetec.ads.xwiread_sdk.api.Elvetec;
import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;
import io.elvetec.ads.xwiread_sdk.media.Adcrops;
import io.elvetec.ads.xwiread_sdk.util.BusHolder;
import io.elvetec.ads.xwiread_sdk.util.TaskQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElvetecAdSdk {

    private static final String TAG = "ElvetecAdSdk";

    /**
     * Both values are in milliseconds, so getAdList checks 20000 / 100 = 200 times, roughly 20
     * seconds in all, before giving up.
     */
    private static final int AD_SERVICE_TIMEOUT = 20000;
    private static final int AD_SERVICE_CHECK_INTERVAL = 100;

    /**
     * Each key is used twice: as a meta-data name in the manifest, and as the intent extra name
     * that ElvetecAdService reads back.
     */
    public static final String KEY_ELVETEC_MEDIA_ID = "io.elvetec.media_id";
    public static final String KEY_SMART_C_MEDIA_ID = "io.elvetec.smart_c.media_id";
    public static final String KEY_SMART_C_HASH_MEDIA_ID = "io.elvetec.smart_c.hash_media_id";
    public static final String KEY_ADCROPS_MEDIA_ID = "io.elvetec.adcrops.media_id";

    /**
     * The nested holder class is loaded on the first getInstance call, so the single instance and
     * its Handler are created then, on that calling thread.
     */
    private static class Holder {
        private static final ElvetecAdSdk INSTANCE = new ElvetecAdSdk();
    }

    private Context mContext = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance, and
     * listener callbacks from getAdList run there.
     */
    private final Handler mHandler = new Handler();

    private String mMediaId = null;
    private String mAdcropsMediaId = null;
    private String mSmartCMediaId = null;
    private String mSmartCHashMediaId = null;

    /**
     * Null means no result yet; getAdList keeps polling until this becomes non-null. It holds the
     * very list object the service posted, not a copy.
     */
    private List<ElvetecAd> ads = null;
    /**
     * Grows for the life of the process and is not cleared by refresh, so each ad ID gets at most
     * one impression attempt per process.
     */
    private List<String> mSentElvetecAdIdList = new ArrayList<>();

    private ElvetecAdSdk() {
    }

    public static ElvetecAdSdk getInstance() {
        return Holder.INSTANCE;
    }

    public void initialize(Context context) {
        mContext = context;
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A manifest without any meta-data gives null; the IDs are then missing and only logged.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // getString returns null for a non-String value, so a numeric Elvetec ID in the manifest
        // ends up null here.
        mMediaId = info.metaData.getString(KEY_ELVETEC_MEDIA_ID);
        // The Smart C, Smart C hash and adcrops IDs accept either a String or an Integer value.
        // For example, an Integer 123 becomes "123", and any other type leaves the field null.
        Object oSmartCMediaId = info.metaData.get(KEY_SMART_C_MEDIA_ID);
        if (oSmartCMediaId instanceof String) {
            mSmartCMediaId = (String) oSmartCMediaId;
        } else if (oSmartCMediaId instanceof  Integer) {
            mSmartCMediaId = oSmartCMediaId.toString();
        } else {
            mSmartCMediaId = null;
        }
        Object oSmartCHashMediaId = info.metaData.get(KEY_SMART_C_HASH_MEDIA_ID);
        if (oSmartCHashMediaId instanceof String) {
            mSmartCHashMediaId = (String) oSmartCHashMediaId;
        } else if (oSmartCHashMediaId instanceof  Integer) {
            mSmartCHashMediaId = oSmartCHashMediaId.toString();
        } else {
            mSmartCHashMediaId = null;
        }
        Object oAdcropsMediaId = info.metaData.get(KEY_ADCROPS_MEDIA_ID);
        if (oAdcropsMediaId instanceof String) {
            mAdcropsMediaId = (String) oAdcropsMediaId;
        } else if (oAdcropsMediaId instanceof  Integer) {
            mAdcropsMediaId = oAdcropsMediaId.toString();
        } else {
            mAdcropsMediaId = null;
        }
        if (mMediaId == null) {
            Log.e(TAG, "No Elvetec media ID");
        }
        // This message is logged only when neither ad source is configured, so the service would
        // have no source ads to merge.
        if (mSmartCMediaId == null && mAdcropsMediaId == null) {
            Log.e(TAG, "No media ID");
        }

        // Registration comes before the service start so that the completion event it posts has a
        // subscriber to reach.
        BusHolder.get().register(this);

        startElvetecAdService();
    }

    /**
     * Null IDs are still put as extras. The service reads them back as null and skips the matching
     * ad source.
     */
    private void startElvetecAdService() {
        Intent intent = new Intent(mContext.getApplicationContext(), ElvetecAdService.class);
        intent.putExtra(KEY_ELVETEC_MEDIA_ID, mMediaId);
        intent.putExtra(KEY_SMART_C_MEDIA_ID, mSmartCMediaId);
        intent.putExtra(KEY_SMART_C_HASH_MEDIA_ID, mSmartCHashMediaId);
        intent.putExtra(KEY_ADCROPS_MEDIA_ID, mAdcropsMediaId);
        mContext.startService(intent);
    }

    /**
     * Setting ads to null makes the next getAdList wait for the new run. The clear() empties the
     * same list object that an earlier listener received.
     */
    public void refresh() {
        if (this.ads != null) {
            this.ads.clear();
            this.ads = null;
        }
        startElvetecAdService();
    }

    /**
     * Called by the bus when ElvetecAdService finishes; it replaces any earlier result with the
     * posted list object.
     */
    @Subscribe
    public void receiveValue(ElvetecAdServiceCompleteEvent event) {
        this.ads = event.getAds();
    }

    public void getAdList(final OnGetAdListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives mid-sleep is seen at the next check, up to 100 ms later.
                // An interrupted sleep is swallowed and the loop simply continues.
                for (int i = 0; i < (AD_SERVICE_TIMEOUT / AD_SERVICE_CHECK_INTERVAL); i++) {
                    if (ads != null) {
                        break;
                    }
                    try {
                        Thread.sleep(AD_SERVICE_CHECK_INTERVAL);
                    } catch (InterruptedException ex) {
                        // do nothing
                    }
                }
                // Posts whatever ads holds at this point, which is null if the 200 checks ran out
                // first.
                mHandler.post(new SendToListener(listener, ads));
            }
        });
        t.start();
    }

    /**
     * Throws for ads that have a cushion page, so callers should check canOpenInWebViewWithAd
     * first and use getWebViewWithAd or showDialog for those ads.
     */
    public void openUrl(Context context, ElvetecAd ad) {
        if (canOpenInWebViewWithAd(ad)) {
            throw new RuntimeException("Cannot open default URL when it has cushion page URL.");
        }
        String url = adGetUrl(ad);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Calls the non-public hasCushionPageUrl method on ElvetecAd through reflection. Any failure,
     * such as a missing method or a null ad, yields false.
     */
    public boolean canOpenInWebViewWithAd(ElvetecAd ad) {
        boolean hasCushionPageUrl = false;
        try {
            Class<?> adClass = ElvetecAd.class;
            Method m = adClass.getDeclaredMethod("hasCushionPageUrl");
            m.setAccessible(true);
            hasCushionPageUrl = (Boolean) m.invoke(ad);
            m.setAccessible(false);
        } catch (Exception ex) {
        }

        return hasCushionPageUrl;
    }

    /**
     * Loads the ad's cushion page URL, read through reflection, into a new XWAWebView.
     */
    public XWAWebView getWebViewWithAd(Context context, ElvetecAd ad) {
        String url = adGetCushionPageUrl(ad);
        XWAWebView webView = new XWAWebView(context);
        webView.loadUrl(url);
        return webView;
    }

    public void showDialog(Context context, ElvetecAd ad) {
        XWAWebView webView = getWebViewWithAd(context, ad);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // This request precedes setContentView, since Android accepts window feature requests only
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setCancelable(true);
        // The full-screen size is applied after show(), so the attributes copied here take effect
        // on the window once it is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    public void sendImpression(ElvetecAd ad) {
        if (ad != null) {
            try {
                String elvetecAdID = ad.getElvetecAdID();
                // The ID is recorded before its prefix is checked. An ID with no leading digits,
                // or with an unknown prefix, is therefore never retried.
                if (!mSentElvetecAdIdList.contains(elvetecAdID)) {
                    mSentElvetecAdIdList.add(elvetecAdID);
                } else {
                    return;
                }

                // the leading digits of the ad ID identify the ad company
                Pattern pattern = Pattern.compile("^[0-9]+");
                // Example: "1abc" gives prefix 1, which queues an adcrops task if an adcrops ID is
                // set and then the Elvetec task. "2abc" queues only the Elvetec task. "7abc"
                // returns with nothing queued.
                Matcher matcher = pattern.matcher(elvetecAdID);
                if (matcher.find()) {
                    String match = matcher.group();
                    // A digit run too long for an int throws NumberFormatException, which the
                    // outer catch swallows, so nothing is queued.
                    int adCompanyId = Integer.parseInt(match);
                    switch (adCompanyId) {
                        case 1:
                            if (mAdcropsMediaId != null) {
                                // adcrops
                                ImpressionTask task = new ImpressionTask(ad);
                                TaskQueue.getInstance().addTask(task);
                            }
                            break;
                        case 2:
                            // do nothing
                            break;
                        default:
                            return;
                    }
                    // Elvetec
                    ElvetecImpressionTask task = new ElvetecImpressionTask(ad);
                    TaskQueue.getInstance().addTask(task);
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Runs on TaskQueue and reads mMediaId only when run, not when the task is created.
     */
    private class ElvetecImpressionTask implements Runnable {

        private ElvetecAd mAd = null;

        public ElvetecImpressionTask(ElvetecAd ad) {
            mAd = ad;
        }

        @Override
        public void run() {
            Elvetec elvetec = new Elvetec(mMediaId, null, null);
            elvetec.sendImpression(mAd);
        }
    }

    /**
     * Reads mAdcropsMediaId when run, like the Elvetec task.
     */
    private class ImpressionTask implements Runnable {

        private ElvetecAd mAd = null;

        public ImpressionTask(ElvetecAd ad) {
            mAd = ad;
        }

        @Override
        public void run() {
            Adcrops adcrops = new Adcrops(mAdcropsMediaId, null);
            adcrops.sendImpression(mAd);
        }
    }

    /**
     * Any exception thrown by the listener is swallowed, so it does not escape the handler.
     */
    private class SendToListener implements Runnable {
        private OnGetAdListener mListener = null;
        private List<ElvetecAd> mAds = null;

        public SendToListener(OnGetAdListener listener, List<ElvetecAd> ads) {
            mListener = listener;
            mAds = ads;
        }

        @Override
        public void run() {
            try {
                mListener.onGetAd(mAds);
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Reads the non-public getUrl method through reflection. Any failure returns null, and openUrl
     * then passes that null to Uri.parse.
     */
    private String adGetUrl(ElvetecAd ad) {
        String url = null;

        try {
            Class<?> adClass = ElvetecAd.class;
            Method m = adClass.getDeclaredMethod("getUrl");
            m.setAccessible(true);
            url = (String) m.invoke(ad);
            m.setAccessible(false);
        } catch (Exception ex) {
        }

        return url;
    }

    /**
     * Same reflection pattern as adGetUrl, but for getCushionPageUrl.
     */
    private String adGetCushionPageUrl(ElvetecAd ad) {
        String url = null;

        try {
            Class<?> adClass = ElvetecAd.class;
            Method m = adClass.getDeclaredMethod("getCushionPageUrl");
            m.setAccessible(true);
            url = (String) m.invoke(ad);
            m.setAccessible(false);
        } catch (Exception ex) {
        }

        return url;
    }

}
