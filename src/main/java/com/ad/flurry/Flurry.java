/*
 * Forwards the app's analytics callbacks and ad-impression events to the Flurry SDK. onCreate
 * starts the Flurry agent with the "FlurryID" entry of keysJson, turning SDK logging on for debug
 * builds. It then registers eventsListener with EventGenerator and subscribes to the shown-ad
 * streams. Most listener callbacks build a dot-separated event name from a fixed prefix and their
 * arguments and pass it to FlurryAgent.logEvent. The generic, timed and custom callbacks append a
 * trailing dot to the caller's name instead, and the info, app-start and install callbacks only
 * write to the local log.
 */
package com.ad.flurry;

import android.content.Context;
import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.flurry.android.FlurryAgent;
import com.ssd.analytics.EventGenerator;
import com.ssd.analytics.EventsListener;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class Flurry extends Wrapper {
    private static final String TAG = "SSDLOG-Flurry";

    public static final String FIELD_INNER_ID = "inner_id";

    public static final String APP_START_EVENT_NAME = "app_start";

    private static final String START_SCENE_EVENT_NAME = "scene_start";

    private static final String LEVEL_START_EVENT_NAME = "level_start";
    private static final String LEVEL_WIN_EVENT_NAME = "level_win";

    private static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";
    private static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";

    private static final String BUTTON_CLICK_EVENT_NAME = "button_click";

    private static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    private static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    private static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    private static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    private static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";

    private static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    private static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";

    private static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    private static final String GAME_OVER_EVENT_NAME = "game_over";

    private static final String CUSTOM_EVENT = "custom";

    /**
     * Holds the ad-stream subscription made in onCreate, so that a repeated onCreate can drop it
     * with clear before subscribing again.
     */
    private final CompositeSubscription adEvents = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
            String flurryId = keysJson.optString("FlurryID");
            Logger.i(TAG, "Init id: " + flurryId);

            // Flurry's own logging follows isDebugBuild, so it is on in debug builds and also
            // whenever the BuildConfig lookup fails.
            new FlurryAgent.Builder().withLogEnabled(isDebugBuild(activity)).build(activity, flurryId);

            // Registration is what lets the callbacks below reach Flurry; it is repeated on every
            // onCreate call.
            EventGenerator.addAnalyticsListener(eventsListener);

            // Ad impression events are renamed and given the same trailing dot as the generic
            // events. For example, "interstitial_shown" is sent as "video_show.". Stream errors
            // are only logged. A later onCreate replaces the subscription of the earlier one.
            adEvents.clear();
            adEvents.add(Observable.merge(
                    Rx.subscribe(events, "interstitial_shown").map(x -> "video_show"),
                    Rx.subscribe(events, "rewarded_shown").map(x -> "rewarded_video_show")
            ).map(name -> name + ".").subscribe(
                    eventName -> FlurryAgent.logEvent(eventName),
                    e -> Logger.e(TAG, e)
            ));
        }

    /**
     * Reads the static DEBUG flag of the app's generated BuildConfig class by reflection, finding
     * the class from the package name plus ".BuildConfig". Missing classes, missing fields and
     * access failures are printed rather than thrown.
     */
    private boolean isDebugBuild(Context context) {
        // Stays true if any of the three caught failures occurs, so a failed lookup is treated as
        // a debug build.
        boolean result = true;
        try {
            Class<?> buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");
            Field debugField = buildConfigClass.getField("DEBUG");
            // get(null) reads the field as static, and the Boolean result is unboxed into result.
            result = (Boolean) debugField.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Translates each EventGenerator callback into a Flurry event. Arguments are joined by string
     * concatenation as given, so a null argument appears as "null" inside the sent name.
     */
    private EventsListener eventsListener = new EventsListener() {

        // Device, geo and app info only go to the local log and are not sent to Flurry.
        public void onGenerateDeviceInfoEvent(String deviceInfo){
            Logger.d(TAG, "onGenerateDeviceInfoEvent | " + deviceInfo);
        }
        public void onGenerateGeoInfoEvent(String geoInfo){
            Logger.d(TAG, "onGenerateGeoInfoEvent | " + geoInfo);
        }
        public void onGenerateAppInfoEvent(String appInfo){
            Logger.d(TAG, "onGenerateAppInfoEvent | " + appInfo);
        }

        public void onGenerateButtonClickEvent(String buttonName){
            Logger.d(TAG, "onGenerateButtonClickEvent");
            Logger.d(TAG, BUTTON_CLICK_EVENT_NAME + " | " + buttonName);
            // Button "play" is sent as "button_click.play".
            String eventName = BUTTON_CLICK_EVENT_NAME + "." + buttonName;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateStartSceneEvent(int sceneId, String sceneName){
            Logger.d(TAG, "onGenerateStartSceneEvent");
            Logger.d(TAG, START_SCENE_EVENT_NAME + " | " + sceneId + " | " + sceneName);
            // The scene name comes before the id, so scene 3 named "menu" is sent as
            // "scene_start.menu.3".
            String eventName = START_SCENE_EVENT_NAME + "." + sceneName + "." + sceneId;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateStartLevelEvent(String levelType, String levelNumber){
            Logger.d(TAG, "onGenerateStartLevelEvent");
            // Unlike the win and lose callbacks, only the prefix is logged locally. The sent name
            // still carries both arguments, for example "level_start.story.5".
            Logger.d(TAG, LEVEL_START_EVENT_NAME);
            String eventName = LEVEL_START_EVENT_NAME + "." + levelType + "." + levelNumber;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateWinLevelEvent(String levelType, String levelNumber){
            Logger.d(TAG, "onGenerateWinLevelEvent");
            Logger.d(TAG, LEVEL_WIN_EVENT_NAME + " | " + levelType + " | " + levelNumber);
            String eventName = LEVEL_WIN_EVENT_NAME + "." + levelType + "." + levelNumber;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateInAppShopButtonClickEvent(){
            Logger.d(TAG, "onGenerateInAppShopButtonClickEvent");
            Logger.d(TAG, IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);
            // Sent as the bare prefix, with no dot and no arguments.
            FlurryAgent.logEvent(IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);
        }
        public void onGenerateInAppItemButtonClickEvent(String currency, String lootCount){
            Logger.d(TAG, "onGenerateInAppItemButtonClickEvent");
            Logger.d(TAG, IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + " | " + currency + " | " + lootCount);
            // Currency "gems" with count "100" is sent as "inapp_item_button_click.gems.100".
            String eventName = IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + "." + currency + "." + lootCount;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateInAppPurchaseCompletedEvent(String purchaseDetails){
            Logger.d(TAG, "onGenerateInAppPurchaseCompletedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_COMPLETED_EVENT_NAME + " | " + purchaseDetails);
            // The whole details string becomes part of the event name, so details "sku1" are sent
            // as "inapp_purchase_completed.sku1".
            String eventName = IN_APP_PURCHASE_COMPLETED_EVENT_NAME + "." + purchaseDetails;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateInAppPurchaseFailedEvent(String purchaseDetails){
            Logger.d(TAG, "onGenerateInAppPurchaseFailedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_FAILED_EVENT_NAME + " | " + purchaseDetails);
            String eventName = IN_APP_PURCHASE_FAILED_EVENT_NAME + "." + purchaseDetails;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateInAppPurchaseCanceledEvent(String purchaseDetails){
            Logger.d(TAG, "onGenerateInAppPurchaseCanceledEvent");
            Logger.d(TAG, IN_APP_PURCHASE_CANCELED_EVENT_NAME + " | " + purchaseDetails);
            String eventName = IN_APP_PURCHASE_CANCELED_EVENT_NAME + "." + purchaseDetails;
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateLootAppendEvent(String currencyType, int lootCount){
            Logger.d(TAG, "onGenerateLootAppendEvent");
            Logger.d(TAG, LOOT_APPEND_EVENT_NAME + " | " + currencyType + " | " + lootCount);
            // The int count is appended through string conversion: ("coins", 50) is sent as
            // "loot_append.coins.50".
            String eventName = LOOT_APPEND_EVENT_NAME + "." + currencyType + "." + lootCount;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateLootConsumeEvent(String currencyType, String purchaseName, int lootCount){
            Logger.d(TAG, "onGenerateLootConsumeEvent");
            Logger.d(TAG, LOOT_CONSUME_EVENT_NAME + " | " + currencyType + " | " + purchaseName + " | " + lootCount);
            // The order differs from the parameter list, because the count comes before the
            // purchase name. ("gold", "sword", 10) is sent as "loot_consume.gold.10.sword".
            String eventName = LOOT_CONSUME_EVENT_NAME + "." + currencyType + "." + lootCount + "." + purchaseName;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateLevelLoseEvent(String levelType, String levelNumber){
            Logger.d(TAG, "onGenerateLevelLoseEvent");
            Logger.d(TAG, LEVEL_LOSE_EVENT_NAME + " | " + levelType + " | " + levelNumber);
            String eventName = LEVEL_LOSE_EVENT_NAME + "." + levelType + "." + levelNumber;
            FlurryAgent.logEvent(eventName);
        }

        // App start and install only go to the local log and are not sent to Flurry.
        public void onGenerateAppStartEvent(String appStartDetails){
            Logger.d(TAG, "onGenerateAppStartEvent");
        }
        public void onGenerateAppInstallEvent(){
            Logger.d(TAG, "onGenerateAppInstallEvent");
        }
        public void onGenerateGameOverEvent(String reason){
            Logger.d(TAG, "onGenerateGameOverEvent");
            Logger.d(TAG, GAME_OVER_EVENT_NAME + " | " + reason);
            // Reason "timeout" is sent as "game_over.timeout".
            String eventName = GAME_OVER_EVENT_NAME + "." + reason;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateInAppPurchaseRefundedEvent(String purchaseDetails){
            Logger.d(TAG, "onGenerateInAppPurchaseRefundedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_REFUNDED_EVENT_NAME + " | " + purchaseDetails);
            String eventName = IN_APP_PURCHASE_REFUNDED_EVENT_NAME + "." + purchaseDetails;
            FlurryAgent.logEvent(eventName);
        }
        public void onGenerateInAppPurchaseRestoredEvent(boolean newPurchase){
            Logger.d(TAG, "onGenerateInAppPurchaseRestoredEvent");
            Logger.d(TAG, IN_APP_PURCHASE_RESTORED_EVENT_NAME + " | " + newPurchase);
            // Sent as either "inapp_purchase_restored.true" or "inapp_purchase_restored.false".
            String eventName = IN_APP_PURCHASE_RESTORED_EVENT_NAME + "." + Boolean.toString(newPurchase);
            FlurryAgent.logEvent(eventName);
        }

        public void onGenerateLogEvent(String eventName){
            Logger.d(TAG, "onGenerateLogEvent1 | " + eventName);
            // A caller's "tutorial_done" is sent as "tutorial_done.".
            FlurryAgent.logEvent(eventName + ".");
        }
        public void onGenerateLogEvent(String eventName, Map<String,String> eventParams){
            Logger.d(TAG, "onGenerateLogEvent2 | " + eventName);
            FlurryAgent.logEvent(eventName + ".", eventParams);
        }
        public void onGenerateLogTimedEvent(String eventName){
            Logger.d(TAG, "onGenerateLogTimedEvent1 | " + eventName);
            // The true flag starts a Flurry timed event. onGenerateEndTimedEvent closes it when
            // given the same undotted name, because both callbacks append the dot.
            FlurryAgent.logEvent(eventName + ".", true);
        }
        public void onGenerateLogTimedEvent(String eventName, Map<String,String> eventParams){
            Logger.d(TAG, "onGenerateLogTimedEvent2 | " + eventName);
            FlurryAgent.logEvent(eventName + ".", eventParams, true);
        }
        public void onGenerateEndTimedEvent(String eventName){
            // Appends the same dot as the timed-start callbacks so the two names match. A name
            // that already ends in a dot would be sent as "name..".
            FlurryAgent.endTimedEvent(eventName + ".");
            Logger.d(TAG, "onGenerateEndTimedEvent | " + eventName);
        }

        // Expects a JSON object whose "custom_event_name" member names the event and whose other
        // members become parameters. For {"custom_event_name":"bonus","coins":"5"} it sends
        // "bonus." with {coins=5}. If the JSON does not parse, "custom" is sent without a dot and
        // with no parameters.
        public void onGenerateCustomEvent(String customJson){
            String eventName = CUSTOM_EVENT;
            Logger.d(TAG, "onGenerateCustomEvent1");
            Logger.d(TAG, CUSTOM_EVENT + " | " + customJson);
            Map<String,String> eventParams = new HashMap<String,String>();

            try {
                final JSONObject jsonObject = new JSONObject(customJson);

                // Get event name
                try{
                    // When the name member is missing, eventName stays "custom" with no dot, and
                    // every member becomes a parameter.
                    eventName = jsonObject.getString("custom_event_name");
                    eventName = eventName + ".";
                    // Removing the name member keeps it out of the parameter map built below.
                    jsonObject.remove("custom_event_name");
                }catch(Exception ex){
                    Logger.d(TAG, String.valueOf(ex));
                }

                // Get event params
                JSONArray jsonArray = jsonObject.names();
                // names() returns null for an object with no members left, such as one that held
                // only the name. The outer catch then absorbs the failure, and "bonus." is still
                // sent with empty parameters.
                for(int i = 0; i < jsonArray.length(); i++){
                    eventParams.put(jsonArray.getString(i), jsonObject.getString(jsonArray.getString(i)));
                }

            } catch (Exception ex) {
                // Failures here are only logged. Whatever name and parameters were set before the
                // failure are still sent on the next line.
                Logger.d(TAG, String.valueOf(ex));
            }
            FlurryAgent.logEvent(eventName, eventParams);
        }

        public void onGenerateCustomEvent(Map<String,String> eventParams){
            Logger.d(TAG, "onGenerateCustomEvent2");
            Logger.d(TAG, CUSTOM_EVENT);
            // Always sent as "custom.", with the caller's map passed through as the parameters.
            FlurryAgent.logEvent(CUSTOM_EVENT + ".", eventParams);
        }
    };
}
