/*
 * Stand-in for an ad network: no ads are fetched or drawn. It reports a video and a static
 * interstitial as loaded, and on show_ad of a loaded type reports it shown and closed, then
 * loads that type again.
 */
package com.ad.stub;

import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.Logger;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class StubAds extends Wrapper {
    private static final String TAG = "StubAds";

    private final Set<Object> loaded = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Rx.subscribe(events, "show_ad")
                .map(e -> e.get("type"))
                .filter(loaded::remove)
                .subscribe(this::show);
        load("video");
        load("static");
    }

    // Loads finish later on the main thread, as a network's do.
    private void load(Object type) {
        Observable.just(type).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            loaded.add(t);
            Rx.publish(events, "interstitial_loaded", TAG, "type", t);
        });
    }

    private void show(Object type) {
        Logger.i(TAG, "showing " + type + " ad");
        Rx.publish(events, "interstitial_shown", TAG, "type", type);
        Logger.i(TAG, "closed " + type + " ad");
        Rx.publish(events, "interstitial_closed", TAG, "type", type);
        load(type);
    }
}
