/*
 * Connects the host's lifecycle callbacks to the AnalytiAll analytics library. onCreate reads an
 * inner id from the build configuration, initialises the library with it and installs a listener.
 * It then forwards interstitial and rewarded video show events from the wrapper's event stream as
 * AnalytiAll events tagged with the sending SDK. onStart and onStop pass activity start and stop
 * to the library, so onCreate must succeed first. The inner id is static and shared by every
 * instance.
 */
package com.ad.analytiall_adapter;

import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.analytiall.analytics.AnalytiAll;
import com.analytiall.analytics.EventListener;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.Logger;
import com.ssd.utils.Strings;

import java.util.Collections;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * AnalytiAll wrapper.
 */
public class AnalytiallAdapter extends Wrapper {
    public static final String TAG = "SSDLOG-AnalytiAll-Adapter";
    /**
     * Static, so it keeps the value from an earlier successful onCreate; until then it stays
     * empty, which makes onCreate throw.
     */
    private static String innerId = "";
    /**
     * Holds both video subscriptions so that onCreate can clear them before adding new ones.
     */
    private final CompositeSubscription videoEvents = new CompositeSubscription();
    /**
     * Each callback only writes the CUSTOM_EVENT constant to the debug log, whatever event name or
     * map it receives.
     */
    public EventListener eventListener = new EventListener() {
        @Override
        public void onLogEvent(String name) {
            Logger.d(TAG, CUSTOM_EVENT);
            name += ".";
        }

        @Override
        public void onLogEvent(String name, Map<String, String> map) {
            Logger.d(TAG, CUSTOM_EVENT);
            name += ".";
        }

        @Override
        public void logTimedEvent(String name) {
            Logger.d(TAG, CUSTOM_EVENT);
            name += ".";
        }

        @Override
        public void logTimedEvent(String name, Map<String, String> map) {
            Logger.d(TAG, CUSTOM_EVENT);
            name += ".";
        }

        @Override
        public void onEndTimedEvent(String name) {
            Logger.d(TAG, CUSTOM_EVENT);
            name += ".";
        }
    };

    /**
     * Public name constants; within this class only CUSTOM_EVENT is read.
     */
    public static final String FIELD_INNER_ID = "inner_id";
    public static final String BUTTON_CLICK_EVENT_NAME = "button_click";
    public static final String CUSTOM_EVENT = "custom";
    public static final String GAME_OVER_EVENT_NAME = "game_over";
    public static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    public static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    public static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    public static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";
    public static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    public static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";
    public static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";
    public static final String LEVEL_WIN_EVENT_NAME = "level_win";
    public static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    public static final String APP_START_EVENT_NAME = "app_start";
    public static final String LEVEL_START_EVENT_NAME = "level_start";
    public static final String START_SCENE_EVENT_NAME = "scene_start";
    public static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    public static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A parser failure is only logged; innerId then keeps its previous value, and the check
        // below decides whether setup goes on.
        try {
            BuildsParser parser = BuildsParser.getInstance(activity);
            innerId = parser.getInnerId();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        // Throws rather than initialising the library with no id, so the listener and the video
        // subscriptions are not set up either.
        if (Strings.isStringEmptyOrNull(innerId)) {
            RuntimeException e = new RuntimeException("Invalid innerId");
            Logger.e(TAG, e);
            throw e;
        }

        AnalytiAll.init(activity, innerId);
        AnalytiAll.Event.setEventListener(eventListener);

        // Video events processing. A later onCreate replaces the subscriptions of the earlier one.
        videoEvents.clear();
        // Each interstitial show becomes a video_show event with one sdk parameter holding the
        // sender name; sender X logs video_show with {sdk=X}.
        videoEvents.add(subscribeToVideoEvents("interstitial_shown")
                .subscribe(sdkName -> AnalytiAll.Event.logEvent(
                        "video_show",
                        Collections.singletonMap("sdk", sdkName)),
                        e -> Logger.e(TAG, e)));

        videoEvents.add(subscribeToVideoEvents("rewarded_shown")
                .subscribe(sdkName -> AnalytiAll.Event.logEvent(
                        "rewarded_video_show",
                        Collections.singletonMap("sdk", sdkName)),
                        e -> Logger.e(TAG, e)));
    }

    /**
     * Reduces wrapper events of the given type to their sender name. Events with no sender key, or
     * a null or empty sender, are dropped. A sender that is not a String makes cast emit an error,
     * which the subscribers log and which ends that stream.
     */
    private Observable<String> subscribeToVideoEvents(String eventType) {
        return Rx.subscribe(events, eventType)
                .filter(event -> event.containsKey("sender"))
                .map(event -> event.get("sender"))
                .filter(sender -> sender != null)
                .cast(String.class)
                .filter(sdkName -> !Strings.isStringEmptyOrNull(sdkName));
    }

    /**
     * Relies on onCreate having initialised the library.
     */
    @Override
    public void onStart() {
        AnalytiAll.onActivityStart(activity);
    }

    @Override
    public void onStop() {
        AnalytiAll.onActivityStop(activity);
    }
}
