/*
 * Runs the game's analytics calls and checks the exact names and arguments that reach Flurry's
 * static logEvent and endTimedEvent. A fresh game is started before each test. The static mock is
 * opened afterwards, so startup's own calls are not counted, and it is closed after each test.
 */
package com.ad.flurry;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;

import com.ad.wrapper.GameRun;
import com.flurry.android.FlurryAgent;
import com.ssd.analytics.EventGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;

public class FlurryEventsTest extends GameRun {
    private MockedStatic<FlurryAgent> flurry;

    @Before
    public void startGame() {
        start();
        // CALLS_REAL_METHODS lets real Flurry code run while calls are recorded.
        flurry = mockStatic(FlurryAgent.class, CALLS_REAL_METHODS);
    }

    @After
    public void closeMock() {
        // Without close, the static mock would stay registered on this thread.
        flurry.close();
    }

    @Test
    public void namedGameEventsReachFlurryOnceUnderDottedNames() {
        EventGenerator.generateButtonClickEvent("play");
        EventGenerator.generateStartSceneEvent(3, "Menu");
        EventGenerator.generateStartLevelEvent("easy", "1");
        EventGenerator.generateWinLevelEvent("easy", "1");
        EventGenerator.generateLevelLoseEvent("hard", "2");
        EventGenerator.generateInAppShopButtonClickEvent();
        EventGenerator.generateInAppItemButtonClickEvent("gems", "10");
        EventGenerator.generateInAppPurchaseCompletedEvent("pack");
        EventGenerator.generateInAppPurchaseFailedEvent("pack");
        EventGenerator.generateInAppPurchaseCanceledEvent("pack");
        EventGenerator.generateInAppPurchaseRefundedEvent("pack");
        EventGenerator.generateInAppPurchaseRestoredEvent(true);
        EventGenerator.generateLootAppendEvent("coins", 5);
        EventGenerator.generateLootConsumeEvent("coins", "sword", 50);
        EventGenerator.generateGameOverEvent("time");
        EventGenerator.generateDeviceInfoEvent("phone");
        EventGenerator.generateGeoInfoEvent("here");
        EventGenerator.generateAppInfoEvent("1.0");
        EventGenerator.generateAppStartEvent("cold");
        EventGenerator.generateAppInstallEvent();

        // The name is the event type, then its arguments joined by dots. "scene_start.Menu.3" puts
        // the name before the id. "loot_consume.coins.50.sword" puts the count before the purchase
        // name. The five info, start and install calls above have no entry, because they produce
        // no logEvent.
        String[] names = {"button_click.play", "scene_start.Menu.3", "level_start.easy.1",
                "level_win.easy.1", "level_lose.hard.2", "inapp_shop_button_click",
                "inapp_item_button_click.gems.10", "inapp_purchase_completed.pack",
                "inapp_purchase_failed.pack", "inapp_purchase_cancelled.pack",
                "inapp_purchase_refunded.pack", "inapp_purchase_restored.true",
                "loot_append.coins.5", "loot_consume.coins.50.sword", "game_over.time"};
        for (String name : names) {
            flurry.verify(() -> FlurryAgent.logEvent(name));
        }
        // 20 calls are made but only 15 logEvent calls are allowed, proving the other five log
        // nothing.
        flurry.verify(() -> FlurryAgent.logEvent(anyString()), times(names.length));
    }

    @Test
    public void genericAndTimedEventsGetATrailingDot() {
        Map<String, String> params = Collections.singletonMap("k", "v");
        EventGenerator.generateLogEvent("tap");
        EventGenerator.generateLogEvent("tap", params);
        EventGenerator.generateLogTimedEvent("boss");
        EventGenerator.generateLogTimedEvent("boss", params);
        EventGenerator.generateEndTimedEvent("boss");

        flurry.verify(() -> FlurryAgent.logEvent("tap."));
        flurry.verify(() -> FlurryAgent.logEvent("tap.", params));
        flurry.verify(() -> FlurryAgent.logEvent("boss.", true));
        flurry.verify(() -> FlurryAgent.logEvent("boss.", params, true));
        flurry.verify(() -> FlurryAgent.endTimedEvent("boss."));
    }

    @Test
    public void customEventsTakeTheirNameAndParamsFromJsonOrAMap() {
        Map<String, String> tier = Collections.singletonMap("tier", "2");
        // custom_event_name is removed from the parameters and becomes the dotted name, so
        // {"custom_event_name":"bonus","tier":"2"} logs "bonus." with {tier=2}.
        EventGenerator.generateCustomEvent("{\"custom_event_name\":\"bonus\",\"tier\":\"2\"}");
        flurry.verify(() -> FlurryAgent.logEvent("bonus.", tier));

        EventGenerator.generateCustomEvent("{\"tier\":\"2\"}");
        // Without custom_event_name, the event is named "custom" with no dot.
        flurry.verify(() -> FlurryAgent.logEvent("custom", tier));

        EventGenerator.generateCustomEvent("{\"custom_event_name\":\"solo\"}");
        flurry.verify(() -> FlurryAgent.logEvent("solo.", new HashMap<String, String>()));

        // Unparseable text still logs "custom", with empty parameters.
        EventGenerator.generateCustomEvent("not json");
        flurry.verify(() -> FlurryAgent.logEvent("custom", new HashMap<String, String>()));

        // The Map form always uses "custom.", with the dot, and passes the map as given.
        EventGenerator.generateCustomEvent(tier);
        flurry.verify(() -> FlurryAgent.logEvent("custom.", tier));
    }
}
