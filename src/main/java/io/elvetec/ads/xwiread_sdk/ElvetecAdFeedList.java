/*
 * Data-binding observable type declared iterable, holding no state; its iterator method returns
 * null.
 */
package io.elvetec.ads.xwiread_sdk;

import android.databinding.BaseObservable;

import java.util.Iterator;

public class ElvetecAdFeedList extends BaseObservable implements Iterable {
    @Override
    public Iterator iterator() {
        return null;
    }
}
