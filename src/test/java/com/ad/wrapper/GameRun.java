/*
 * Each test calls start or startReady first. Every event after subscription is recorded in
 * published, and the helpers read from there. idle drives the Robolectric main looper, so
 * main-thread work posted by the library runs while a test waits.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the library as a game's Activity does and records what is published on the bus. The ad
 * manager's state is static, so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    protected Activity activity;
    protected AdInstance ads;
    /**
     * Copy-on-write, because bus events can arrive from other threads while a test iterates the
     * list.
     */
    protected final List<Map<String, Object>> published = new CopyOnWriteArrayList<>();

    protected void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdInstance.getInstance(activity);
        ads.onCreate(null);
        // Subscribing needs the bus, which onCreate creates, so activity_on_create is never
        // recorded.
        ads.events.subscribe(published::add);
        ads.onStart();
    }

    /** Starts and waits until the ad network's loads make an interstitial ready. */
    protected void startReady() {
        start();
        assertTrue(idle(2, () -> values("interstitial_ready", "value").contains(true)));
    }

    protected void publish(String name, Object... keyValues) {
        // The sender is always "game".
        Rx.publish(ads.events, name, "game", keyValues);
    }

    /**
     * Caches the named cross-promo creatives, lets the ad network's ads go elsewhere and asks for
     * an interstitial once the promo poll has found one, as the game does.
     */
    protected void requestPromo(String... cached) throws IOException {
        // Set before start, so the game's flag is in place when the library starts.
        AdInstance.isCrossPromoVideoNeeded = true;
        start();
        File folder = new File(activity.getCacheDir(), "cross_promo");
        folder.mkdirs();
        for (String name : cached) {
            // Empty files are enough, since only existence is checked.
            new FileOutputStream(new File(folder, name)).close();
        }
        // Waits for two interstitial_loaded events, one for each type.
        assertTrue(idle(2, () -> values("interstitial_loaded", "type").size() == 2));
        // Marks both loaded interstitials as shown, so they are no longer available and the promo
        // path is taken.
        publish("interstitial_shown", "type", "video");
        publish("interstitial_shown", "type", "static");
        assertTrue(idle(3, () -> logged("Rx", "AdManager: promo loaded")));
        publish("show_interstitial");
        assertTrue(idle(2, () -> !values("promo_shown", "type").isEmpty()));
    }

    /** The values under key of each published event with that name, in order. */
    protected List<Object> values(String name, String key) {
        return published.stream().filter(e -> name.equals(e.get("event")))
                .map(e -> e.get(key)).collect(Collectors.toList());
    }

    protected static boolean logged(String tag, String text) {
        // Matches by substring, so "event" matches any message that contains it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Runs the main looper until the condition holds or the seconds have passed. */
    protected static boolean idle(double seconds, BooleanSupplier until) {
        // 1.5 seconds becomes 1,500,000,000 ns.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // A do-while, so even zero seconds idles and checks the condition once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                // A 20 ms pause lets other threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.nanoTime() < end);
        return false;
    }
}
