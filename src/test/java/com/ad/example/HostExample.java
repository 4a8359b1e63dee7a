/*
 * Plays one round as a game would, and prints the log and every bus event to standard output. It
 * is a demonstration with no assertions.
 */
package com.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.ad.wrapper.AdInstance;
import com.ad.wrapper.Rx;
import com.ssd.analytics.EventGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, as its Activity does it, under Robolectric: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Passing this each time keeps getActivity on the current Activity. The first onCreate
            // builds the bus.
            AdInstance.getInstance(this).onCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            AdInstance.getInstance(this).onStart();
        }

        @Override
        protected void onStop() {
            // Forwarded before super.onStop, the reverse of the start order, so wrappers stop
            // while the Activity is still started.
            AdInstance.getInstance(this).onStop();
            super.onStop();
        }
    }

    @Test
    public void playOneRound() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        AdInstance ads = AdInstance.getInstance(game.get());
        // Subscribed after setup, so events published during onCreate are not printed.
        ads.events.subscribe(e -> System.out.println("bus: " + e));

        EventGenerator.generateButtonClickEvent("play");
        EventGenerator.generateStartLevelEvent("story", "1");
        EventGenerator.generateCustomEvent("{\"custom_event_name\":\"bonus\",\"tier\":\"2\"}");
        Rx.publish(ads.events, "show_interstitial", "game");
        // 25 rounds of idling the main looper, each followed by 100 ms of sleep, give about 2.5 s.
        // That lets delayed main-looper work and work on other threads run and print.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        game.pause().stop();
    }
}
