/*
 * IntentService that builds the ad list on its worker thread for each start request. It reads the
 * four media IDs from the extras, looks up the advertising ID, and fetches the adcrops and Smart C
 * lists on two threads that it joins. It merges both lists by ad ID, then asks Elvetec for a
 * Modifier that orders, drops and rewrites the merged ads. It posts the result on the bus for
 * ElvetecAdSdk. The fetch threads and the merge share the instance fields below.
 */
package io.elvetec.ads.xwiread_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.elvetec.ads.xwiread_sdk.api.Elvetec;
import io.elvetec.ads.xwiread_sdk.entity.Modifier;
import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;
import io.elvetec.ads.xwiread_sdk.media.Adcrops;
import io.elvetec.ads.xwiread_sdk.media.SmartC;
import io.elvetec.ads.xwiread_sdk.util.BusHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElvetecAdService extends IntentService {

    private static final String TAG = "ElvetecAdService";

    /**
     * These are overwritten on each run with a non-null intent. A null intent leaves the previous
     * run's values in place.
     */
    private String mElvetecMediaId = null;
    private String mAdcropsMediaId = null;
    private String mSmartCMediaId = null;
    private String mSmartCHashMediaId = null;

    /**
     * Not reset between runs, so a failed lookup keeps the previous run's value, or null on the
     * first run.
     */
    private String mAdvertisingId = null;
    /**
     * A new list is made on each run because the previous one was handed to ElvetecAdSdk, which
     * keeps and may clear that same object.
     */
    private List<ElvetecAd> mAdList = null;
    /**
     * Written by the fetch threads and read only after join. Both lists are set back to null after
     * merging, so a later run that skips a source does not merge stale ads.
     */
    private List<ElvetecAd> mAdcropsAdList = null;
    private List<ElvetecAd> mSmartCAdList = null;

    public ElvetecAdService() {
        super("ElvetecAdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mElvetecMediaId = intent.getStringExtra(ElvetecAdSdk.KEY_ELVETEC_MEDIA_ID);
            mSmartCMediaId = intent.getStringExtra(ElvetecAdSdk.KEY_SMART_C_MEDIA_ID);
            mSmartCHashMediaId = intent.getStringExtra(ElvetecAdSdk.KEY_SMART_C_HASH_MEDIA_ID);
            mAdcropsMediaId = intent.getStringExtra(ElvetecAdSdk.KEY_ADCROPS_MEDIA_ID);
        }
        mAdList = new CopyOnWriteArrayList<>();

        try {
            // This is a blocking call, allowed here because onHandleIntent runs on the service's
            // worker thread, not the main thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            mAdvertisingId = info.getId();
        } catch (GooglePlayServicesNotAvailableException ex) {
            Log.e(TAG, "GooglePlayServices not available.");
        } catch (GooglePlayServicesRepairableException |
                IOException ex) {
            // do nothing
        }

        // The adcrops fetch needs only its media ID. The Smart C fetch below needs both of its
        // IDs, or it is skipped.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdcropsMediaId != null) {
                        // get Adcrops Ad List
                        Adcrops adcrops = new Adcrops(mAdcropsMediaId, mAdvertisingId);
                        mAdcropsAdList = adcrops.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSmartCMediaId != null && mSmartCHashMediaId != null) {
                        // get SmartC Ad List
                        SmartC smartC = new SmartC(mSmartCMediaId, mSmartCHashMediaId);
                        mSmartCAdList = smartC.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        try {
            // adcrops, SmartCの処理を並行実行
            t1.start();
            t2.start();
            // Both joins must finish before the merge. If one is interrupted, merging proceeds
            // without waiting for the remaining threads.
            t1.join();
            t2.join();
        } catch (InterruptedException ex) {
            // do nothing
        }

        // Smart C ads are put second, so an ID found in both sources keeps the Smart C ad. HashMap
        // order is unspecified.
        Map<String, ElvetecAd> originalAdsMap = new HashMap<>();
        if (mAdcropsAdList != null) {
            for (ElvetecAd ad : mAdcropsAdList) {
                originalAdsMap.put(ad.getElvetecAdID(), ad);
            }
            mAdcropsAdList.clear();
            mAdcropsAdList = null;
        }
        if (mSmartCAdList != null) {
            for (ElvetecAd ad : mSmartCAdList) {
                originalAdsMap.put(ad.getElvetecAdID(), ad);
            }
            mSmartCAdList.clear();
            mSmartCAdList = null;
        }

        // Elvetec Modifier
        Modifier modifier = null;
        try {
            String versionName = "1.1.2";
            Log.d("Version", versionName);
            Elvetec elvetec = new Elvetec(mElvetecMediaId, versionName, mAdvertisingId);
            // Any exception leaves modifier null, which selects the branch that returns the merged
            // ads unchanged.
            modifier = elvetec.run();
        } catch (IOException ex) {
            // do nothing
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (modifier != null) {
            // 表示順序をここで決定し、Modifiedな広告を作成

            // listの順番を決定
            Map<String, ElvetecAd> orderedAdsMap = new LinkedHashMap<>();
            // LinkedHashMap keeps priority order and drops fetched ads that are not listed. For
            // example, priorities [B, A, X] over fetched {A, B, C} give B, A: C is dropped and X
            // is skipped.
            for (String key : modifier.data.priorities) {
                ElvetecAd ad = originalAdsMap.get(key);
                if (ad != null) {
                    orderedAdsMap.put(key, ad);
                }
            }
            // Ignorances may be null, but priorities and replaces are iterated without a null
            // check. An ignored ID is removed even when it is prioritized.
            if (modifier.data.ignorances != null) {
                for (String key : modifier.data.ignorances) {
                    if (orderedAdsMap.containsKey(key)) {
                        orderedAdsMap.remove(key);
                    }
                }
            }
            // 広告内容の置き換え
            for (Modifier.Replace replace : modifier.data.replaces) {
                // Only ads still in the ordered map are rewritten, so replaces that target ignored
                // or unlisted IDs have no effect.
                ElvetecAd ad = orderedAdsMap.get(replace.id);
                if (ad != null) {
                    String url = null;
                    String cushionPageUrl = null;
                    String impressionUrl = null;
                    String elvetecImpressionUrl = null;

                    try {
                        Class<?> adClass = ElvetecAd.class;
                        // impression URL
                        try {
                            // Each value is read through reflection and stays null if the read
                            // fails.
                            Method m = adClass.getDeclaredMethod("getImpressionUrl");
                            m.setAccessible(true);
                            impressionUrl = (String) m.invoke(ad);
                            m.setAccessible(false);
                        } catch (Exception ex) {
                            // do nothing
                        }
                        // Elvetec impression URL
                        try {
                            elvetecImpressionUrl = new Uri.Builder()
                                    .scheme("https")
                                    .authority("ads.sample-network.example")
                                    .path("v1/impression_count")
                                    .appendQueryParameter("ad_key", ad.getElvetecAdID())
                                    .appendQueryParameter("device_id", mAdvertisingId)
                                    .appendQueryParameter("media_id", mElvetecMediaId)
                                    .build().toString();
                        } catch (Exception ex) {
                            // do nothing
                        }
                        // URL
                        try {
                            Method m = adClass.getDeclaredMethod("getUrl");
                            m.setAccessible(true);
                            url = (String) m.invoke(ad);
                            m.setAccessible(false);
                        } catch (Exception ex) {
                            // do nothing
                        }

                        // クッションページのURLに、viewableトラッキングのためのパラメータを付ける
                        StringBuilder sb = new StringBuilder();
                        // Null values are appended as the text "null". encodedFragment stores the
                        // fragment unencoded, giving a URL like <cushion>?url=<encoded
                        // url>#ad_key=ID&device_id=AID&media_id=MID.
                        sb.append("ad_key").append("=").append(ad.getElvetecAdID()).append("&")
                                .append("device_id").append("=").append(mAdvertisingId).append("&")
                                .append("media_id").append("=").append(mElvetecMediaId);
                        String fragment = sb.toString();
                        // Any exception here leaves cushionPageUrl null in the rebuilt ad.
                        cushionPageUrl = Uri.parse(replace.cushionPageUrl)
                                .buildUpon()
                                .appendQueryParameter("url", url)
                                .encodedFragment(fragment)
                                .build()
                                .toString();
                    } catch (Exception ex) {
                        // do nothing
                    }

                    // Keeps the source ad's ID, image and media type, and takes the title and both
                    // descriptions from the replace entry.
                    ElvetecAd newAd = new ElvetecAd(
                            ad.getElvetecAdID(),
                            ad.getImageUrl(),
                            replace.title,
                            replace.description,
                            replace.fullDescription,
                            ad.getMediaType(),
                            url,
                            cushionPageUrl,
                            impressionUrl,
                            elvetecImpressionUrl
                    );
                    // Re-putting an existing key in a LinkedHashMap keeps its position, so the
                    // rewritten ad stays in priority order.
                    orderedAdsMap.put(replace.id, newAd);
                }
            }
            // The ads are added in priority order. The result is then posted on the bus as the
            // completion event.
            mAdList.addAll(orderedAdsMap.values());

            originalAdsMap.clear();
            orderedAdsMap.clear();

        } else {
            // Modifierがnullの時は、Webディレクションのない、原本バージョンの広告を返す
            mAdList.addAll(originalAdsMap.values());

            // Only the map is cleared; the ads themselves now live in mAdList.
            originalAdsMap.clear();
        }

        // 処理終了の通知をイベントバスに送る
        BusHolder.get().post(new ElvetecAdServiceCompleteEvent(mAdList));
    }

    /**
     * Only delegates to IntentService, which stops the service itself once every queued intent has
     * been handled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
