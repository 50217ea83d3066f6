package io.elvetec.ads.xwiread_sdk.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the SDK. ElvetecAdService posts from its worker thread, so the bus accepts
 * any thread; subscribers run on the posting thread.
 */
public class BusHolder {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusHolder() {
    }

    public static Bus get() {
        return BUS;
    }
}
