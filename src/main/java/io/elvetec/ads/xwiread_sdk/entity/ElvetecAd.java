package io.elvetec.ads.xwiread_sdk.entity;

/**
 * One ad of the list. The leading digits of the ID name the network it came from (1 adcrops,
 * 2 SmartC). The URL getters are private: ElvetecAdSdk and ElvetecAdService reach them by
 * reflection, so the app sees only the ID, image, title and media type.
 */
public class ElvetecAd {

    private final String mElvetecAdID;
    private final String mImageUrl;
    private final String mTitle;
    private final String mDescription;
    private final String mFullDescription;
    private final String mMediaType;
    private final String mUrl;
    private final String mCushionPageUrl;
    private final String mImpressionUrl;
    private final String mElvetecImpressionUrl;

    public ElvetecAd(String id, String imageUrl, String title, String description,
                     String fullDescription, String mediaType, String url, String cushionPageUrl,
                     String impressionUrl, String elvetecImpressionUrl) {
        mElvetecAdID = id;
        mImageUrl = imageUrl;
        mTitle = title;
        mDescription = description;
        mFullDescription = fullDescription;
        mMediaType = mediaType;
        mUrl = url;
        mCushionPageUrl = cushionPageUrl;
        mImpressionUrl = impressionUrl;
        mElvetecImpressionUrl = elvetecImpressionUrl;
    }

    public String getElvetecAdID() {
        return mElvetecAdID;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMediaType() {
        return mMediaType;
    }

    private boolean hasCushionPageUrl() {
        return mCushionPageUrl != null;
    }

    private String getUrl() {
        return mUrl;
    }

    private String getCushionPageUrl() {
        return mCushionPageUrl;
    }

    private String getImpressionUrl() {
        return mImpressionUrl;
    }
}
